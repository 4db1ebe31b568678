// Stand-in for Firebase Realtime Database's DatabaseError. The in-memory tree has no access rules
// and never cancels a listener, so none is ever made; the type is here for the listeners' signatures.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
