// Stand-in for the Aliyun short-video SDK's composer interface.
package com.aliyun.qupai.editor;

import android.content.Context;

public interface AliyunIVodCompose {
    int init(Context context);

    /** Starts composing the project at projectJsonPath into outputPath; returns 0 when started. */
    int compose(String projectJsonPath, String outputPath, AliyunIComposeCallBack callback);

    void release();
}
