/*
 * Base activity whose subclasses share two link handlers, an analytics tracker and
 * background-music control. The handlers open a policy or terms page in a browser and show a toast
 * if that fails. onPause stops the music unless a launch through startActivityForResult has set
 * launchingActivity, and onResume clears that flag and restarts the music, so the music keeps
 * playing across such a launch.
 */
package com.zentavik.patterns;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zentavik.patterns.prefs.MusicManager;

public abstract class BaseActivity extends AppCompatActivity {

    boolean paused = false;
    public boolean launchingActivity;
    /**
     * Static, so it is replaced in every onCreate and holds the tracker of whichever subclass was
     * created last.
     */
    public static com.zentavik.patterns.prefs.AnalyticsTracker lifecycleTracker;

    public void goToDataPolicy(View v) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.date_policy_url)));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
        }
    }

    public void goToTermsOfService(View v) {
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_of_service_url)));
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), R.string.unable_to_connect, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleTracker = new com.zentavik.patterns.prefs.AnalyticsTracker(getApplication(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        // While a launch started through the overridden startActivityForResult is under way, the
        // music keeps playing.
        if(!launchingActivity){
            MusicManager.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared here so that the next pause without a launch pauses the music again.
        launchingActivity = false;
        paused = false;
        MusicManager.play(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode){
        launchingActivity = true;
        super.startActivityForResult(intent, requestCode);
    }

}
