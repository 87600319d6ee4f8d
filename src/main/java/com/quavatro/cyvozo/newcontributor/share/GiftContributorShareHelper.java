/*
 * Keeps static listener registries for the contributor self view and drives the contributor
 * board's user-card and share flows. Views register StateListener and StateAccessor callbacks;
 * notifyVisible and notifyState pass a value to every registered entry, and clearCallBacks drops
 * them. openUserInfo chooses between a guide web page, the user home page and an in-room user card
 * dialog from guide and room state. shareContributor shows a full share panel whose
 * generate-picture item opens a second, smaller panel, snapshots its view after a delay and shares
 * or saves that bitmap.
 */
package com.quavatro.cyvozo.newcontributor.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import cn.xiaoneng.utils.MD5Util;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.shortvideo.manager.RecordResourceManager;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSharePic;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSharePicSave;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.normalcontributor.bean.ShareContributorBean;
import com.quavatro.cyvozo.newcontributor.widget.GiftContributorSelfView;
import com.quavatro.cyvozo.newcontributor.widget.share.ContributorShareController;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;
import com.quavatro.cyvozo.widget.share.GeneratePicShareItem;
import com.quavatro.cyvozo.widget.share.SavePicShareItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GiftContributorShareHelper {

    /**
     * Static lists live for the whole process; entries pile up until cleared, and adding the same
     * callback twice makes it fire twice.
     */
    private static List<GiftContributorSelfView.StateListener> visibleCallBacks = new ArrayList<GiftContributorSelfView.StateListener>();
    private static List<GiftContributorSelfView.StateAccessor> stateCallBacks = new ArrayList<GiftContributorSelfView.StateAccessor>();


    /**
     * The list is recreated here because clearCallBacks can leave it null.
     */
    public static void addVisibleCallBack(GiftContributorSelfView.StateListener callBack) {
        if (visibleCallBacks == null) {
            visibleCallBacks = new ArrayList<>();
        }
        if (callBack != null) {
            visibleCallBacks.add(callBack);
        }
    }
    // add
    public static void addStateCallBack(GiftContributorSelfView.StateAccessor callBack) {
        if (stateCallBacks == null) {
            stateCallBacks = new ArrayList<>();
        }
        if (callBack != null) {
            stateCallBacks.add(callBack);
        }
    }

    // notify visible
    public static void notifyVisible(boolean visible, int uid) {
        // Listeners are called in registration order on the caller's thread, with null entries
        // skipped.
        if (visibleCallBacks == null || visibleCallBacks.size() == 0) {
            return;
        }
        for (GiftContributorSelfView.StateListener stateCall : visibleCallBacks) {
            if (stateCall != null) {
                stateCall.onStateChanged(visible, uid);
            }

        }
    }

    // notify state
    public static void notifyState(int state) {
        // Each registered accessor gets the same state value, in registration order.
        if (stateCallBacks == null || stateCallBacks.size() == 0) {
            return;
        }
        for (GiftContributorSelfView.StateAccessor stateCall : stateCallBacks) {
            if (stateCall != null) {
                stateCall.setState(state);
            }
        }
    }

    public static void clearCallBacks() {
        // Only non-empty lists are set to null; an empty list stays as is, and the add methods
        // recreate any list that was nulled.
        if (visibleCallBacks != null && visibleCallBacks.size() != 0) {
            visibleCallBacks.clear();
            visibleCallBacks = null;
        }
        if (stateCallBacks != null && stateCallBacks.size() != 0) {
            stateCallBacks.clear();
            stateCallBacks = null;
        }
    }

    // remove one stateCallBack with the target key
    public static void removeStateCallBack(int key) {
        // Removes only the first accessor whose current getState() equals key; any later matches
        // stay registered.
        if (stateCallBacks == null || stateCallBacks.size() == 0) {
            return;
        }
        Iterator<GiftContributorSelfView.StateAccessor> iterator = stateCallBacks.iterator();
        while (iterator.hasNext()) {
            GiftContributorSelfView.StateAccessor stateCall = iterator.next();
            if (stateCall.getState() == key) {
                // Removing through the list rather than the iterator means the loop must stop at
                // once, or the next call to iterator.next() on the ArrayList would throw
                // ConcurrentModificationException.
                stateCallBacks.remove(stateCall);
                break;
            }
        }
    }

    /**
     * 跳转到个人用户资料卡
     */
    public static void openUserInfo(Context mContext, GiftContributorModel itemdata) {
        // 是匿名或贡献榜没有打开,点击不可以进去
        if (itemdata == null || itemdata.user == null || itemdata.hide ==1) {
            return;
        }

        // 判断是否是route点击
        if (RecordResourceManager.getInstance().isRankGuideEnabled()) {
            String uid = RecordResourceManager.getInstance().getRankGuideUid();
            if (!TextUtils.isEmpty(uid) && uid.equals(String.valueOf(itemdata.user.id))) {
                String url = RecordResourceManager.getInstance().getIncomeGuideUrl();
                if (!TextUtils.isEmpty(url)) {
                    WebKitParam param = new WebKitParam(url);
                    param.setFrom("feed");
                    InKeWebActivity.openLink(mContext, param);
                    return;
                }
            }
        }

        //当前是否在房间
        if (!RoomManager.ins().isInRoom) {
            // mContext must be an CyvoZoBaseActivity, or this cast throws ClassCastException.
            DMGT.openOtherUserHome((Context) (CyvoZoBaseActivity) mContext, itemdata.user.id);
            return;
        }
        //当前用户是否为房主
        boolean isRoomOwner = RoomManager.ins().currentLive != null && RoomManager.ins().currentLive.creator != null && RoomManager.ins().currentLive.creator.id == UserManager.getInstance().getUid();
        // True only when a current live and its creator exist and the creator id equals the
        // logged-in uid; viewers in a room who are not the owner get the same home page as users
        // outside a room.
        if (isRoomOwner) {
            // Here mContext must be an Activity, or the cast throws.
            MyRoomUserInfoDialog userCardDialog = new MyRoomUserInfoDialog((Activity) mContext);
            userCardDialog.setData2(itemdata.user, true, null, "");
            // The dialog is dispatched as the payload before its listener is set and it is shown.
            MessageDispatcher.getInstance().dispatch(3036, 0, 0, userCardDialog);
            userCardDialog.setPrivateChatListener(RoomManager.ins().privateChatListener);
            userCardDialog.show();
            return;
        }

        //跳转到个人卡片
        DMGT.openOtherUserHome((Context) (CyvoZoBaseActivity) mContext, itemdata.user.id);
    }

    public static void shareContributor(Context context, GiftContributorListModel data, UserModel creator,
                                        String tabName, boolean isDefaultOpenEncourage) {
        // Without the board info, or without a creator, no share panel appears at all.
        if (data == null || data.my_board_info == null || creator == null) {
            return;
        }
        ShareContributorBean bean = new ShareContributorBean(tabName, creator, data, isDefaultOpenEncourage);

        //show通用分享视图
        ContributorShareController shareController = ContributorShareController.createFullChannels((Activity) context, bean);
        shareController.share(true, tabName, creator, data.my_board_info.getUser());

        // The listener is set before show so that clicks on the first panel are handled; only the
        // generate-picture item does anything here.
        shareController.setOnItemClickListener(item -> {
            if (item instanceof GeneratePicShareItem) {
                // Copies the URL from the first panel into the shared bean, so the second panel
                // and the saved file name both use it.
                bean.setShareUrl(shareController.getShareUrl());
                ContributorShareController shareController2 = ContributorShareController.createMiniChannels((Activity) context, bean);
                shareController2.share(false, tabName, creator, data.my_board_info.getUser());
                // The image is attached only later, inside the delayed task, once the view has
                // been drawn.
                ImageShareParam param = new ImageShareParam();


                // Shown first so its view gets laid out; the snapshot is taken 1000 ms later.
                shareController2.show();

                // A Handler built with no arguments uses the calling thread's Looper, so this must
                // run on a thread that has one, such as the main thread.
                new Handler().postDelayed(() -> {
                    View shareView = shareController2.getShareView();
                    // If the view still has zero size after the delay, nothing more happens: no
                    // bitmap, no save handler and no image share.
                    if (shareView != null && shareView.getHeight() > 0 && shareView.getWidth() > 0) {
                        Bitmap bmp = BitmapUtils.viewToBitmap(shareView);
                        shareController2.setOnItemClickListener(item1 -> {
                            if (item1 instanceof SavePicShareItem) {
                                // The same share URL always maps to the same file name.
                                String name = MD5Util.encode(bean.getShareUrl()) + ".png";
                                // The path is the external storage root, then the DCIM directory,
                                // then Camera.
                                String fileBasePath =
                                        Environment.getExternalStorageDirectory() + File.separator + Environment
                                                .DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
                                File saveFile = new File(fileBasePath + name);
                                BitmapUtils.saveBitmap(saveFile, bmp);
                                Uri uri = Uri.fromFile(saveFile);
                                // Asks the media scanner to index the new file so that gallery
                                // apps can list it.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                Toast.makeText(
                                        context,
                                        R.string.share_sdk_save_pic,
                                        Toast.LENGTH_SHORT
                                ).show();
                                trackSharePicSave(creator.id);
                            }
                        });
                        // The one bitmap taken after the delay is used for both saving and
                        // sharing.
                        param.setImage(new ShareImage(bmp));

                        // The image parameter is applied, and then the second panel is shown
                        // again.
                        shareController2.shareWith(param);
                        shareController2.show();

                    }
                }, 1000);
                // Sent as soon as the item is clicked, before the delayed snapshot, so it is
                // counted even when no image is produced.
                trackSharePic(creator.id);
            }
        });

        // The first panel is shown only after its click listener is in place.
        shareController.show();

    }

    /**
     * The creator's numeric uid is sent as a decimal string in live_uid.
     */
    private static void trackSharePicSave(int uid) {
        TrackSharePicSave contribution = new TrackSharePicSave();
        contribution.live_uid = String.valueOf(uid);
        Trackers.sendTrackData(contribution);
    }

    private static void trackSharePic(int uid) {
        TrackSharePic contribution = new TrackSharePic();
        contribution.live_uid = String.valueOf(uid);
        Trackers.sendTrackData(contribution);
    }
}
