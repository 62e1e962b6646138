// Stand-in for the Firebase Realtime Database value listener (com.google.firebase:firebase-database).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
