/*
 * Area step of the PK dialog flow, shown inside an InKeH5Dialog. The constructor replaces the
 * dialog's title bar with a PK title bar holding a back button, the area name and three lightning
 * icons. It also wires the back and start-PK buttons to listeners that read this view's
 * package-private fields. setArea and setPresenter must be called before the buttons are used. As
 * a PkStatusView it receives onStatusChanged, which redraws the icons, and its other callbacks
 * reach into the hosting CreateRoomActivity.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.contract.PkListContract;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.presenter.AreaPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePkStart;

public class AreaView extends FrameLayout implements PkListContract.PkStatusView {

    /**
     * Null until setArea; start clicks are ignored while it is null, and setPk needs it set.
     */
    SelectAreaEntity.AreaBean areaBean;
    private TextView titleView;
    private ImageView lightning1;
    private ImageView lightning2;
    private ImageView lightning3;
    private TextView startPkButton;
    /**
     * Filled in the reverse of the icon names, so index 0 holds the third icon.
     */
    private ImageView[] lightningViews = new ImageView[3];
    private Dialog dialog;
    /**
     * Must be a FragmentActivity for the back button and onStatusRefresh, and a CreateRoomActivity
     * for the other status callbacks.
     */
    Context context;
    AreaPresenter presenter;

    public AreaView(@NonNull Context context, Dialog dialog) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        // With a null dialog nothing is bound, which leaves titleView, the icons and the start
        // button null.
        initTitleBar();
    }

    private void initTitleBar() {
        if (dialog != null) {
            // Any Dialog that is not an InKeH5Dialog makes this cast throw.
            InKeH5Dialog h5Dialog = (InKeH5Dialog) dialog;
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_title_bar, null);
            h5Dialog.getDialog_webview_container().setBackgroundResource(R.drawable.pk_h5_bg);
            RelativeLayout title_bar_view = h5Dialog.getTitlebar();
            // Clears the dialog's own title bar contents so that only the PK bar remains.
            title_bar_view.removeAllViews();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            title_bar_view.addView(view, layoutParams);
            title_bar_view.setBackgroundResource(R.drawable.pk_bg_title);
            ImageView mBackBtn = (ImageView) title_bar_view.findViewById(R.id.iv_pk_back);
            mBackBtn.setOnClickListener(new AreaView$1(this));

            titleView = (TextView) title_bar_view.findViewById(R.id.iv_pk_title);
            lightning1 = (ImageView) title_bar_view.findViewById(R.id.iv_lighting1);
            lightning2 = (ImageView) title_bar_view.findViewById(R.id.iv_lighting2);
            lightning3 = (ImageView) title_bar_view.findViewById(R.id.iv_lighting3);
            lightningViews[0] = lightning3;
            lightningViews[1] = lightning2;
            lightningViews[2] = lightning1;
            // Looked up in the whole dialog rather than in the title bar.
            startPkButton = (TextView) h5Dialog.findViewById(R.id.tv_start_pk);
            startPkButton.setOnClickListener(new AreaView$2(this));
        }
    }

    /**
     * A null area is ignored and the previous one is kept.
     */
    public void setArea(SelectAreaEntity.AreaBean areaBean) {
        if (areaBean != null) {
            this.areaBean = areaBean;
            if (areaBean != null) {
                titleView.setText(areaBean.getName());
            }
        }
    }

    /**
     * Starts an energy load with 0 right away, so the presenter must not be null.
     */
    public void setPresenter(AreaPresenter presenter) {
        this.presenter = presenter;
        this.presenter.loadEnergy(0);
    }


    @Override
    public void onStatusRefresh() {
        // Restores the bottom PK button of the current create-room fragment and closes every
        // queued PK dialog.
        CreateRoomFragment createFragment = ((CreateRoomActivity) context).getCurrentFragment();
        createFragment.updateBottomButton(0, R.drawable.pk_bottom_btn, true);
        FragmentManager fragmentActManager = ((FragmentActivity) context).getSupportFragmentManager();
        PkDialogController.getInstance().removeAllFragments(fragmentActManager);
    }

    @Override
    public void onPkToggled(boolean isMatching) {
        CreateRoomFragment createFragment = ((CreateRoomActivity) context).getCurrentFragment();
        // Forwards the matching flag to the status view of the current create-room fragment.
        createFragment.pkStatusView.setMatching(isMatching);
    }

    @Override
    public void setPk() {
        TrackLivePkStart event = new TrackLivePkStart();
        // This liveModel comes from the PkDialogController in the manager package, which is a
        // different class from the ui.fragment controller used elsewhere here.
        LiveModel liveModel = com.quavatro.cyvozo.business.room.roompk.manager.PkDialogController.liveModel;
        // Tracking is skipped when there is no live model, but loadArea below still runs.
        if(liveModel != null) {
            event.live_id = liveModel.id;
            // The area id is sent as a string; for example, id 7 gives "7".
            event.pk_area = "" + areaBean.getId();
            Trackers.sendTrackData(event);
        }
        presenter.loadArea(areaBean.getId());
    }

    @Override
    public void onStatusChanged(int energy) {
        // All three icons are cleared first, so a drop from 3 to 1 leaves only index 0, the third
        // icon, full. Values from 0 to 3 are covered; a larger one runs past the array.
        int i = 0;
        for (; i < lightningViews.length; i++) {
            lightningViews[i].setBackgroundResource(R.drawable.lightning_empty);
        }
        for (i = 0; i < energy; i++) {
            lightningViews[i].setBackgroundResource(R.drawable.lightning_full);
        }
    }
}
