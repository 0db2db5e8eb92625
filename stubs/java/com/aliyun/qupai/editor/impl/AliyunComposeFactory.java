// Stand-in for the Aliyun short-video SDK's AliyunComposeFactory.
package com.aliyun.qupai.editor.impl;

public class AliyunComposeFactory {
    private AliyunComposeFactory() {
    }

    public static AliyunVodCompose createAliyunVodCompose() {
        return new AliyunVodCompose();
    }
}
