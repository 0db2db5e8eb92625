// Stand-in for the Firebase Firestore SDK: what addSnapshotListener returns, to stop listening.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
