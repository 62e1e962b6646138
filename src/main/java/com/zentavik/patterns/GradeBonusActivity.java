/*
 * Shows the grade-reached screen. It plays a sound, looks up the grade entry for the user's
 * combined genius and relax scores, and shows a styled message ending in an inline image. What OK
 * does depends on that entry. With a coin bonus it returns choix=grade_bonus. With no bonus at
 * grade 2 it also reveals the style message and image and returns choix=neurastyle. Otherwise it
 * just finishes. Touching outside does not close the screen.
 */
package com.zentavik.patterns;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zentavik.db.User;
import com.zentavik.patterns.prefs.GradeInfo;
import com.zentavik.patterns.prefs.LevelTable;
import com.zentavik.patterns.prefs.SoundManager;

public class GradeBonusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		User user = CheckoutApplication.from(this).userDao.getUser();
		SoundManager.getInstance().play("newgrade");

		setContentView(R.layout.activity_grade_bonus);

		// Vues du message
		TextView okButton = findViewById(R.id.gradeButtonOk);
		TextView gradeMessage = findViewById(R.id.messageGradeGonus);
		TextView neuraStyleMessage = findViewById(R.id.messageNeuraStyle);
		TextView gradeIcon = findViewById(R.id.in_ic_gradebonus);
		ImageView gradeImage = findViewById(R.id.image_gradebonus);
		ImageView neuraImage = findViewById(R.id.image_neura_gradebonus);
		com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
		neuraStyleMessage.setText(getString(R.string.gradeNeuraStyleMessage));

		// Constitution du message
		GradeInfo gradeInfo = LevelTable.findLevel(user.getScoreGenius() + user.getScoreRelax());

		final String messageGrade1 = getString(R.string.gradeMessage1);
		final String messageGrade2 = getString(R.string.gradeMessage2, gradeInfo.grade);

		// The seven trailing spaces make room for the image span, which covers the six characters
		// right after the two messages.
		String totalMessage = messageGrade1 + messageGrade2 + "       ";

		Drawable draw;
		// Before Lollipop the compat loader is used, because Context.getDrawable needs API 21.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
			draw = ContextCompat.getDrawable(this, R.drawable.neura_niveau);
		} else {
			draw = getDrawable(R.drawable.neura_niveau);
		}
		// ImageSpan draws using the drawable's bounds, so they are set to its natural size here.
		draw.setBounds(0, 0, draw.getIntrinsicWidth(), draw.getIntrinsicHeight());

		SpannableString message = new SpannableString(totalMessage);
		// These three spans run from where messageGrade2 first occurs to the end, so the grade
		// text and trailing spaces are bold, white and 20% larger.
		message.setSpan(new StyleSpan(Typeface.BOLD), totalMessage.indexOf(messageGrade2), totalMessage.length(), 0);
		message.setSpan(new ForegroundColorSpan(Color.WHITE), totalMessage.indexOf(messageGrade2), totalMessage.length(), 0);
		message.setSpan(new RelativeSizeSpan(1.20f), totalMessage.indexOf(messageGrade2), totalMessage.length(), 0);
		message.setSpan(new ImageSpan(draw, ImageSpan.ALIGN_BOTTOM), messageGrade1.length() + messageGrade2.length(), messageGrade1.length() + messageGrade2.length() + 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		gradeMessage.setText(message);
		// bonusCoins 0 means the grade has no icon.
		if (gradeInfo.bonusCoins == 0) { // Pas d'icone de niveau
			gradeImage.setVisibility(View.GONE);
			gradeIcon.setVisibility(View.GONE);
			// Among the no-bonus grades, only grade 2 shows the style message and image and
			// returns a result to the caller.
			if (gradeInfo.grade == 2) {
				neuraStyleMessage.setVisibility(View.VISIBLE);
				neuraImage.setVisibility(View.VISIBLE);
				okButton.setText(R.string.ok);
				okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("choix", "neurastyle");
						setResult(RESULT_OK, intent);
						finish();
					}
				});
			} else {
				okButton.setText(R.string.ok);
				okButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
			}
		} else { // Icone de niveau atteint
			neuraImage.setVisibility(View.GONE);
			gradeIcon.setVisibility(View.VISIBLE);
			gradeIcon.setText(getString(R.string.grade_bonus_dialog_in_icone, gradeInfo.bonusCoins));

			// The button keeps its text from the layout here; only the no-bonus branches set it to
			// ok.
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("choix", "grade_bonus");
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

}
