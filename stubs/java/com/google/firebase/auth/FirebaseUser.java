/* Stand-in for Firebase Authentication (com.google.firebase:firebase-auth): only declared as a field type, sign-in is not rebuilt. */
package com.google.firebase.auth;

public class FirebaseUser {
}
