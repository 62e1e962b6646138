// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), the client of a Google
// server. Signing in with a credential makes the user from it: a Google credential carries the
// account's ID token, whose claims give the user's id ("sub") and e-mail. The user stays signed in
// until signOut.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null)
            instance = new FirebaseAuth();
        return instance;
    }

    /** Host part: no user is signed in, as in a new installation. */
    public static synchronized void reset() {
        instance = null;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Fails, leaving the current user as it was, when the ID token is missing or unreadable. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims = readClaims(credential.idToken);
        if (claims == null || claims.optString("sub").isEmpty())
            return Tasks.forException(new FirebaseException("The credential holds no readable ID token"));
        final FirebaseUser user = new FirebaseUser(claims.optString("sub"), claims.optString("email", null));
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    /** The claims of a JSON Web Token: the JSON object in its second part, base64url-encoded. */
    private static JSONObject readClaims(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        try {
            return parts.length < 2 ? null : new JSONObject(new String(Base64.decode(parts[1],
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
