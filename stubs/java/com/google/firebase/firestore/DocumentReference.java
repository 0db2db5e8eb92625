// Stand-in for the Firebase Firestore SDK: a document path with reads, writes and a snapshot listener.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return FirebaseFirestore.idOf(path);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    /** Replaces the document with data (a Map). */
    public Task<Void> set(Object data) {
        return db.write(path, (Map<?, ?>) data, false);
    }

    /** With SetOptions.merge(), only the given top-level fields change. */
    public Task<Void> set(Object data, SetOptions options) {
        return db.write(path, (Map<?, ?>) data, options.merge);
    }

    public Task<Void> delete() {
        return db.write(path, null, false);
    }

    public Task<DocumentSnapshot> get() {
        // The real get() falls back to a cached copy offline; this stub always fails.
        if (FirebaseFirestore.offline() != null) return Tasks.forException(FirebaseFirestore.offline());
        return Tasks.forResult(db.snapshot(path));
    }

    /** Posts the current state to the main looper now and again after every write to this document. */
    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(path, listener);
    }
}
