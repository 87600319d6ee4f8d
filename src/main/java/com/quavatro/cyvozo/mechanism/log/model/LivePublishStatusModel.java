package com.quavatro.cyvozo.mechanism.log.model;

/**
 * The publisher's "multimediasendbitrate" report: the player log values, plus the report's own
 * JSON kept as text.
 */
public class LivePublishStatusModel extends PlayerLogModel {
    private String multimediaSendBitrateJson;

    public String getMultimediaSendBitrateJson() {
        return multimediaSendBitrateJson;
    }

    public void setMultimediaSendBitrateJson(String multimediaSendBitrateJson) {
        this.multimediaSendBitrateJson = multimediaSendBitrateJson;
    }
}
