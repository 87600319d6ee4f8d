package com.quavatro.cyvozo.business.audio.castpic;

/**
 * 描述: 投屏列表相关处理接口
 */
public interface CastListView {
    /**
     * 获取投屏列表失败
     */
    void getCastlistFailed();

    /**
     * 投屏成功
     *
     * @param msg
     */
    void onCastSuccess(String msg);

    /**
     * 投屏开始
     */
    void onCastStart();

    /**
     * 投屏失败
     *
     * @param msg
     */
    void onCastError(String msg);


}
