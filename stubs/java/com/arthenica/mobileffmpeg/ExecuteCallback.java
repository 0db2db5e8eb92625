// Stand-in for mobile-ffmpeg's ExecuteCallback (com.arthenica:mobile-ffmpeg).
package com.arthenica.mobileffmpeg;

/** Called on the main thread when an asynchronous FFmpeg execution ends. */
public interface ExecuteCallback {
    void apply(long executionId, int returnCode);
}
