// Stand-in for the Aliyun short-video recorder's RenderingMode: only the value the app uses.
package com.aliyun.svideo.recorder.bean;

public enum RenderingMode {
    FaceUnity
}
