// Device stand-in (tests only): lets Robolectric's MediaPlayer know the real length of media
// files and http URLs, measured with the machine's ffprobe (system property stubs.ffprobe).
package com.norrarel.india.device;

import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

public final class MediaPlayerDurations {

    private MediaPlayerDurations() {
    }

    /**
     * Makes every MediaPlayer data source known to Robolectric, with its ffprobe duration, or a
     * 0 ms duration when ffprobe cannot read it. Robolectric clears the provider after each test,
     * so call this in each test's setup.
     */
    public static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(Math.max(durationMs(location(dataSource)), 0), 0));
    }

    /**
     * Length in milliseconds of the media at a file path or http URL, as ffprobe reports it;
     * -1 when ffprobe cannot read it.
     */
    public static int durationMs(String pathOrUrl) {
        try {
            Process process = new ProcessBuilder(System.getProperty("stubs.ffprobe", "ffprobe"),
                    "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", pathOrUrl)
                    .redirectErrorStream(true).start();
            process.getOutputStream().close();
            String firstLine;
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                firstLine = output.readLine();
                while (output.readLine() != null) {
                    // drain the rest
                }
            }
            if (process.waitFor() != 0 || firstLine == null) {
                return -1;
            }
            return (int) Math.round(Double.parseDouble(firstLine.trim()) * 1000);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The file path or URL behind a data source. Robolectric keeps the string it was made from
     * (a path, or Uri.toString() for a Uri) in the private field "dataSource"; file:// URIs are
     * turned back into paths.
     */
    private static String location(DataSource dataSource) {
        String source;
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            source = (String) field.get(dataSource);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's DataSource has changed", e);
        }
        if (source != null && source.startsWith("file:")) {
            return Uri.parse(source).getPath();
        }
        return source;
    }
}
