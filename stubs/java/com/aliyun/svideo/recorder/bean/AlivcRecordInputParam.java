// Stand-in for the Aliyun short-video recorder's AlivcRecordInputParam: carries the recorder
// settings the app sets through the Builder.
package com.aliyun.svideo.recorder.bean;

import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.encoder.VideoCodecs;

public class AlivcRecordInputParam {
    private int resolutionMode;
    private int ratioMode;
    private int maxDuration;
    private int minDuration;
    private int frame;
    private VideoQuality videoQuality;
    private int gop;
    private boolean svideoRace;
    private VideoCodecs videoCodec;
    private boolean useFlip;
    private RenderingMode renderingMode;

    /**
     * Only maxDuration can be read back; the other settings the Builder stores have no getters
     * here, unlike the SDK's class, so nothing reads them.
     */
    public int getMaxDuration() {
        return maxDuration;
    }

    public static class Builder {
        private final AlivcRecordInputParam param = new AlivcRecordInputParam();

        public Builder setResolutionMode(int resolutionMode) {
            param.resolutionMode = resolutionMode;
            return this;
        }

        public Builder setRatioMode(int ratioMode) {
            param.ratioMode = ratioMode;
            return this;
        }

        public Builder setMaxDuration(int maxDuration) {
            param.maxDuration = maxDuration;
            return this;
        }

        public Builder setMinDuration(int minDuration) {
            param.minDuration = minDuration;
            return this;
        }

        public Builder setFrame(int frame) {
            param.frame = frame;
            return this;
        }

        public Builder setVideoQuality(VideoQuality videoQuality) {
            param.videoQuality = videoQuality;
            return this;
        }

        public Builder setGop(int gop) {
            param.gop = gop;
            return this;
        }

        public Builder setSvideoRace(boolean svideoRace) {
            param.svideoRace = svideoRace;
            return this;
        }

        public Builder setVideoCodec(VideoCodecs videoCodec) {
            param.videoCodec = videoCodec;
            return this;
        }

        public Builder setIsUseFlip(boolean useFlip) {
            param.useFlip = useFlip;
            return this;
        }

        public Builder setVideoRenderingMode(RenderingMode renderingMode) {
            param.renderingMode = renderingMode;
            return this;
        }

        public AlivcRecordInputParam build() {
            return param;
        }
    }
}
