/*
 * Shows the result of opening a red packet: either the gold received or an error message, plus the
 * sender's portrait and name and an embedded history list. setData chooses which part to show. On
 * success it simulates a tap on the history button, so onClick reveals RoomRedPacketHistoryView
 * and requests this packet's history. The close button dismisses the dialog set through
 * setRoomRedPacketDialog, and does nothing if none was set.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.redpacket.RedPacketGainModel;
import com.quavatro.cyvozo.business.room.ui.dialog.RoomRedPacketDialog;
import com.quavatro.cyvozo.common.helper.CommonUtils;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

public class RoomRedPacketOpenView extends CustomBaseViewLinear implements View.OnClickListener {
    private SimpleDraweeView portrait;
    private TextView errorText;

    private View receivedContainer;
    private TextView receivedGold;

    private View historyButton;
    private RoomRedPacketHistoryView historyView;
    private ImageView closeButton;

    private RoomRedPacketDialog dialog;

    private int packetId = 0;

    private TextView ownerName;

    public RoomRedPacketOpenView(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {

        return R.layout.dialog_room_redpacket_open;
    }

    @Override
    protected void initViews() {
        portrait = (SimpleDraweeView) findViewById(R.id.user_portrait);
        ownerName = (TextView) findViewById(R.id.tv_username);
        errorText = (TextView) findViewById(R.id.txt_error_tip);
        receivedContainer = findViewById(R.id.redpacket_received_container);
        receivedGold = (TextView) findViewById(R.id.txt_received);

        historyButton = findViewById(R.id.redpacket_history);
        historyButton.setOnClickListener(this);

        historyView = (RoomRedPacketHistoryView) findViewById(R.id.redpacket_history_container);
        // Prepares the history list's adapter and row storage here, before any history request
        // from onClick can deliver rows.
        historyView.setupAdapter();

        closeButton = (ImageView) findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);

        errorText.setVisibility(GONE);
        receivedContainer.setVisibility(VISIBLE);
    }

    public void setData(RedPacketGainModel openResultModel, UserModel fromUser, int packetId) {
        // Stored before performClick below, because onClick reads packetId to request the history.
        this.packetId = packetId;

        // dm_error 0 is the only success case; a null model or any other code goes to showFailure.
        if (openResultModel != null && openResultModel.dm_error == 0) {
            errorText.setVisibility(GONE);
            receivedContainer.setVisibility(VISIBLE);

            // show gold
            setGoldReceived(openResultModel.gold);

            // open the history list
            historyButton.performClick();
        } else {
            // show failure
            showFailure(openResultModel);
        }

        // The sender's portrait and name are bound whether opening succeeded or failed.
        if (fromUser != null) {
            // bind portrait
            setPortrait(fromUser.getPortrait());

            // show owner nick
            showOwner(fromUser.nick, fromUser.id);
        }
    }

    private void setGoldReceived(int gold) {
        receivedGold.setText(String.valueOf(gold));
    }

    /**
     * The message defaults to the "too slow" string when the model is null and otherwise uses the
     * server's error_msg. dm_error 500 switches it back to the "too slow" string. dm_error 782
     * also makes the history button visible, so the user can open the list by hand.
     */
    private void showFailure(BaseModel openResultModel) {
        String errmsg = ResourceUtils.getString(R.string.room_redpacket_too_slow);
        if (openResultModel != null) {
            errmsg = openResultModel.error_msg;
        }

        if (openResultModel != null && openResultModel.dm_error == 782) {
            historyButton.setVisibility(View.VISIBLE);
        }

        if (openResultModel != null && openResultModel.dm_error == 500) {
            errmsg = ResourceUtils.getString(R.string.room_redpacket_too_slow);
        }

        errorText.setVisibility(VISIBLE);
        receivedContainer.setVisibility(GONE);
        setErrMsg(errmsg);
    }

    private void setErrMsg(String errmsg) {
        errorText.setText(errmsg);
    }

    private void showOwner(String name, int user_id) {
        // The nick is passed together with the id to getNickOrDefault, and the result is inserted
        // into the owner format string.
        ownerName.setText(ResourceUtils.formatString(R.string.room_redpacket_owner, CommonUtils.getNickOrDefault(name, user_id)));
    }

    private void setPortrait(String url) {
        if (TextUtils.isEmpty(url)) {
            // With no URL, a bundled resource image is shown and the tag is cleared.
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

    public void setRoomRedPacketDialog(RoomRedPacketDialog roomRedPacketDialog) {
        this.dialog = roomRedPacketDialog;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.img_close:
                if (this.dialog != null) {
                    dialog.dismiss();
                }
                break;
            case R.id.redpacket_history:

                // The button is hidden as soon as the list appears, so it cannot start the same
                // request again.
                historyView.setVisibility(VISIBLE);
                historyButton.setVisibility(GONE);

                historyView.requestHistory(packetId);
                break;
            default:
                break;
        }
    }
}
