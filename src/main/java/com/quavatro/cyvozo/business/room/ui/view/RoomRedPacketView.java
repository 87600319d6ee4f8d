/*
 * Shows an unopened red packet: the sender's portrait and name, with open and close buttons.
 * Tapping open runs two requests in sequence, openRedPacket and then, if that returns data,
 * gainRedPacket. Only the final model, or null on failure, is handed to the dialog's
 * showOpenedPacket. The opening flag blocks repeated taps while the requests are running. The
 * progress bar shown on the tap is hidden only when a dialog is there to be notified.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketGainModel;
import com.quavatro.cyvozo.business.room.model.live.manager.LiveNetManager;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomRedPacketDialog;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;

public class RoomRedPacketView extends CustomBaseViewRelative implements View.OnClickListener {
    private SimpleDraweeView portrait;
    private TextView nameText;
    private ImageView openButton;
    private ImageView closeButton;
    private ProgressBar progressBar;

    private RoomRedPacketDialog dialog;

    /**
     * Kept so that the asynchronous callbacks can pass the sender on to the dialog.
     */
    private UserModel sender = null;
    private int packetId = 0;

    public RoomRedPacketView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.dialog_room_redpacket;
    }

    @Override
    protected void initViews2() {
        portrait = (SimpleDraweeView) findViewById(R.id.user_portrait);
        nameText = (TextView) findViewById(R.id.tv_username);
        openButton = (ImageView) findViewById(R.id.img_open);
        openButton.setOnClickListener(this);

        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_loading);
    }

    public void setData(UserModel fromUser, int packetId) {
        this.packetId = packetId;
        this.sender = fromUser;

        if (fromUser != null) {
            // bind portrait
            setPortrait(fromUser.getPortrait());

            // show owner nick
            showOwner(fromUser.nick, fromUser.id);
        }
    }

    /**
     * With no dialog set, nothing happens, and the progress bar shown on the tap stays visible.
     */
    private void notifyDialog(RedPacketGainModel openResultModel, UserModel fromUser, int packetId) {
        if (dialog != null) {
            progressBar.setVisibility(GONE);
            dialog.showOpenedPacket(openResultModel, fromUser, packetId);
        }
    }

    public void setRoomRedPacketDialog(RoomRedPacketDialog roomRedPacketDialog) {
        this.dialog = roomRedPacketDialog;
    }

    private void showOwner(String name, int user_id) {
        nameText.setText(CommonUtils.getNickOrDefault(name, user_id));
    }

    private void setPortrait(String url) {
        if (TextUtils.isEmpty(url)) {
            portrait.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838197"));
            portrait.setTag(null);
        } else {
            String imageUrlFromTag = (String) portrait.getTag();

            if (TextUtils.isEmpty(imageUrlFromTag) || !imageUrlFromTag.startsWith("file://")) {
                String imageurl = ImageUrlBuilder.buildSizedUrl(url, 200, 200);

                ImageLoader.loadImage(portrait, imageurl, ImageRequest.CacheChoice.DEFAULT);
            }
        }
    }

    /**
     * True from the open tap until gainRedPacket answers or either request fails.
     */
    private boolean opening = false;

    private HttpCallback<ObjectResponse<RedPacketGainModel>> openCallback = new HttpCallback<ObjectResponse<RedPacketGainModel>>() {
        @Override
        public void onSuccess(ObjectResponse<RedPacketGainModel> rsp) {
            RedPacketGainModel model = rsp.getData();

            // Null data from the open request is forwarded as null, and
            // RoomRedPacketOpenView.setData shows a null model as a failure with the default
            // message.
            if (model == null) {
                notifyDialog(model, sender, packetId);

                opening = false;
            } else {
                // Kept true, since the second request is still running.
                opening = true;

                // The open response's own data is not forwarded; only the result of gainRedPacket
                // reaches the dialog.
                LiveNetManager.gainRedPacket(detailCallback, packetId).subscribe();

            }
        }

        @Override
        public void onFail(int code, String msg) {
            opening = false;

            notifyDialog(null, sender, packetId);
        }
    };

    private HttpCallback<ObjectResponse<RedPacketGainModel>> detailCallback = new HttpCallback<ObjectResponse<RedPacketGainModel>>() {
        @Override
        public void onSuccess(ObjectResponse<RedPacketGainModel> rsp) {

            // Cleared before notifying the dialog, so the open button accepts taps again whatever
            // the result.
            opening = false;

            RedPacketGainModel model = rsp.getData();

            notifyDialog(model, sender, packetId);

        }

        @Override
        public void onFail(int code, String msg) {
            opening = false;

            notifyDialog(null, sender, packetId);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_open:
                // Ignores taps while a request sequence is running, so only one open request is in
                // flight per view.
                if (!opening) {
                    opening = true;
                    progressBar.setVisibility(VISIBLE);
                    LiveNetManager.openRedPacket(openCallback, packetId).subscribe();
                }
                break;

            case R.id.img_close:

                if (this.dialog != null) {
                    dialog.dismiss();
                }
                break;
            default:
                break;
        }
    }
}
