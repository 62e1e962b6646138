/*
 * Drives the app under Robolectric the way a user reaches three features: a Firebase message
 * handed to the messaging service, the rating screen opened from the home drawer, and the ads
 * consent screen answered at first start or from the drawer. Each screen is built from the intent
 * the previous one started, read with next, so the extras the app puts on its intents reach the
 * screen as they would on a device. answer closes the loop for consent by feeding the consent
 * screen's result back into home. A second HomeActivity, built afterwards, then shows what was
 * stored.
 */
package com.zentavik.patterns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.firebase.messaging.RemoteMessage;
import com.zentavik.patterns.notification.MyFirebaseMessagingService;
import com.zentavik.patterns.prefs.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Push notifications, the rating screen and the ads consent screen, reached as a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PushRatingConsentTest {

    @Before
    public void setUp() {
        // Runs before every test, so each one starts on a host with nobody signed in and no cloud
        // data or remote config.
        TestHost.setUp();
    }

    static Intent next(Activity activity) {
        // Robolectric hands out started intents in order and removes each one it returns, so
        // successive calls walk through them; null means no activity was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T openFromDrawer(String item, Class<T> screen) {
        // setup drives home through create, start and resume, so whatever home starts on its own
        // is already queued before the drawer item runs.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.runMenuItem(item);
        // The screen is built from the next intent home queued rather than from a new one.
        return Robolectric.buildActivity(screen, next(home)).setup().get();
    }

    /** The user answers the consent screen with one of its buttons; the answer goes back to home. */
    static void answer(HomeActivity home, Intent asked, int button) {
        ValidatePolicyActivity consent = Robolectric.buildActivity(ValidatePolicyActivity.class, asked).setup().get();
        consent.findViewById(button).performClick();
        // Home always receives RESULT_OK here, whichever button was pressed; what differs is the
        // result intent the consent screen set on its click.
        shadowOf(home).receiveResult(asked, Activity.RESULT_OK, shadowOf(consent).getResultIntent());
    }

    @Test
    public void pushMessageNotifiesAndItsTapBringsTheBonus() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("fb_notif_type", "bonus_retention");
        data.put("fb_notif_value", "20");
        data.put("fb_notif_code", "r1");
        // The data map gives the notification type, a value of 20 and a code; the title and body
        // form the notification payload.
        service.onMessageReceived(new RemoteMessage(data, "Come back", "20 coins wait for you"));
        NotificationManager manager = service.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.notif_channel), notification.getChannelId());
        assertEquals("Come back", shadowOf(notification).getContentTitle().toString());
        // Reads the intent wrapped in the notification's PendingIntent without sending it, as a
        // tap would deliver it.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals("r1", tapped.getStringExtra("intent_notif_code"));
        // Building home from the tapped intent turns the message into the stored bonus: the value
        // "20" comes back as the int 20.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tapped).setup().get();
        assertTrue(PrefsHelper.hasRetentionBonus(home));
        assertEquals(20, PrefsHelper.getRetentionBonusValue(home));

        // A data-only message has no notification payload: it is shown all the same.
        service.onMessageReceived(new RemoteMessage(data, null, null));
        // Two notifications rather than one show that the second was not posted over the first.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void threeStarsSendTheFeedbackMail() {
        EvaluerActivity rating = openFromDrawer("rate", EvaluerActivity.class);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(3);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.titleActivity);
        // The title array is zero-based, so three stars take entry 2.
        assertEquals(rating.getResources().getStringArray(R.array.etoiles_titre)[2], title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        Intent chooser = next(rating);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail travels inside the chooser as its EXTRA_INTENT, with the star count in the
        // subject as 3/5.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Patterns - 3/5", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(rating.getString(R.string.mail_feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The rating is recorded as given once OK is tapped, and the screen finishes.
        assertTrue(PrefsHelper.isEvaAlreadyNoted(rating));
        assertTrue(rating.isFinishing());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        EvaluerActivity rating = openFromDrawer("rate", EvaluerActivity.class);
        ((RatingBar) rating.findViewById(R.id.ratingBar)).setRating(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // With five stars, OK opens the app's own store page, found by its package name, instead
        // of a mail.
        assertEquals("https://play.google.com/store/apps/details?id=com.zentavik.patterns",
                next(rating).getDataString());
        assertTrue(PrefsHelper.isEvaAlreadyNoted(rating));
    }

    @Test
    public void consentIsAskedAtFirstStartAndAcceptStoresPersonalisedAds() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No menu item was run: the consent request is the one that the first home start queued by
        // itself.
        answer(home, next(home), R.id.buttonOk);
        assertTrue(PrefsHelper.isValidatePolicy(home));
        assertTrue(PrefsHelper.isPersonalizedAds(home));
        // Because the default is an empty string, an empty result would mean the accept date was
        // never written.
        assertFalse(home.getSharedPreferences(home.getString(R.string.SHARED_PREF_FILENAME), 0)
                .getString(home.getString(R.string.pref_personalized_ads_accept_date), "").isEmpty());
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With the policy validated, a later start asks nothing.
        assertNull(next(again));
        // A missing AdMob extras bundle leaves the ad request personalised.
        assertNull(again.adManager.adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void refusedConsentAsksForNonPersonalisedAds() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.runMenuItem("ads_consent");
        // Refusing still validates the policy, so consent is not asked again, but it turns
        // personalised ads off.
        answer(home, next(home), R.id.buttonRefuser);
        assertTrue(PrefsHelper.isValidatePolicy(home));
        assertFalse(PrefsHelper.isPersonalizedAds(home));
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The refusal reaches the next home's ad request as an AdMob extras bundle whose "npa" is
        // "1".
        assertEquals("1", again.adManager.adRequest.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void onlyTheDrawersConsentClosesOnATapOutside() {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; at -50, -50 the tap lies outside the screen's
        // window.
        MotionEvent outside = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -50, -50, 0);
        ValidatePolicyActivity fromDrawer = openFromDrawer("ads_consent", ValidatePolicyActivity.class);
        fromDrawer.onTouchEvent(outside);
        assertTrue(fromDrawer.isFinishing());
        // Built without an intent, as at first start, the screen ignores the outside tap and waits
        // for an answer.
        ValidatePolicyActivity atStart = Robolectric.buildActivity(ValidatePolicyActivity.class).setup().get();
        atStart.onTouchEvent(outside);
        assertFalse(atStart.isFinishing());
    }

    @Test
    public void policyLinksOpenTheirPagesOrSayUnableToConnect() {
        ValidatePolicyActivity consent = openFromDrawer("ads_consent", ValidatePolicyActivity.class);
        consent.goToTermsOfService(null);
        assertEquals(consent.getString(R.string.terms_of_service_url), next(consent).getDataString());
        // From here on, Robolectric throws when no activity resolves a started intent; the first
        // link was opened before this, so only the data policy link takes the unable-to-connect
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        consent.goToDataPolicy(null);
        assertEquals(consent.getString(R.string.unable_to_connect), ShadowToast.getTextOfLatestToast());
    }
}
