/*
 * Shows the activity_interstitial layout on a window that outside touches do not close; its OK
 * button returns RESULT_OK with the extra "choix" set to "interstitial_local" and finishes.
 */
package com.zentavik.patterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class InterstitialActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);

		setContentView(R.layout.activity_interstitial);

		TextView okButton = findViewById(R.id.interstitialButtonOk);
		okButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("choix", "interstitial_local");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});

	}
}
