// Stand-in for Firebase Auth's AuthCredential: the proof of an account handed to FirebaseAuth.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }
}
