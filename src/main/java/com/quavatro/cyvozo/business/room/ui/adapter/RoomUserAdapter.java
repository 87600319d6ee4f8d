/*
 * Shows room users as a row of small portraits and opens a user-info dialog when one is clicked.
 * Binding reads the users list by position: a null slot or an id below 1 hides its portrait and
 * drops its click handler, and any other user gets a loaded portrait and a click routed to the
 * adapter's own onClick. onClick reads the UserModel from the clicked view's tag, picks the dialog
 * class by isMyRoom, shows it and posts event 3036 with the dialog. Holder creation and binding
 * are wrapped in TraceCompat sections.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

import org.aspectj.lang.JoinPoint;
import android.app.Activity;
import android.support.v4.os.TraceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.audio.club.DialogUtils;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.MyRoomUserInfoDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoBaseDialog;
import com.quavatro.cyvozo.business.room.ui.dialog.roomuserinfo.RoomUserInfoDialog;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.EventDispatcher;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;

import java.util.ArrayList;

public class RoomUserAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    protected Activity activity;
    protected LiveModel liveModel;
    private ArrayList<UserModel> users;
    protected boolean isMyRoom;
    /**
     * onClick does nothing while this is false or while activity is null.
     */
    private boolean canShowInfo;
    protected RoomUserInfoBaseDialog.PrivateChatListener dialogCallback;

    class RoomUserViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public SimpleDraweeView portraitView;

        RoomUserViewHolder(View v) {
            super(v);
            itemView = v;
            portraitView = (SimpleDraweeView) v.findViewById(R.id.user_portrait);
        }
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public long getItemId(int position) {

        UserModel user = users.get(position);
        // Uses the user's id as item id, or 0 for a null slot.
        return user == null ? 0 : user.id;
    }

    public void bindViewHolder(RoomUserViewHolder holder, int position) {
        TraceCompat.beginSection("RoomUserAdapter.onBind");
        try {
            UserModel userModle = users.get(position);
            if (userModle == null || userModle.id < 1) {
                // INVISIBLE keeps the slot's space so the row layout does not shift, and the tag
                // is still updated so the view never holds a stale user.
                holder.portraitView.setVisibility(View.INVISIBLE);
                holder.itemView.setTag(userModle);
                holder.itemView.setOnClickListener(null);
                return;
            }

            holder.portraitView.setVisibility(View.VISIBLE);
            // Loaded at 33x33 dp with default_head_small as the placeholder.
            PortraitLoader.loadPicWithDpSize(userModle.getPortrait(), holder.portraitView, R.drawable.default_head_small, 33, 33);
            holder.itemView.setTag(userModle);
            // One listener, the adapter itself, serves all rows, and the user is recovered from
            // the view's tag.
            holder.itemView.setOnClickListener(this);

        } finally {
            // Ending in finally keeps begin and end paired on the early return or an exception.
            TraceCompat.endSection();
        }
    }

    public RoomUserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        TraceCompat.beginSection("RooUserAdapter.onCreateViewHolder");
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_user_item_normal, parent, false);

            return new RoomUserViewHolder(v);

        } finally {
            TraceCompat.endSection();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindViewHolder((RoomUserViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createUserViewHolder(viewGroup, i);
    }

    @Override
    public void onClick(View v) {
        UserModel userModel = (UserModel) v.getTag();
        if (!canShowInfo || activity == null)
            return;

        // Falls back to "" without a live model; the value goes to bindUser as the link argument.
        String link = "";
        if (liveModel != null)
            link = liveModel.live_type;

        RoomUserInfoBaseDialog dialog;
        if (isMyRoom) {
            dialog = new MyRoomUserInfoDialog(activity);
            dialog.bindUser(userModel, true, null, link);
            dialog.setPrivateChatListener(dialogCallback);
        } else {
            dialog = new RoomUserInfoDialog(activity);
            dialog.bindUser(userModel, true, null, link);
            dialog.setPrivateChatListener(dialogCallback);
        }

        DialogUtils.showDialogSafely(dialog);

        // Posted after the dialog is shown, with the dialog itself as the payload.
        EventDispatcher.getInstance().postMessage(3036, 0, 0, dialog);
    }

    /**
     * The click body as the visitor aspect's closure replays it.
     */
    static final void onClickAdvice(RoomUserAdapter target, View v, JoinPoint joinPoint) {
        // Forwards the same view to target.onClick, so all of onClick's checks still apply;
        // joinPoint is not read.
        target.onClick(v);
    }
}
