/*
 * Opens a room H5 page in a dialog and ties it to the player's audio and to leaving the room.
 * openH5Dialog adds the live id and publisher id to the URL and registers leave-room and payment
 * handlers with CommonH5Handler. It then asks the H5 service to show the dialog with show,
 * JS-close, close-button and back-press callbacks. Showing mutes the player and a JS close unmutes
 * it; the close button and back key dismiss and call the leave-room callback instead.
 */
package com.quavatro.cyvozo.business.room.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.webkit.CommonH5Handler;
import com.quavatro.cyvozo.common.webkit.WebUrlCreator;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.meelivevideo.VideoPlayer;

/**
 * @desc: 房间内 H5 页面 帮助类
 */
public class RoomH5DialogHelper {

    private final static String TAG = RoomH5DialogHelper.class.getSimpleName();

    public static InKeH5Dialog openH5Dialog(final Context context, final LiveModel live, final VideoPlayer mVideoPlayer, String url, final CommonH5Handler.OnJSLeaveRoomCalled onJSLeaveRoomCalled) {

        InKeH5Dialog ikDialog = null;


        // 房间内 H5 链接拼接 liveid 和 publisher id
        {
            // The separator is chosen after the atom params are added: "page?a=1" gets
            // "&liveid=L&publisher=P", while a URL without "?" gets "?liveid=...". live and
            // live.creator must be non-null here, outside the try.
            url = WebUrlCreator.buildAtomParamsUrl(url);
            url += url.contains("?") ? "&" : "?";

            url += "liveid=" + live.id;
            url += "&publisher=" + live.creator.id;
        }
        InKeH5DialogParams params = new InKeH5DialogParams();
        params.setUrl(url);
        params.setCanceledOnTouchOutside(false);
        params.setShowFullCloseBtn(true);

        InKeH5Service ikService = InKeService.getInstance().getInKeH5Service();

        try {
            // The handlers are registered before the dialog exists. A failure here or while
            // showing is only logged, and the method then returns null.
            CommonH5Handler.registerJsLeaveRoom(onJSLeaveRoomCalled);
            CommonH5Handler.registerJsNeedPay(context);
            ikDialog = ikService.showInKeH5Dialog(context, params, new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            if (mVideoPlayer != null) mVideoPlayer.setAudioMute(true);
                        }
                    }, new InKeH5Dialog.OnJSCloseCalled() {
                        @Override
                        public void onJsCloseCalled(InKeH5Dialog dialog) {
                            try {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                // Only a JS close unmutes; the close-button and back paths below
                                // leave the player muted.
                                if (mVideoPlayer != null) mVideoPlayer.setAudioMute(false);
                            } catch (Throwable e) {
                                Log.e(TAG, "", e);
                            }
                        }
                    }, new InKeH5Dialog.OnCloseBtnClickListener() {
                        @Override
                        public void onCloseBtnClick(InKeH5Dialog dialog) {
                            // With a null leave-room callback, this path just closes the dialog.
                            dialog.dismiss();
                            if (onJSLeaveRoomCalled != null) {
                                onJSLeaveRoomCalled.onJSLeaveRoomCalled();
                            }
                        }
                    }, new InKeH5Dialog.OnBackPressedListener() {
                        @Override
                        public void onBackPressed(InKeH5Dialog dialog) {
                            dialog.dismiss();
                            if (onJSLeaveRoomCalled != null) {
                                onJSLeaveRoomCalled.onJSLeaveRoomCalled();
                            }
                        }
                    }
            );
        } catch (Throwable e) {
            Log.e(TAG, "", e);
        }

        // Null when showing threw, so callers need to check before using it.
        return ikDialog;
    }

}
