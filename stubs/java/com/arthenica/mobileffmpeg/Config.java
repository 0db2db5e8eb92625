// Stand-in for mobile-ffmpeg's Config (com.arthenica:mobile-ffmpeg): only the return code the app checks.
package com.arthenica.mobileffmpeg;

public class Config {
    /** ffmpeg's exit code for a successful run. */
    public static final int RETURN_CODE_SUCCESS = 0;

    private Config() {
    }
}
