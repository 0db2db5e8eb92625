// Stand-in for the Firebase Storage SDK: buckets are folders <stubs.dataDir>/storage/<bucket>/ (the
// default bucket is "default"); objects are served over HTTP by a small server inside this JVM.
package com.google.firebase.storage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * serverBaseUrl and the object server it starts have no counterpart in the SDK's FirebaseStorage,
 * whose downloads go through Cloud Storage for Firebase.
 */
public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> instances = new HashMap<>();
    private static File instancesDir;
    private static HttpServer server;
    private static String serverHost;

    final File dataDir;
    private final String bucket;

    private FirebaseStorage(File dataDir, String bucket) {
        this.dataDir = dataDir;
        this.bucket = bucket;
    }

    /**
     * The bucket is fixed as "default" here; the SDK's getInstance() takes the bucket from the
     * FirebaseApp options.
     */
    public static FirebaseStorage getInstance() {
        return getInstance("gs://default");
    }

    /** The instance of the bucket in url ("gs://bucket"), fresh when stubs.dataDir changed. */
    public static synchronized FirebaseStorage getInstance(String url) {
        File dir = dataDir();
        if (!dir.equals(instancesDir)) {
            instances.clear();
            instancesDir = dir;
        }
        return instances.computeIfAbsent(bucketAndPath(url)[0], b -> new FirebaseStorage(dir, b));
    }

    public StorageReference getReference() {
        return new StorageReference(this, bucket, "");
    }

    /** "gs://bucket/some/path" -> reference to some/path in that bucket. */
    public StorageReference getReferenceFromUrl(String url) {
        String[] bp = bucketAndPath(url);
        return new StorageReference(this, bp[0], "").child(bp[1]);
    }

    private static String[] bucketAndPath(String url) {
        String s = url.startsWith("gs://") ? url.substring(5) : url;
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        int slash = s.indexOf('/');
        return slash < 0 ? new String[] {s, ""} : new String[] {s.substring(0, slash), s.substring(slash + 1)};
    }

    static File dataDir() {
        return new File(System.getProperty("stubs.dataDir",
                new File(System.getProperty("java.io.tmpdir"), "india-stub-data").getPath()));
    }

    /** http://host:port of the object server, started on first use at stubs.httpHost:stubs.httpPort. */
    public static synchronized String serverBaseUrl() {
        if (server == null) {
            serverHost = System.getProperty("stubs.httpHost", "127.0.0.1");
            int port = Integer.parseInt(System.getProperty("stubs.httpPort", "0"));
            try {
                server = HttpServer.create(new InetSocketAddress(serverHost, port), 0);
            } catch (IOException e) {
                throw new RuntimeException("cannot start the storage server", e);
            }
            server.createContext("/", FirebaseStorage::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "storage-http");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return "http://" + serverHost + ":" + server.getAddress().getPort();
    }

    /** GET/HEAD /<bucket>/<path> (each segment percent-encoded) -> storage/<bucket>/<path>. */
    private static void serve(HttpExchange ex) {
        try {
            StringBuilder rel = new StringBuilder("storage");
            for (String seg : ex.getRequestURI().getRawPath().split("/")) {
                if (!seg.isEmpty()) {
                    rel.append('/').append(URLDecoder.decode(seg.replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
            File file = new File(dataDir(), rel.toString());
            if (!file.isFile()) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            long size = file.length();
            long start = 0;
            long end = size - 1;
            int code = 200;
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range != null && range.startsWith("bytes=")) {
                String[] p = range.substring(6).split("-", -1);
                start = Long.parseLong(p[0].trim());
                if (!p[1].isBlank()) end = Math.min(end, Long.parseLong(p[1].trim()));
                if (start >= size) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
            }
            long length = end - start + 1;
            ex.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (ex.getRequestMethod().equals("HEAD") || length == 0) {
                ex.getResponseHeaders().set("Content-Length", Long.toString(length));
                ex.sendResponseHeaders(code, -1);
                return;
            }
            ex.sendResponseHeaders(code, length);
            try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
                in.seek(start);
                byte[] buf = new byte[64 * 1024];
                while (length > 0) {
                    int n = in.read(buf, 0, (int) Math.min(buf.length, length));
                    if (n < 0) break;
                    out.write(buf, 0, n);
                    length -= n;
                }
            }
        } catch (IOException | RuntimeException e) {
            // client went away or sent a bad request; nothing to report
        } finally {
            ex.close();
        }
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "mp4": return "video/mp4";
            case "mp3": return "audio/mpeg";
            case "png": return "image/png";
            default: return "application/octet-stream";
        }
    }
}
