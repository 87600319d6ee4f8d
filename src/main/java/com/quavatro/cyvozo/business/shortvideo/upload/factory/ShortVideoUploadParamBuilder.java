/*
 * Fluent builder for ShortVideoUploadParam. Each setter stores one field and returns the builder
 * for chaining, and build passes all five fields to the param constructor.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.factory;

import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;

import java.util.List;

public class ShortVideoUploadParamBuilder {
    private String videoSource;
    private String videoFrom;
    private String videoFlag;
    private TopicEntity topic;
    private List<ShortVideoUploadFileEntity> fileList;

    /**
     * videoSource defaults to SHORT_VIDEO_RECORD_FROM_COMMON until setVideoSource replaces it.
     * Every other field stays null unless a setter assigns it.
     */
    public ShortVideoUploadParamBuilder() {
        this.videoSource = "SHORT_VIDEO_RECORD_FROM_COMMON";
    }

    public ShortVideoUploadParamBuilder setVideoSource(String videoSource) {
        this.videoSource = videoSource;
        return this;
    }

    public ShortVideoUploadParamBuilder setVideoFrom(String videoFrom) {
        this.videoFrom = videoFrom;
        return this;
    }

    public ShortVideoUploadParamBuilder setVideoFlag(String videoFlag) {
        this.videoFlag = videoFlag;
        return this;
    }

    public ShortVideoUploadParamBuilder setTopic(TopicEntity topic) {
        this.topic = topic;
        return this;
    }

    /**
     * Each call creates a new param from the current field values, so reassigning a field
     * afterwards does not change params already built.
     */
    public ShortVideoUploadParam build() {
        return new ShortVideoUploadParam(this.videoSource, this.videoFrom, this.videoFlag, this.topic, this.fileList);
    }
}
