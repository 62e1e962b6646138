// Stand-in for a Firebase Authentication credential (com.google.firebase:firebase-auth): it holds
// the Google ID token that it was made from.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
