/*
 * Holds one shared Aliyun VOD composer: the enum's single constant builds it once when the enum is
 * first used, and every caller gets that same object.
 */
package com.norrarel.india.VideoCreation;

import com.aliyun.qupai.editor.impl.AliyunComposeFactory;
import com.aliyun.qupai.editor.impl.AliyunVodCompose;

public enum ComposeFactory {
    INSTANCE;
    private AliyunVodCompose aliyunVodCompose;

    ComposeFactory() {
        aliyunVodCompose = AliyunComposeFactory.createAliyunVodCompose();
    }

    public AliyunVodCompose getAliyunVodCompose() {
        return aliyunVodCompose;
    }
}
