/*
 * Shows the creator's display ID as watermark text in the room, inflating its view from a ViewStub
 * on first use. showInkeId prefers the creator's show_uid when it is set and differs from the
 * numeric id, and otherwise uses the id. It formats the chosen value with R.string.inke_id_format
 * as HTML and makes the text visible. hideInkeId hides the view only if it was inflated.
 */
package com.quavatro.cyvozo.business.room.ui.fragment.controller;

import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.RoomConfig;
import com.quavatro.cyvozo.business.room.ui.fragment.RoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.helper.Contracts;

public class InkeIdModule extends BaseRoomModule {
    /**
     * Set once the stub has been inflated; showInkeId and hideInkeId both rely on it, because a
     * ViewStub leaves the view tree after inflate and cannot be found again.
     */
    private boolean inkeIdInflated = false;
    private View inkeIdView;
    private TextView inkeIdText;
    /**
     * Read once at construction from the app context and used only as top padding in immersive
     * mode.
     */
    private final int statusBarHeight;

    public InkeIdModule(@NonNull RoomFragment fragment) {
        super(fragment);
        this.statusBarHeight = StatusBarUtils.getStatusBarHeight(ResourceUtils.getAppContext());
    }

    private void ensureInkeIdView() {
        if (!inkeIdInflated) {
            ViewStub viewStub = (ViewStub) getRootView().findViewById(R.id.fragment_room_left_screen_inke_number_stub);
            // A missing stub leaves the flag false, so nothing is shown, and a later call will
            // look for the stub again.
            if (viewStub != null) {
                inkeIdInflated = true;
                inkeIdView = viewStub.inflate();
                inkeIdText = (TextView) inkeIdView.findViewById(R.id.live_scroll_watermark);
                if (RoomConfig.isImmersive()) {
                    // In immersive mode, pads the text down by the status bar height so it sits
                    // below the status bar.
                    inkeIdText.setPadding(0, statusBarHeight, 0, 0);
                }
            }
        }
    }

    public void showInkeId(LiveModel mLiveModel) {
        if (mLiveModel == null || mLiveModel.creator == null) {
            return;
        }

        UserModel creator = mLiveModel.creator;

        String showKeId;
        //优先使用自定义的inkeid
        if (!TextUtils.isEmpty(creator.show_uid) && !creator.show_uid.equals("" + creator.id)) {
            showKeId = creator.show_uid;
        } else {
            showKeId = "" + creator.id;
        }

        if (TextUtils.isEmpty(showKeId)) {
            return;
        }
        ensureInkeIdView();
        LiveModel model = getLiveModel();
        // Checks the fragment's current model, not the one passed in. Rooms in multi mode with the
        // new UI never show the ID, and neither does a failed inflation.
        if (model == null || model.isMultiWithNewUi() || !inkeIdInflated) {
            return;
        }
        inkeIdView.setVisibility(View.VISIBLE);
        String inKeNumber = ResourceUtils.getString(R.string.inke_id_format, showKeId);
        inkeIdText.setText(Html.fromHtml(inKeNumber));
        inkeIdText.setVisibility(View.VISIBLE);
    }

    public void hideInkeId() {
        if (inkeIdInflated) {
            Contracts.assertValid(inkeIdText != null);
            Contracts.assertValid(inkeIdText != null);
            inkeIdView.setVisibility(View.GONE);
            inkeIdText.setVisibility(View.GONE);
        }
    }

}
