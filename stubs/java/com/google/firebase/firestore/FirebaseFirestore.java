// Stand-in for the Firebase Firestore SDK: an in-memory document store loaded from and saved to
// <stubs.dataDir>/firestore.json (one JSON object: full document path -> fields object).
// With stubs.offline=true, reads and writes fail as the SDK's do with no network.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes here change the stored document and settle their task before returning, and fail while
 * stubs.offline is true; Firestore on Android applies a write to its local cache at once, notifies
 * listeners and leaves the task pending until the server confirms, so an offline write does not
 * fail there.
 */
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final File dir;
    /** Full document path -> fields, sorted by path (so children come out in document-id order). */
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    /** Returns the store of the current stubs.dataDir, loading a fresh one when the folder changed. */
    public static synchronized FirebaseFirestore getInstance() {
        File dir = dataDir();
        if (instance == null || !instance.dir.equals(dir)) instance = new FirebaseFirestore(dir);
        return instance;
    }

    static File dataDir() {
        return new File(System.getProperty("stubs.dataDir",
                new File(System.getProperty("java.io.tmpdir"), "india-stub-data").getPath()));
    }

    private FirebaseFirestore(File dir) {
        this.dir = dir;
        File file = new File(dir, "firestore.json");
        if (!file.isFile()) return;
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (Iterator<String> paths = root.keys(); paths.hasNext(); ) {
                String path = paths.next();
                JSONObject fields = root.getJSONObject(path);
                Map<String, Object> doc = new LinkedHashMap<>();
                for (Iterator<String> names = fields.keys(); names.hasNext(); ) {
                    String name = names.next();
                    Object v = fields.get(name);
                    doc.put(name, v == JSONObject.NULL ? null : normalize(v));
                }
                docs.put(path, doc);
            }
        } catch (IOException | JSONException e) {
            throw new RuntimeException("cannot read " + file, e);
        }
    }

    /** The error that every read and write gives while stubs.offline is true; null when online. */
    static FirebaseFirestoreException offline() {
        return Boolean.getBoolean("stubs.offline")
                ? new FirebaseFirestoreException("Failed to get document because the client is offline.") : null;
    }

    /**
     * Any name is accepted here, even one with slashes; Firestore throws IllegalArgumentException
     * for a collection path with an even number of segments.
     */
    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    /** Whole numbers become Long and other numbers Double, as Firestore reads them back. */
    static Object normalize(Object v) {
        if (v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Number) return ((Number) v).doubleValue();
        return v;
    }

    synchronized DocumentSnapshot snapshot(String path) {
        Map<String, Object> doc = docs.get(path);
        return new DocumentSnapshot(idOf(path), doc == null ? null : new LinkedHashMap<>(doc));
    }

    /** Documents directly inside the collection at collectionPath, in document-id order. */
    synchronized List<QueryDocumentSnapshot> children(String collectionPath) {
        String prefix = collectionPath + "/";
        List<QueryDocumentSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
            String path = e.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                out.add(new QueryDocumentSnapshot(idOf(path), new LinkedHashMap<>(e.getValue())));
            }
        }
        return out;
    }

    /** Sets (data != null) or deletes (data == null) one document, saves the file, tells listeners. */
    synchronized Task<Void> write(String path, Map<?, ?> data, boolean merge) {
        if (offline() != null) return Tasks.forException(offline());
        Map<String, Object> old = docs.get(path);
        if (data == null) {
            docs.remove(path);
        } else {
            Map<String, Object> doc = merge && old != null ? new LinkedHashMap<>(old) : new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : data.entrySet()) {
                String name = (String) e.getKey();
                Object v = e.getValue();
                if (v instanceof FieldValue) {
                    v = ((FieldValue) v).applyTo(old == null ? null : old.get(name));
                }
                doc.put(name, normalize(v));
            }
            docs.put(path, doc);
        }
        save();
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list != null) {
            DocumentSnapshot snapshot = snapshot(path);
            for (EventListener<DocumentSnapshot> l : list) post(l, snapshot);
        }
        return Tasks.forResult(null);
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> list = listeners.computeIfAbsent(path, k -> new ArrayList<>());
        list.add(listener);
        post(listener, snapshot(path));
        return () -> {
            synchronized (this) {
                list.remove(listener);
            }
        };
    }

    private static void post(EventListener<DocumentSnapshot> l, DocumentSnapshot snapshot) {
        // Listeners here always get a null error, while Firestore can call them with an error,
        // such as denied permission.
        new Handler(Looper.getMainLooper()).post(() -> l.onEvent(snapshot, null));
    }

    private void save() {
        try {
            JSONObject root = new JSONObject();
            for (Map.Entry<String, Map<String, Object>> doc : docs.entrySet()) {
                JSONObject fields = new JSONObject();
                for (Map.Entry<String, Object> f : doc.getValue().entrySet()) {
                    fields.put(f.getKey(), f.getValue() == null ? JSONObject.NULL : f.getValue());
                }
                root.put(doc.getKey(), fields);
            }
            dir.mkdirs();
            String json = root.toString(2).replace("\\/", "/"); // org.json escapes every / as \/
            Files.write(new File(dir, "firestore.json").toPath(), json.getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new RuntimeException("cannot save firestore.json", e);
        }
    }

    static String idOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
