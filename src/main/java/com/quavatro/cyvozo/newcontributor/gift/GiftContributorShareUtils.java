/*
 * Keeps two static registries of GiftContributorSelfView callbacks, visibility listeners and state
 * providers, that every caller shares, and passes visibility or state changes to each non-null
 * entry in the order it was added. It also opens a contributor's home page and runs the
 * contributor share flow. That flow opens an all-channel dialog whose generate-picture item opens
 * a second dialog. The second dialog snapshots its own view into an image, which can then be
 * shared or saved to the gallery.
 */
package com.quavatro.cyvozo.newcontributor.gift;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareImage;
import com.quavatro.cyvozo.base.share.core.shareparam.ImageShareParam;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSharePic;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackSharePicSave;
import com.quavatro.cyvozo.newcontributor.normalcontributor.bean.ShareContributorBean;
import com.quavatro.cyvozo.newcontributor.widget.GiftContributorSelfView;
import com.quavatro.cyvozo.newcontributor.widget.share.ShareDialogHelper;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;
import com.quavatro.cyvozo.widget.shareitem.GeneratePicShareItem;
import com.quavatro.cyvozo.widget.shareitem.SavePicShareItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装GiftContributor分享功能
 */
public class GiftContributorShareUtils {
    /**
     * clearCallBacks may set this list to null, so every access checks for null and
     * addVisibleCallBack recreates the list when needed.
     */
    private static List<GiftContributorSelfView.HideChangeListener> visibleCallBacks = new ArrayList<GiftContributorSelfView.HideChangeListener>();

    private static List<GiftContributorSelfView.SwitchStateProvider> stateCallBacks = new ArrayList<>();

    /**
     * 添加控制改变的回调接口集合
     */
    public static void addVisibleCallBack(GiftContributorSelfView.HideChangeListener callBack) {
        // Rebuilds the list after clearCallBacks nulled it, so registration works again after a
        // clear; a null callback is ignored rather than stored.
        if (visibleCallBacks == null) {
            visibleCallBacks = new ArrayList<GiftContributorSelfView.HideChangeListener>();
        }
        if (callBack != null) {
            visibleCallBacks.add(callBack);
        }
    }

    /**
     * Same null handling as addVisibleCallBack; a provider added twice is stored twice and
     * receives every setState twice.
     */
    public static void addStateCallBack(GiftContributorSelfView.SwitchStateProvider callBack) {
        if (stateCallBacks == null) {
            stateCallBacks = new ArrayList<GiftContributorSelfView.SwitchStateProvider>();
        }
        if (callBack != null) {
            stateCallBacks.add(callBack);
        }
    }

    /**
     * 通知回调接口集合
     */
    public static void notifyVisibleChanged(boolean visible, int state) {
        // Returns early when the list was cleared to null or is empty; otherwise each stored
        // listener receives the same visible flag and state.
        if (visibleCallBacks == null || visibleCallBacks.size() == 0) {
            return;
        }
        for (GiftContributorSelfView.HideChangeListener u : visibleCallBacks) {
            if (u != null) {
                u.onHideChanged(visible, state);
            }
        }
    }

    /**
     * Pushes the given state into every registered provider, in the order they were added.
     */
    public static void notifyStateChanged(int state) {
        if (stateCallBacks == null || stateCallBacks.size() == 0) {
            return;
        }
        for (GiftContributorSelfView.SwitchStateProvider u : stateCallBacks) {
            if (u != null) {
                u.setState(state);
            }
        }
    }

    /**
     * 清空对象
     */
    public static void clearCallBacks() {
        // An empty list is left in place rather than set to null; a non-empty one is emptied and
        // dropped, and the add methods later build a fresh one.
        if (visibleCallBacks != null && visibleCallBacks.size() != 0) {
            visibleCallBacks.clear();
            visibleCallBacks = null;
        }
        if (stateCallBacks != null && stateCallBacks.size() != 0) {
            stateCallBacks.clear();
            stateCallBacks = null;
        }
    }


    /**
     * Removes only the first provider whose getState() equals state; returning right after the
     * removal stops the loop before its iterator sees the changed list, which would throw
     * ConcurrentModificationException.
     */
    public static void removeStateCallBack(int state) {
        if (stateCallBacks != null && stateCallBacks.size() != 0) {
            for (GiftContributorSelfView.SwitchStateProvider provider : stateCallBacks) {
                if (provider.getState() == state) {
                    stateCallBacks.remove(provider);
                    return;
                }
            }
        }
    }

