// Stand-in for the Firebase Firestore SDK: FieldValue.increment, applied to the stored number on write.
package com.google.firebase.firestore;

public class FieldValue {
    private final long delta;

    private FieldValue(long delta) {
        this.delta = delta;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }

    /** The new value: stored number plus delta (a missing or non-numeric value counts as 0). */
    Object applyTo(Object stored) {
        if (stored instanceof Long) return (Long) stored + delta;
        if (stored instanceof Number) return ((Number) stored).doubleValue() + delta;
        return delta;
    }
}
