// Stand-in for a Firebase Realtime Database error (com.google.firebase:firebase-database). The tree
// in memory refuses nothing, so none is ever made here.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
