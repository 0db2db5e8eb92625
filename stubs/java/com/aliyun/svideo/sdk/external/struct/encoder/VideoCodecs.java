// Stand-in for the Aliyun short-video SDK's VideoCodecs: only the value the app uses.
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE
}
