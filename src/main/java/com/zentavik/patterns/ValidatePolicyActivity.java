/*
 * A consent screen showing the ads consent text from HTML and returning the user's choice. Unless
 * opened with mode "drawer", a touch outside does not close it. Both buttons finish with
 * RESULT_OK, and the "choix" extra is either accept_policy or deny_policy.
 */
package com.zentavik.patterns;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

public class ValidatePolicyActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mode = getIntent().getStringExtra("mode");
        if(mode==null || !"drawer".equals(mode)){
            setFinishOnTouchOutside(false);
        }
        setContentView(R.layout.activity_validate_policy);

        final TextView ok = findViewById(R.id.buttonOk);
        final TextView refuser = findViewById(R.id.buttonRefuser);

        final TextView priv = findViewById(R.id.messageTermsOfService);
        priv.setText(Html.fromHtml(getString(R.string.adsConsentText)));


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("choix", "accept_policy");
                launchingActivity = true;
                // The result code is RESULT_OK for refusal too, so callers must read "choix" to
                // tell the two apart.
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
        refuser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("choix", "deny_policy");
                launchingActivity = true;
                // Same result code as acceptance; only the "choix" value differs.
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });
    }
}
