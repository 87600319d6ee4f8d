/*
 * Builds the GL texture filter for the Zego SDK and holds its settings so they carry over from one
 * filter to the next. Each setter stores its value and also pushes it to the current filter when
 * one exists. create applies the stored values to each new filter, so a setting made before or
 * after creation takes effect either way.
 */
package com.quavatro.meelivevideo.zego;

import com.zego.zegoavkit2.videofilter.ZegoVideoFilter;
import com.zego.zegoavkit2.videofilter.ZegoVideoFilterFactory;
import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * 这里演示了利用 GL texture2d 进行纹理渲染。
 * 其主要操作步骤在 VideoFilterGlTexture2dDemo 类中。（类VideoFilterFactoryDemo 仅做简单的参数传递）。
 */

public class VideoFilterFactoryDemo extends ZegoVideoFilterFactory {
    private int mode = 1;
    private VideoFilterGlTexture2dDemo mFilter = null;

    private ZegoLiveRoom stroreZegoRoom;
    private boolean isAudioMute = false;
    private boolean isSendPic = false;
    private String picPath = null;
    private String picPathHL = null;

    public VideoFilterFactoryDemo() {
    }

    @Override
    public ZegoVideoFilter create() {
        mFilter = new VideoFilterGlTexture2dDemo();
        if (stroreZegoRoom != null) {
            mFilter.setZegoLiveRoom(stroreZegoRoom);
        }
        mFilter.setIsPublishAudioMute(isAudioMute);
        // Sending a picture turns off preview mirroring on the stored room, which happens only
        // here at creation and not in setSendPicture.
        if (isSendPic) {
            mFilter.setSendPic(isSendPic, picPath, picPathHL);
            if (stroreZegoRoom != null) {
                stroreZegoRoom.enablePreviewMirror(false);
            }
        }
        return mFilter;
    }

    @Override
    public void destroy(ZegoVideoFilter vf) {
        // mFilter is cleared whatever vf is passed, so later setters only update the cached fields
        // until create runs again.
        mFilter = null;
    }

    public void setAudioMute(boolean audioMute) {
        isAudioMute = audioMute;
        if (null != mFilter) {
            mFilter.setIsPublishAudioMute(isAudioMute);
        }
    }

    public void setSendPicture(boolean check, String picPath, String picPathHL) {
        isSendPic = check;
        this.picPath = picPath;
        this.picPathHL = picPathHL;
        if (null != mFilter) {
            mFilter.setSendPic(check, picPath, picPathHL);
        }
    }

    public void setZegoLiveRoom(ZegoLiveRoom zegoLiveRoom) {
        stroreZegoRoom = zegoLiveRoom;
        if (null != mFilter) {
            mFilter.setZegoLiveRoom(stroreZegoRoom);
        }
    }
}
