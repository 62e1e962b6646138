// Stand-in for the result of a Firebase Authentication sign-in (com.google.firebase:firebase-auth):
// the user signed in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
