// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory database never fails, so
// none is made.
package com.google.firebase.database;

public class DatabaseError {
}
