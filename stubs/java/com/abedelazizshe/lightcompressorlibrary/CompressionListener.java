// Stand-in for LightCompressor's CompressionListener (com.github.AbedElazizShe:LightCompressor).
package com.abedelazizshe.lightcompressorlibrary;

/** Receives the stages of one compression, all on the main thread. */
public interface CompressionListener {
    void onStart();

    void onSuccess();

    void onFailure(String failureMessage);

    void onProgress(float percent);

    void onCancelled();
}
