// Stand-in for a Firebase Authentication user (com.google.firebase:firebase-auth): the id and
// e-mail taken from the credential it signed in with.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }
}
