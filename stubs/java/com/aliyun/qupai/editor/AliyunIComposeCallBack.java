// Stand-in for the Aliyun short-video SDK's compose callback.
package com.aliyun.qupai.editor;

/** Hears how a compose goes, on the main thread. */
public interface AliyunIComposeCallBack {
    void onComposeError(int errorCode);

    void onComposeProgress(int percent);

    void onComposeCompleted();
}
