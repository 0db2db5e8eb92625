// Stand-in for the Firebase Storage SDK: one object path in a bucket folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class StorageReference {
    /** The error of every call while stubs.offline is true, as the SDK gives with no network. */
    static final String OFFLINE = "The operation retry limit has been exceeded.";

    private final FirebaseStorage storage;
    private final String bucket;
    private final String path;

    StorageReference(FirebaseStorage storage, String bucket, String path) {
        this.storage = storage;
        this.bucket = bucket;
        this.path = path;
    }

    /** The reference to pathString (one or more '/'-separated segments) below this one. */
    public StorageReference child(String pathString) {
        // An empty pathString gives this same path here, where the SDK throws
        // IllegalArgumentException.
        StringBuilder p = new StringBuilder(path);
        for (String seg : pathString.split("/")) {
            if (seg.isEmpty()) continue;
            if (p.length() > 0) p.append('/');
            p.append(seg);
        }
        return new StorageReference(storage, bucket, p.toString());
    }

    private File file() {
        return new File(storage.dataDir, "storage/" + bucket + "/" + path);
    }

    /** Copies the file of a file:// Uri into this object on a background thread. */
    public UploadTask putFile(Uri uri) {
        UploadTask task = new UploadTask();
        task.start(new File(uri.getPath()), file(), "File does not exist: " + uri);
        return task;
    }

    /** Copies this object into destination on a background thread. */
    public FileDownloadTask getFile(File destination) {
        FileDownloadTask task = new FileDownloadTask();
        task.start(file(), destination, "Object does not exist at location.");
        return task;
    }

    public Task<Void> delete() {
        if (Boolean.getBoolean("stubs.offline")) return Tasks.forException(new Exception(OFFLINE));
        if (!file().isFile()) return Tasks.forException(new Exception("Object does not exist at location."));
        file().delete();
        return Tasks.forResult(null);
    }

    /** http://host:port/<bucket>/<path> on the stand-in's server, each segment percent-encoded. */
    public Task<Uri> getDownloadUrl() {
        if (Boolean.getBoolean("stubs.offline")) return Tasks.forException(new Exception(OFFLINE));
        if (!file().isFile()) return Tasks.forException(new Exception("Object does not exist at location."));
        StringBuilder url = new StringBuilder(FirebaseStorage.serverBaseUrl());
        for (String seg : (bucket + "/" + path).split("/")) {
            url.append('/').append(URLEncoder.encode(seg, StandardCharsets.UTF_8).replace("+", "%20"));
        }
        return Tasks.forResult(Uri.parse(url.toString()));
    }
}
