package com.zentavik.patterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a daily, retention or gift bonus (INTENT_TYPE_BONUS_KEY: bonus_daily, bonus_retention or
 * bonus_cadeau) of INTENT_VALUE_BONUS_KEY coins. The button hands both back with choix "bonus", and
 * the game screen credits the coins.
 */
public class BonusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the button closes the screen, so the bonus is never lost by a stray touch.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_bonus);

		final String type = getIntent().getStringExtra("INTENT_TYPE_BONUS_KEY");
		final int coins = getIntent().getIntExtra("INTENT_VALUE_BONUS_KEY", 0);

		TextView title = findViewById(R.id.bonusTitle);
		TextView value = findViewById(R.id.bonusCoins);
		TextView okButton = findViewById(R.id.bonusButtonOk);

		if ("bonus_daily".equals(type)) {
			title.setText(R.string.bonus_title_daily);
		} else if ("bonus_retention".equals(type)) {
			title.setText(R.string.bonus_title_retention);
		} else {
			title.setText(R.string.bonus_title_cadeau);
		}
		value.setText(getString(R.string.bonus_coins, coins));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("choix", "bonus");
				returnIntent.putExtra("INTENT_TYPE_BONUS_KEY", type);
				returnIntent.putExtra("INTENT_VALUE_BONUS_KEY", coins);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
	}
}
