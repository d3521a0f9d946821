// Stand-in for Firebase Realtime Database's ValueEventListener. The in-memory database calls only
// onDataChange.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
