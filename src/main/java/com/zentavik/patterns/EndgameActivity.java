package com.zentavik.patterns;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shown by the game screen's next-pack button once every genius and relax pack is finished.
 */
public class EndgameActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_endgame);

		TextView okButton = findViewById(R.id.endgameButtonOk);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
