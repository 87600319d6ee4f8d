package com.quavatro.cyvozo.business.shortvideo.ui.callback;

import com.quavatro.cyvozo.business.shortvideo.entity.EffectEntity;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;

/**
 * Events raised by the effect panel. Selection methods pass a flag instead of having separate
 * deselect methods, so implementations must check isSelect before applying or clearing a music or
 * filter choice.
 */
public interface EffectPanelCallback
{
    /**
     * 将要切换音乐
     * @param isSelect true：选中，false：取消选中
     * @param model 即将切换的音乐 Model
     */
    void onMusicChosen(boolean isSelect, ShortVideoMusicModel model);

    /**
     * 滤镜切换
     * @param isSelect true：选中，false：取消选中
     * @param model 即将切换的滤镜 model
     */
    void onEffectSelected(boolean isSelect, EffectEntity model);

    /**
     * 同时选中滤镜选项和音乐选项
     * @param musicSelected true：选中，false：取消选中
     * @param effectSelected true：选中，false：取消选中
     */
    void onMusicAndEffectSelected(boolean musicSelected, ShortVideoMusicModel musicModel, boolean effectSelected, EffectEntity effectModel);

    /**
     * 设置音乐播放路径
     */
    void onMusicPathSet(String path);

    /**
     * 播放状态改变了
     */
    void onPlayStateChanged(boolean isPlay);

    /**
     * 完成了编辑
     */
    void onFinish();

    /**
     * 视图隐藏的时候需要做的事情
     */
    void onHide();
}
