// Device stand-in (tests only): the phone's media store for audio. Lists the songs (mp3, aac,
// m4a, wav) in the folder of system property stubs.mediaDir (default <stubs.dataDir>/media).
// Register with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
package com.norrarel.india.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MediaStoreStandIn extends ContentProvider {

    private static final String[] ALL_COLUMNS = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
    };

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row per song for MediaStore.Audio.Media.EXTERNAL_CONTENT_URI; null for other URIs. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Other URIs give null here, where the phone's media store also serves images, video and
        // internal audio.
        if (!MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
            return null;
        }
        String[] columns = projection != null ? projection : ALL_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        File[] files = mediaDir().listFiles(file -> file.isFile() && isAudio(file.getName()));
        if (files == null) {
            return cursor;
        }
        // Rows follow file-name order; selection, selectionArgs and sortOrder are ignored, unlike
        // the phone's media store.
        Arrays.sort(files);
        long id = 1;
        for (File file : files) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = value(columns[i], id, file);
            }
            cursor.addRow(row);
            id++;
        }
        return cursor;
    }

    private static Object value(String column, long id, File file) {
        String name = file.getName();
        switch (column) {
            case MediaStore.Audio.Media._ID:
                return id;
            case MediaStore.Audio.Media.TITLE:
                // Title is the file name less its extension, not the tag the phone's media store
                // reads.
                return name.substring(0, name.lastIndexOf('.'));
            case MediaStore.Audio.Media.DISPLAY_NAME:
                return name;
            case MediaStore.Audio.Media.DURATION:
                return Math.max(MediaPlayerDurations.durationMs(file.getAbsolutePath()), 0);
            case MediaStore.Audio.Media.DATA:
                return file.getAbsolutePath();
            default:
                return null;
        }
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".mp3") || lower.endsWith(".aac") || lower.endsWith(".m4a") || lower.endsWith(".wav");
    }

    private static File mediaDir() {
        String dataDir = System.getProperty("stubs.dataDir",
                new File(System.getProperty("java.io.tmpdir"), "india-stub-data").getPath());
        return new File(System.getProperty("stubs.mediaDir", new File(dataDir, "media").getPath()));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
