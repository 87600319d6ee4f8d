package com.quavatro.cyvozo.business.imchat.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.quavatro.cyvozo.network.download.DownloadClient;
import com.quavatro.cyvozo.network.download.DownloadInfo;

import java.io.File;

/**
 * 私聊界面，语音条（左边）
 */
public class IMChatVoiceLeftView extends TouchToHearView {
    private TextView timeText;
    private View secondView;
    private String voiceUrl = "";
    private View clickArea;
    private Drawable forbiddenIcon;
    private int iconPadding;

    public IMChatVoiceLeftView(Context context) {
        super(context);
    }

    public IMChatVoiceLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.imchat_layout_touch_hear_left;
    }

    @Override
    protected void initViews() {
        super.initViews();
        secondView = findViewById(R.id.tv_second);
        timeText = (TextView) findViewById(R.id.tv_time);
        clickArea = findViewById(R.id.imchat_left_click);
        setOnClickListener(this);
    }

    @Override
    protected void setLength(int length) {
        super.setLength(length);
        voiceImage.setScaleType(ImageView.ScaleType.FIT_START);
    }

    @Override
    public void setMessageInfo(MessageInfo msg) {
        messageInfo = msg;
        if (messageInfo != null) {
            // This may run again with another message, so the animation is reset from the shared
            // player every time. The cast requires an AudioMessageBody with non-null content.
            playing = TouchToHearPlayer.getInstance().isItemPlaying(((AudioMessageBody) msg.messageBody).content.url);
            if (playing) {
                if (!voiceAnimation.isRunning()) {
                    voiceAnimation.start();
                }
            } else {
                voiceAnimation.stop();
                // Frame 0 is the idle image shown when not playing.
                voiceAnimation.selectDrawable(0);
            }
            // state 2 marks a deleted message
            if (messageInfo.retryCount == 2) {
                timeText.setTextColor(getResources().getColor(R.color.inke_color_89));
                timeText.setCompoundDrawables(getForbiddenIcon(), null, null, null);
                timeText.setCompoundDrawablePadding(iconPadding);
                timeText.setTextSize(12);
                timeText.setText(R.string.msg_delete_str);
                secondView.setVisibility(GONE);
            } else {
                if (messageInfo.messageBody != null) {
                    AudioMessageBody audio = (AudioMessageBody) messageInfo.messageBody;
                    if (audio.content != null) {
                        setLength(audio.content.duration);
                        int length = audio.content.duration;
                        timeText.setTextColor(getResources().getColor(R.color.inke_color_100));
                        timeText.setCompoundDrawables(null, null, null, null);
                        timeText.setCompoundDrawablePadding(0);
                        timeText.setTextSize(16);
                        // The duration is shown with a trailing double quote, e.g. 12 gives 12".
                        timeText.setText(new StringBuffer(length + "\""));

                        // read 0 shows the unread marker.
                        if (audio.read == 0) {
                            secondView.setVisibility(VISIBLE);
                        } else {
                            secondView.setVisibility(GONE);
                        }
                        // The cache name is the MD5 of the resolved URL plus ".voc" in the
                        // per-contact audio dir. The right-side view uses the same scheme, so both
                        // find the same file.
                        voiceUrl = IMChatVoiceRightView.resolveVoiceUrl(audio.content.url);
                        String name = Md5Utils.md5OfString(voiceUrl) + ".voc";
                        audioUrl = CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath() + name;
                        File voice = new File(audioUrl);
                        // A cached file sets readState 0 at once; otherwise a download is queued.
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
     * The icon is loaded once and reused. iconPadding is set only here, so this must run before
     * iconPadding is read; at the call above, the argument is evaluated before
     * setCompoundDrawablePadding.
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
        // Taps on a deleted message are ignored, while a null messageInfo still plays.
        if (messageInfo == null || messageInfo.retryCount != 2) {
            playAudio();
            secondView.setVisibility(GONE);
            if (messageInfo != null) {
                ((AudioMessageBody) messageInfo.messageBody).read = 1;
            }
            // Forwards the tap to clickArea's own listener after playback starts.
            clickArea.callOnClick();
        }
    }

    private void downloadVoice() {
        if (messageInfo == null || TextUtils.isEmpty(voiceUrl)) {
            return;
        }
        File temp = new File(CacheDirs.getAudioDir() + UserViewHelper.getUserContactPath());
        // The target directory is created before queueing so the downloaded file has somewhere to
        // go.
        if (!temp.exists()) {
            temp.mkdirs();
        }
        DownloadInfo temp1 = DownloadClient.getDownloadInfo(voiceUrl);
        if (null == temp1 || temp1.getState() != DownloadInfo.FINISH) {
            final MessageInfo target = messageInfo;
            AudioFileDownloadModel audioFile =
                    new AudioFileDownloadModel(messageInfo.messageId, voiceUrl);
            AudioFileDownloadManager.getInstance().downloadAudio(audioFile,
                    new AudioDownloadCallback() {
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

    /**
     * readState becomes 0 when the file is available and 1 after a failed download.
     */
    private void setDownloadState(int state) {
        if (messageInfo != null) {
            messageInfo.readState = state;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels every download in the shared manager when this view leaves the window.
        AudioFileDownloadManager.getInstance().cancelAllDownloads();
        super.onDetachedFromWindow();
    }
}