    public static void openUserRoom(Context mContext, GiftContributorModel model) {
        // Does nothing without a model or user, or when hide is 1, so a hidden contributor's home
        // is never opened from here.
        if (null == model || model.user == null || model.hide == 1) {
            return;
        }
        // mContext must be an CyvoZoBaseActivity, or the cast throws.
        CyvoZoBaseActivity activity = (CyvoZoBaseActivity) mContext;
        DMGT.openOtherUserHome(activity, model.user.id, "room");
    }

    public static void showContributorShare(final Context context, GiftContributorListModel allData, UserModel createUserModel, String type, boolean isRoom) {
        // Nothing is shown when the list data, its my_board_info or the creator is missing;
        // context must be an Activity, because both dialogs are created through a cast.
        if (allData == null || allData.my_board_info == null || createUserModel == null) {
            return;
        }
        final ShareContributorBean shareContributorBean = new ShareContributorBean(type, createUserModel, allData, isRoom);
        final ShareDialogHelper giftContributorShareManager = ShareDialogHelper.createAllChannelShare((Activity) context, shareContributorBean);
        // The first dialog passes true here and the picture dialog passes false; both take the
        // board owner's user from my_board_info.
        giftContributorShareManager.shareContributor(true, type, createUserModel, allData.my_board_info.getUser());
        giftContributorShareManager.setOnItemClickListener(shareItem -> {
            if (shareItem instanceof GeneratePicShareItem) {
                final ShareDialogHelper secondGiftContributorShareManager;
                // The picture dialog reuses the URL the first dialog built, and that URL also
                // names the saved file.
                shareContributorBean.setShareUrl(giftContributorShareManager.getShareUrl());

                secondGiftContributorShareManager = ShareDialogHelper.createH5ChannelShare((Activity) context, shareContributorBean);
                secondGiftContributorShareManager.shareContributor(false, type, createUserModel, allData.my_board_info.getUser());
                final ImageShareParam shareParam = new ImageShareParam();
                // Shown once so its share view gets laid out; it is shown again after the image is
                // attached.
                secondGiftContributorShareManager.show();
                // Waits 1000 ms on the calling thread's looper to give the view time for layout
                // before it is captured.
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                View shareView = secondGiftContributorShareManager.getShareView();
                                // If the view still has zero width or height after the delay,
                                // nothing is captured, no save listener is set and the dialog
                                // keeps no image.
                                if (shareView != null && shareView.getHeight() > 0 && shareView.getWidth() > 0) {
                                    final Bitmap savePicBp = com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils.viewToBitmap(shareView);
                                    secondGiftContributorShareManager.setOnItemClickListener(picShareItem -> {
                                        if (picShareItem instanceof SavePicShareItem) {
                                            // The name is the MD5 of the share URL plus .png, so
                                            // saving the same URL again writes the same file under
                                            // DCIM/Camera.
                                            String fileName = Md5Utils.md5OfString(shareContributorBean.getShareUrl()) + ".png";
                                            String filePath = Environment.getExternalStorageDirectory() + File.separator
                                                    + Environment.DIRECTORY_DCIM + File.separator + "Camera"
                                                    + File.separator;
                                            File file = new File(filePath + fileName);
                                            com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils.saveBitmap(file, savePicBp);
                                            Uri uri = Uri.fromFile(file);
                                            // Asks the media scanner to index the new file so it
                                            // shows up in the gallery.
                                            context.sendBroadcast(new Intent(
                                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                                            ToastUtil.show(context.getResources().getString(R.string.share_sdk_save_pic));
                                            trackSharePicSave(createUserModel.id);

                                        }
                                    });
                                    // The same bitmap that the save item writes to disk is
                                    // attached as the image to share.
                                    shareParam.setImage(new ShareImage(savePicBp));
                                    secondGiftContributorShareManager.applyShareParam(shareParam);
                                    secondGiftContributorShareManager.show();
                                }
                            }
                        }, 1000);
                // Counted each time the generate-picture item is tapped, even when the delayed
                // capture later finds no laid-out view.
                trackSharePic(createUserModel.id);
            }
        });


        // The first dialog is shown only after its click listener is set.
        giftContributorShareManager.show();
    }

    /**
     * Both tracking helpers send the creator's id, as a string, in live_uid.
     */
    private static void trackSharePicSave(int id) {
        TrackSharePicSave trackSharePicSave = new TrackSharePicSave();
        trackSharePicSave.live_uid = String.valueOf(id);
        Trackers.sendTrackData(trackSharePicSave);
    }

    private static void trackSharePic(int id) {
        TrackSharePic trackSharePic = new TrackSharePic();
        trackSharePic.live_uid = String.valueOf(id);
        Trackers.sendTrackData(trackSharePic);
    }

}
