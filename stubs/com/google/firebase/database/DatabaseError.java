// Stand-in for the Firebase Realtime Database (not served by any registry here): the in-memory
// database never cancels a listener, so nothing makes one of these.
package com.google.firebase.database;

public class DatabaseError {
}
