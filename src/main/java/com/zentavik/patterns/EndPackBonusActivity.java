package com.zentavik.patterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Shows the bonus for finishing the pack given as "pack": the coins that remote config gives it
 * (the game screen's packConfig.currentMoves), which the game screen credits when the button hands
 * back choix "endpack_bonus".
 */
public class EndPackBonusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_bonus);

		long coins = FirebaseRemoteConfig.getInstance().getLong(MainActivity.endPackBonusCodes.get(getIntent().getStringExtra("pack")));

		TextView title = findViewById(R.id.bonusTitle);
		TextView value = findViewById(R.id.bonusCoins);
		TextView okButton = findViewById(R.id.bonusButtonOk);

		title.setText(R.string.endpack_bonus_title);
		value.setText(getString(R.string.bonus_coins, coins));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("choix", "endpack_bonus");
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}
