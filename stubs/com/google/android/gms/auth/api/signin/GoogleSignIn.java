// Stand-in for Google Sign-In's entry point (com.google.android.gms:play-services-auth), the client
// of the sign-in service on a device; GoogleSignInAccount and GoogleSignInOptions come from the
// served play-services-base. The sign-in intent opens nothing in this host: whoever drives it (a
// test, or a person) answers it with the Intent that signedInResult or failedResult makes, as the
// device's sign-in screen would. The account comes from that answer and is kept, for the process,
// until GoogleSignInClient.signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;

public final class GoogleSignIn {

    private static final String EXTRA_ACCOUNT = "googleSignInAccount";
    private static final String EXTRA_STATUS = "googleSignInStatus";

    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    /** Host part: no account is signed in, as on a new device. */
    public static synchronized void reset() {
        lastAccount = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    /** The account of a successful answer; else an ApiException with the answer's status code. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_ACCOUNT))
            return Tasks.forResult((GoogleSignInAccount) data.getParcelableExtra(EXTRA_ACCOUNT));
        int statusCode = data == null ? CommonStatusCodes.CANCELED
                : data.getIntExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR);
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }

    /**
     * Host part: the answer of a successful sign-in to the intent of getSignInIntent, to be given
     * back with RESULT_OK. Like the device's sign-in screen, it keeps the account as the last one
     * signed in. The account's ID token is an unsigned JSON Web Token whose claims hold the id
     * ("sub"), the e-mail and the display name.
     */
    public static Intent signedInResult(String id, String email, String displayName, String givenName) {
        String claims;
        try {
            claims = new JSONObject().put("sub", id).put("email", email).put("name", displayName).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        String idToken = base64Url("{\"alg\":\"none\"}") + "." + base64Url(claims) + ".";
        GoogleSignInAccount account = GoogleSignInAccount.zaa(id, idToken, email, displayName, givenName,
                null, null, Long.MAX_VALUE / 1000, id, new HashSet<>());
        lastAccount = account;
        return new Intent().putExtra(EXTRA_ACCOUNT, account);
    }

    /** Host part: the answer of a failed or cancelled sign-in, with its status code. */
    public static Intent failedResult(int statusCode) {
        return new Intent().putExtra(EXTRA_STATUS, statusCode);
    }

    private static String base64Url(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
