// Stand-in for the Firebase Firestore SDK: the error of offline reads and writes.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
