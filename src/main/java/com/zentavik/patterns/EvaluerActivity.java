/*
 * Lets the user rate the app with a star bar and acts on the score. Every rating change is logged
 * to the tracker. Five stars opens a dialog offering the store page. One to four stars opens a
 * feedback dialog whose text is mailed through an app chooser, together with version, device, OS,
 * screen and install-date details. onCreate calls setupRatingBar, which wires all of this; the
 * dialog buttons lead to sendFeedbackEmail or closeAfterRating, and both paths record the prompt
 * as answered in PrefsHelper before finishing. openStore is static and needs only a Context.
 */
package com.zentavik.patterns;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zentavik.patterns.prefs.MusicManager;
import com.zentavik.patterns.prefs.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EvaluerActivity extends BaseActivity {

	/**
	 * Holds the activity itself so the anonymous listeners below can build dialogs and open the
	 * store without writing EvaluerActivity.this.
	 */
	final Context context = this;
	private RatingBar ratingBar;
	/**
	 * Text typed in the feedback dialog; it is set only when that dialog's OK button is pressed.
	 */
	private String feedback = "";

	/**
	 * Builds the block appended to feedback mail: one labelled line each for app version, device
	 * model, Android release and screen size, then the install time formatted as month/day/year
	 * hour:minute with no trailing newline.
	 */
	private String getDeviceInfo() {
		final StringBuilder builder = new StringBuilder();
		String versionName = "";
		String dateInstallation = "";
		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
			dateInstallation = sdf.format(new Date(pInfo.firstInstallTime));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		builder.append(getString(R.string.InfoVersion)).append(versionName).append("\n");
		builder.append(getString(R.string.InfoModele)).append(getDeviceModel()).append("\n");
		builder.append(getString(R.string.InfoAndroid)).append(android.os.Build.VERSION.RELEASE).append("\n");
		builder.append(getString(R.string.InfoEcran)).append(getScreenSize()).append("\n");
		builder.append(getString(R.string.InfoDateInstallation)).append(dateInstallation);

		return builder.toString();
	}

	/**
	 * Five-star path: clears launchingActivity, pauses music, marks the prompt as answered, opens
	 * the store page and closes this screen.
	 */
	private void closeAfterRating() {
		launchingActivity = false;
		MusicManager.pause();
		PrefsHelper.setEvaAlreadyNoted(this, true);
		EvaluerActivity.openStore(context);
		finish();
	}

	public void setupRatingBar() {
		ratingBar = findViewById(R.id.ratingBar);
		// Read once when the listener is installed, so every event this screen logs carries the
		// same nb_eva count.
		final int evaCount = PrefsHelper.getEvaPropCount(this);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, final float rating, boolean fromUser) { // Envoi de donnees au tracker
				Bundle bundle = new Bundle();
				bundle.putInt("value", (int) rating);
				bundle.putInt("nb_eva", evaCount);
				lifecycleTracker.logEvent("rate", bundle);
				// A zero rating is still logged above but opens no dialog.
				if (rating == 0.0) {
					return;
				}
				if (rating != 5) { // Dialogue de commentaire
					// Ratings below 4 stop future prompts at once; a 4 or 4.5 only does so if the
					// user presses OK in the feedback dialog, because cancelling does not touch
					// the preference.
					if (rating < 4) { // Ne plus montrer la demande de rate
						PrefsHelper.setEvaAlreadyNoted(EvaluerActivity.this, true);
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogInfo);
					LayoutInflater inflater = getLayoutInflater();
					final View dialoglayout = inflater.inflate(R.layout.dialog_feedback, null);
					builder.setView(dialoglayout);
					String[] textList  = getResources().getStringArray(R.array.etoiles_text);
					String[] titleList = getResources().getStringArray(R.array.etoiles_titre);
					// The dialog is created before the button listeners are set so that they can
					// close it.
					final AlertDialog dlg = builder.create();
					TextView feedbackTV = dialoglayout.findViewById(R.id.feedbackText);
					TextView title = dialoglayout.findViewById(R.id.titleActivity);
					final EditText editText = dialoglayout.findViewById(R.id.editText);
					// Star count to array index: 1 star gives 0 and 4 stars gives 3, so both
					// arrays need one entry per star from 1 to 4. The rating is truncated first,
					// so 3.5 gives index 2, and half a star counts as one.
					int ratingIndex = Math.max((int) rating, 1) - 1;
					title.setText(titleList[ratingIndex]);
					feedbackTV.setText(textList[ratingIndex]);

					TextView cancelButton = dialoglayout.findViewById(R.id.buttonCancel);
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("value", (int) rating);
							bundle.putInt("nb_eva", evaCount);
							lifecycleTracker.logEvent("rate_cancel", bundle);
							// Only the dialog closes; the activity stays open, so the user can
							// pick another rating.
							dlg.cancel(); // close the dialog
						}
					});
					TextView okButton = dialoglayout.findViewById(R.id.buttonOk);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("value", (int) rating);
							bundle.putInt("nb_eva", evaCount);
							lifecycleTracker.logEvent("rate_ok", bundle);
							// The text is read only at this moment and mailed with the truncated
							// rating; the activity finishes right after the chooser starts,
							// without waiting for the mail app.
							feedback = editText.getText().toString();
							sendFeedbackEmail(rating, feedback);
							PrefsHelper.setEvaAlreadyNoted(EvaluerActivity.this, true);
							finish();
						}
					});
					// With touch-outside disabled, the feedback dialog ends only through its
					// buttons or the back key.
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
				} else { // Proposition de noter sur le store
					AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogInfo);
					LayoutInflater inflater = getLayoutInflater();
					final View dialoglayout = inflater.inflate(R.layout.dialog_rate_fivestars, null);
					builder.setView(dialoglayout);
					final AlertDialog dlg = builder.create();

					TextView cancelButton = dialoglayout.findViewById(R.id.buttonCancel);
					cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("value", (int) rating);
							bundle.putInt("nb_eva", evaCount);
							lifecycleTracker.logEvent("rate_cancel", bundle);
							// dismiss rather than cancel, so the cancel listener below does not
							// also log rate_outside_cancel.
							dlg.dismiss(); // close the dialog
						}
					});
					TextView okButton = dialoglayout.findViewById(R.id.buttonOk);
					okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putInt("value", (int) rating);
							bundle.putInt("nb_eva", evaCount);
							lifecycleTracker.logEvent("rate_ok", bundle);
							closeAfterRating();
						}
					});
					// Neither button here calls cancel, so this logs only cancels made some other
					// way, such as the back key.
					dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							Bundle bundle = new Bundle();
							bundle.putInt("value", (int) rating);
							bundle.putInt("nb_eva", evaCount);
							lifecycleTracker.logEvent("rate_outside_cancel", bundle);
						}
					});
					dlg.show();
				}
			}
		});
	}

	/**
	 * Avoids repeating the maker name: when MODEL already starts with MANUFACTURER
	 * (case-sensitive), only the model is shown. Otherwise the two are joined; for example, maker
	 * "acme" and model "X1" give "Acme X1".
	 */
	public String getDeviceModel() { // Retourne le modele de l'appareil de l'utilisateur.
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Pixel size of the default display, written as width x height, for example 1080x1920.
	 */
	public String getScreenSize() { // Retourne la taille de l'ecran en pixel
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		return width + "x" + height;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		getIntent().getStringExtra("mode");
		setupRatingBar();
	}

	/**
	 * Opens a chooser for a text/html send to the feedback address. The subject is the app name
	 * plus the truncated rating, so 4.5 gives "4/5". The body is the help text, the user's
	 * message, then getDeviceInfo.
	 */
	private void sendFeedbackEmail(float rating, final String message) {
		Intent myIntent = new Intent();
		myIntent.setAction(Intent.ACTION_SEND);
		myIntent.setType("text/html");
		myIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
			getString(R.string.mail_feedback_email)
		});
		myIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + (int) rating + "/5");
		myIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message_aide) + "\n\n" + message + "\n\n" + getDeviceInfo());

		PackageManager pm = getPackageManager();
		// A bare send intent of the same type, used only to list the apps that can handle it.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		Intent openInChooser = Intent.createChooser(myIntent, getString(R.string.title_send_feedback));
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// Apps whose package contains android.email become the chooser's main target; if
			// several match, the last one listed wins, because each match overwrites the package.
			if (packageName.contains("android.email")) {
				myIntent.setPackage(packageName);
			} else if (packageName.contains("inbox") || packageName.contains("android.gm")) {
				// Apps matching inbox or android.gm each get their own full copy of the mail
				// intent, aimed explicitly at their activity.
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
					getString(R.string.mail_feedback_email)
				});
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " - " + (int) rating + "/5");
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.feedback_message_aide) + "\n\n" + message + "\n\n" + getDeviceInfo());
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
		// These labelled entries are shown alongside the chooser's own targets.
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}

	/**
	 * Upper-cases only the first character and leaves the rest unchanged; null or empty input
	 * gives an empty string.
	 */
	private String capitalize(final String line) {
		if (line == null || line.length() == 0) {
			return "";
		}
		char first = line.charAt(0);
		if (Character.isUpperCase(first)) {
			return line;
		} else {
			return Character.toUpperCase(first) + line.substring(1);
		}
	}

	/**
	 * Prefers the Google Play store app: when it is among the handlers of the market URI, its
	 * activity is started explicitly. NEW_TASK lets this start from any Context, not only from an
	 * activity.
	 */
	public static void openStore(Context context) { // Open the store page of this app
		String packageName = context.getPackageName();
		String marketPackage = "com.android.vending";
		boolean marketFound = false;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		PackageManager pacMgr = context.getPackageManager();
		List<ResolveInfo> otherApps = pacMgr.queryIntentActivities(intent, 0);
		for (ResolveInfo otherApp: otherApps) { // look for Google Play application
			if (otherApp.activityInfo.applicationInfo.packageName.equals(marketPackage)) {
				ActivityInfo otherAppActivity     = otherApp.activityInfo;
				ComponentName componentName       = new ComponentName(otherAppActivity.applicationInfo.packageName, otherAppActivity.name);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setComponent(componentName);
				context.startActivity(intent);
				marketFound = true;
				break;
			}
		}
		// Fallback when no store app answers the market URI: the web store page goes to whatever
		// app handles the link.
		if (!marketFound) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
