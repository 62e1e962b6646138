// Stand-in for Firebase Authentication's Google provider (com.google.firebase:firebase-auth): it makes
// a credential from a Google account's ID token; the access token is not used here.
package com.google.firebase.auth;

public class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
