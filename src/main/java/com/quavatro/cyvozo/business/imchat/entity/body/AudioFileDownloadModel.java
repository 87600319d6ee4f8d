/*
 * Serializable pair of an audio message id and a link string, whose equality and hashing depend on
 * the id alone.
 */
package com.quavatro.cyvozo.business.imchat.entity.body;

import java.io.Serializable;

public class AudioFileDownloadModel implements Serializable {
    public long audioMsgId;
    public String full_link;

    public AudioFileDownloadModel(long audioMsgId, String full_link) {

        this.audioMsgId = audioMsgId;
        this.full_link = full_link;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AudioFileDownloadModel)) return false;

        AudioFileDownloadModel that = (AudioFileDownloadModel) o;

        // The link is ignored here, so instances with equal ids but different links compare equal.
        return (audioMsgId == that.audioMsgId);

    }

    @Override
    public int hashCode() {
        return (int) (audioMsgId ^ (audioMsgId >>> 32));
    }
}
