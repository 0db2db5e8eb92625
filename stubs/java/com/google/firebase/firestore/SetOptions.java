// Stand-in for the Firebase Firestore SDK: SetOptions.merge() makes set() change only the given fields.
package com.google.firebase.firestore;

public class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
