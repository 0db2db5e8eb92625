// Stand-in for LightCompressor's VideoCompressor object (com.github.AbedElazizShe:LightCompressor):
// re-encodes with the machine's ffmpeg (through the mobile-ffmpeg stand-in) instead of MediaCodec.
package com.abedelazizshe.lightcompressorlibrary;

import android.os.Handler;
import android.os.Looper;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.util.ArrayList;
import java.util.List;

public final class VideoCompressor {

    /** The Kotlin object's singleton. */
    public static final VideoCompressor INSTANCE = new VideoCompressor();

    private VideoCompressor() {
    }

    /**
     * Re-encodes srcPath into destPath with H.264 at a bitrate chosen by quality, on a background
     * thread. Keeps the resolution when asked, otherwise halves it. isMinBitRateEnabled is accepted
     * and ignored. The listener hears onStart, onProgress, then onSuccess or onFailure, all on the
     * main thread.
     */
    public void start(String srcPath, String destPath, CompressionListener listener, VideoQuality quality,
                      boolean isMinBitRateEnabled, boolean keepOriginalResolution) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        List<String> arguments = new ArrayList<>(List.of("-y", "-i", srcPath, "-c:v", "libx264",
                "-b:v", bitrate(quality), "-pix_fmt", "yuv420p", "-c:a", "aac"));
        if (!keepOriginalResolution) {
            arguments.addAll(List.of("-vf", "scale=trunc(iw/4)*2:trunc(ih/4)*2"));
        }
        arguments.add(destPath);
        Thread worker = new Thread(() -> {
            // Progress jumps from 0 straight to 100 in this stub, while the library reports it
            // step by step during the encode.
            mainThread.post(() -> {
                listener.onStart();
                listener.onProgress(0f);
            });
            int returnCode = FFmpeg.execute(arguments.toArray(new String[0]));
            mainThread.post(() -> {
                if (returnCode == 0) {
                    listener.onProgress(100f);
                    listener.onSuccess();
                } else {
                    listener.onFailure("Compression failed: ffmpeg exited with code " + returnCode);
                }
            });
        }, "VideoCompressor");
        worker.setDaemon(true);
        worker.start();
    }

    private static String bitrate(VideoQuality quality) {
        switch (quality) {
            case VERY_HIGH:
                return "4000k";
            case HIGH:
                return "2500k";
            case MEDIUM:
                return "1500k";
            case LOW:
                return "1000k";
            default:
                return "600k";
        }
    }
}
