/*
 * Shows an outgoing voice message: its duration label, a play animation kept in step with the
 * shared TouchToHearPlayer, or a deleted notice. setMessageInfo works out a local cache path for
 * the audio. That path is the URL itself when it already lies in the audio cache dir, or else a
 * name built from the MD5 of the resolved remote URL. When that file is missing, a download starts
 * through AudioFileDownloadManager, and its result is written back to the message's readState as 0
 * for ready or 1 for failure.
 */
package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.imchat.entity.MessageInfo;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioFileDownloadModel;
import com.quavatro.cyvozo.business.imchat.entity.body.AudioMessageBody;
import com.quavatro.cyvozo.business.imchat.manager.AudioDownloadCallback;
import com.quavatro.cyvozo.business.imchat.manager.AudioFileDownloadManager;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.audio.TouchToHearPlayer;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.widget.TouchToHearView;
import com.quavatro.cyvozo.mechanism.network.ConfigUrl;
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;

import java.io.File;

public class IMChatVoiceRightView extends TouchToHearView {
    /**
     * Remote URL for the current message, reset on every bind; it stays empty when the audio
     * already points into the cache, which downloadVoice treats as nothing to fetch.
     */
    private String voiceUrl = "";
    private TextView timeText;
    private Drawable forbiddenIcon;
    /**
     * Assigned only inside getForbiddenIcon, which runs before this padding is applied in the
     * deleted branch.
     */
    private int iconPadding;

    public IMChatVoiceRightView(Context context) {
        super(context);
    }

    public IMChatVoiceRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initViews() {
        super.initViews();
        timeText = (TextView) findViewById(R.id.tv_time);
        setOnClickListener(this);
        // Tints the voice animation drawable once, so every frame shown while playing uses the
        // same color.
        DrawableCompat.setTint(voiceAnimation, getResources().getColor(R.color.inke_color_74));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imchat_layout_touch_hear;
    }

    @Override
    protected void setLength(int length) {
        super.setLength(length);
        // FIT_END aligns the voice icon to the end of its bounds after the base class has applied
        // the length.
        voiceImage.setScaleType(ImageView.ScaleType.FIT_END);
    }

    @Override
    public void setMessageInfo(MessageInfo msg) {
        messageInfo = msg;
        if (messageInfo != null) {
            // The animation is restored to match the player, because this view can be bound to a
            // new message while some clip plays; a stopped animation is reset to frame 0.
            boolean playing = TouchToHearPlayer.getInstance().isItemPlaying(((AudioMessageBody) msg.messageBody).content.url);
            if (playing) {
                super.playing = true;
                voiceAnimation.start();
            } else {
                voiceAnimation.stop();
                super.playing = false;
                voiceAnimation.selectDrawable(0);
            }
            // state 2 marks a deleted message
            if (messageInfo.retryCount == 2) {
                // Each branch sets color, icon, padding and text size in full, so styling from a
                // previous bind never carries over.
                timeText.setTextColor(getResources().getColor(R.color.inke_color_89));
                timeText.setCompoundDrawables(getForbiddenIcon(), null, null, null);
                timeText.setCompoundDrawablePadding(iconPadding);
                timeText.setTextSize(12);
                timeText.setText(R.string.msg_delete_str);
            } else {
                if (messageInfo.messageBody != null) {
                    AudioMessageBody audio = (AudioMessageBody) messageInfo.messageBody;
                    if (audio.content != null) {
                        audioUrl = audio.content.url;
                        voiceUrl = "";
                        // a sent message may already point at the local cache file
                        if (audioUrl == null || !audioUrl.contains(CacheDirs.getAudioDir())) {
                            // Only here is voiceUrl given a URL; for a local path it stays
                            // empty, and downloadVoice returns early while it is empty.
                            voiceUrl = resolveVoiceUrl(audio.content.url);
                            // The file name is the MD5 of the remote URL plus .voc, so the same
                            // URL always maps to the same cached file in the contact's audio
                            // folder.
                            String name = Md5Utils.md5OfString(voiceUrl) + ".voc";
                            audioUrl = CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath() + name;
                        }
                        setLength(audio.content.duration);
                        int length = audio.content.duration;
                        timeText.setTextColor(getResources().getColor(R.color.inke_color_100));
                        timeText.setCompoundDrawables(null, null, null, null);
                        timeText.setCompoundDrawablePadding(0);
                        timeText.setTextSize(16);
                        // Duration is shown with a trailing double-quote mark, so 12 gives 12".
                        timeText.setText(new StringBuffer(length + "\""));
                        File voice = new File(audioUrl);
                        // An existing cache file marks the message ready with readState 0;
                        // otherwise a download is started.
                        if (voice.exists()) {
                            setDownloadState(0);
                        } else {
                            downloadVoice();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the icon once and gives it bounds from its intrinsic size, which setCompoundDrawables
     * needs in order to draw it.
     */
    private Drawable getForbiddenIcon() {
        if (forbiddenIcon != null) {
            return forbiddenIcon;
        } else {
            forbiddenIcon = getResources().getDrawable(R.drawable.icon_forbidden);
            forbiddenIcon.setBounds(0, 0, forbiddenIcon.getIntrinsicWidth(), forbiddenIcon.getIntrinsicHeight());
            iconPadding = getResources().getDimensionPixelSize(R.dimen.dimens_dip_6);
            return forbiddenIcon;
        }
    }

    @Override
    public void onClick(View v) {
        playAudio();
    }

    private void downloadVoice() {
        // An empty voiceUrl means the audio path is already local, so nothing is downloaded.
        if (messageInfo == null || TextUtils.isEmpty(voiceUrl)) {
            return;
        }
        // Ensures the contact's audio folder exists before a download starts.
        File temp = new File(CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath());
        if (!temp.exists()) {
            temp.mkdirs();
        }
        DownloadInfo info = DownloadClient.getDownloadInfo(voiceUrl);
        // A download starts only when the client has no record of this URL or its record is not
        // finished; a finished record leaves readState untouched.
        if (null == info || info.getState() != DownloadInfo.FINISH) {
            // Captured so the callbacks update the message this download was started for, even if
            // the view is bound to another message in the meantime.
            final MessageInfo target = messageInfo;
            AudioFileDownloadModel audioFile =
                    new AudioFileDownloadModel(messageInfo.messageId, voiceUrl);
            AudioFileDownloadManager.getInstance().downloadAudio(audioFile
                    , new AudioDownloadCallback() {
                        @Override
                        public void onAudioDownloaded(AudioFileDownloadModel downloadModel) {
                            target.readState = 0;
                        }

                        @Override
                        public void onAudioDownloadFailed(AudioFileDownloadModel downloadModel) {
                            target.readState = 1;
                        }
                    });
        }
    }

    private void setDownloadState(int state) {
        if (messageInfo != null) {
            messageInfo.readState = state;
        }
    }

    /**
     * Null, empty and absolute http or https URLs come back unchanged. Anything else is treated as
     * a path and prefixed with the voice download base URL, so "a/b.voc" becomes that base plus
     * "a/b.voc".
     */
    public static String resolveVoiceUrl(String urlPath) {
        return (TextUtils.isEmpty(urlPath) || urlPath.startsWith("http://") || urlPath.startsWith("https://"))
                ? urlPath : ConfigUrl.VOICE_DOWNLOAD.getUrl() + urlPath;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending downloads are cancelled through the manager singleton before the base class
        // handles detaching; the call passes no message id.
        AudioFileDownloadManager.getInstance().cancelAllDownloads();
        super.onDetachedFromWindow();
    }
}
