package com.quavatro.cyvozo.business.imchat.manager;

import com.quavatro.cyvozo.business.imchat.entity.IMChatContent;
import com.quavatro.cyvozo.business.imchat.entity.IMChatMessageAudioContent;
import com.quavatro.cyvozo.business.imchat.upload.ChatUploader;

import rx.Observable;
import rx.functions.Func1;

/**
 * Uploads a recorded voice message and gives the content to send: its url and the local file.
 */
public class AudioContentUploader {

    public static Observable<IMChatContent> uploadAudio(final String localUrl) {
        return ChatUploader.getInstance().uploadFile(localUrl).map(new Func1<com.quavatro.cyvozo.network.http.response.UploadResponse, IMChatContent>() {
            @Override
            public IMChatContent call(com.quavatro.cyvozo.network.http.response.UploadResponse response) {
                IMChatContent content = new IMChatContent();
                IMChatMessageAudioContent audio = new IMChatMessageAudioContent();
                audio.localurl = localUrl;
                audio.url = ChatUploader.getInstance().extractUrl(response);
                content.audio_content = audio;
                return content;
            }
        });
    }
}
