package com.zentavik.patterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zentavik.genius.LevelSpec;

/**
 * Shows the bonus for finishing the pack given as "pack": its currentMoves coins, which the game
 * screen credits when the button hands back choix "endpack_bonus".
 */
public class EndPackBonusActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(R.layout.activity_bonus);

		LevelSpec pack = LevelSpec.fromKey(getIntent().getStringExtra("pack"));

		TextView title = findViewById(R.id.bonusTitle);
		TextView value = findViewById(R.id.bonusCoins);
		TextView okButton = findViewById(R.id.bonusButtonOk);

		title.setText(R.string.endpack_bonus_title);
		value.setText(getString(R.string.bonus_coins, pack.currentMoves));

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
