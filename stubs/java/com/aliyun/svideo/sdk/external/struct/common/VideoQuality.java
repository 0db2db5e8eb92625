// Stand-in for the Aliyun short-video SDK's VideoQuality: only the value the app uses.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    HD
}
