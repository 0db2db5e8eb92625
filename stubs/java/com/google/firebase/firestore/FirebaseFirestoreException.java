// Stand-in for the Firebase Firestore SDK: the error type of snapshot listeners (never raised here).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
