/*
 * Manages the landscape overlay of the room screen, which is inflated from a ViewStub on the first
 * drainPendingTasks call and then shown or hidden. EventBus registration runs from onCreate to
 * onDestroy, so gift package models posted in that span reach onEventMainThread. showWatermark
 * writes the creator's display id into a view that exists only after inflation.
 */
package com.quavatro.cyvozo.business.room.ui.activity.module;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvozo.gift.giftpackage.RoomGiftPackageModel;
import com.cyvozo.gift.giftpackage.RoomGiftPackageView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivity;
import com.quavatro.cyvozo.business.room.ui.activity.RoomActivityDelegate;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.event.TypeFlagEvent;

import de.greenrobot.event.EventBus;

public class LandscapeModule extends RoomActivityDelegate {

    private RoomGiftPackageView giftPackageView;
    private TextView watermarkView;
    private View rootView;
    /**
     * Becomes true once the stub has been inflated; a ViewStub can be inflated only once, so later
     * calls must reuse rootView.
     */
    private boolean inflated = false;

    public LandscapeModule(RoomActivity activity) {
        super(activity);
    }

    private void initViews(View view) {
        rootView = view;
        ImageView land_oriention_iv = (ImageView) view.findViewById(R.id.land_oriention_iv);
        // The orientation button only posts a TypeFlagEvent with flag 0; whoever handles that
        // event changes the orientation.
        land_oriention_iv.setOnClickListener(v -> EventBus.getDefault().post(new TypeFlagEvent(0)));

        ImageView land_close_iv = (ImageView) view.findViewById(R.id.land_close_iv);
        land_close_iv.setOnClickListener(v -> activity.liveFragment.exitRoom());

        watermarkView = (TextView) view.findViewById(R.id.land_live_watermark);

        giftPackageView = (RoomGiftPackageView) view.findViewById(R.id.layout_land_giftpackage);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RoomGiftPackageModel model) {
        // Models that arrive before the stub is inflated are dropped, not queued.
        if (giftPackageView != null) {
            giftPackageView.setData(model);
        }
    }

    /**
     * watermarkView is set only in initViews, so this expects drainPendingTasks to have inflated
     * the landscape part first.
     */
    public void showWatermark(LiveModel liveModel) {
        if (liveModel != null && liveModel.creator != null) {
            UserModel creator = liveModel.creator;
            String showName;
            // show_uid is used only when non-empty and different from the id as text; for example,
            // id 123 with show_uid "123" or "" falls back to String.valueOf(123).
            if (!TextUtils.isEmpty(creator.show_uid) && !creator.show_uid.equals("" + creator.id)) {
                showName = creator.show_uid;
            } else {
                showName = String.valueOf(creator.id);
            }
            if (!TextUtils.isEmpty(showName)) {
                // The formatted string is parsed as HTML, so markup in the format resource is
                // rendered as styled text.
                String nickName = String.format(ResourceUtils.getString(R.string.inke_id_format), showName);
                Spanned sp = Html.fromHtml(nickName);
                watermarkView.setText(sp);
                watermarkView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void drainPendingTasks() {
        if (!inflated) {
            ViewStub stub = (ViewStub) activity.findViewById(R.id.room_land_part_stub);
            // When the stub is not found, inflated stays false and a later call tries again.
            if (stub == null) {
                return;
            }

            inflated = true;

            View view = stub.inflate();
            initViews(view);
        }

        // rootView is non-null only after initViews, so before inflation nothing is shown.
        if (rootView != null) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLandscapePart() {
        if (rootView != null) {
            // INVISIBLE keeps the overlay's layout space, unlike GONE.
            rootView.setVisibility(View.INVISIBLE);
        }
    }
}
