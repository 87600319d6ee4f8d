/*
 * View shown while PK matching runs, holding one cancel text whose listener calls the presenter.
 * exitMatching resets the room's bottom PK button and removes every PK dialog fragment. The
 * presenter must be set before cancel is tapped.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.presenter.MatchingPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.business.room.ui.activity.CreateRoomActivity;
import com.quavatro.cyvozo.business.room.ui.fragment.CreateRoomFragment;

public class MatchingView extends FrameLayout {
    private TextView cancelText;
    private Context context;

    MatchingPresenter presenter;

    public MatchingView(@NonNull Context context) {
        super(context);
        this.context = context;
        // Inflates into this FrameLayout so initViews can find tv_cancel_matching.
        LayoutInflater.from(context).inflate(R.layout.layout_matching, this, true);
        initViews();
    }

    private void initViews() {
        cancelText = (TextView) findViewById(R.id.tv_cancel_matching);

        cancelText.setOnClickListener(new MatchingView$1(this));
    }

    public void setPresenter(MatchingPresenter presenter) {
        this.presenter = presenter;
    }

    public void exitMatching() {
        // Requires the view's context to be a CreateRoomActivity whose room fragment is a
        // CreateRoomFragment; any other context fails the cast.
        CreateRoomFragment createRoomFragment = (CreateRoomFragment) ((CreateRoomActivity) context).getRoomFragment();

        // The bottom button is set back to pk_bottom_btn and the PK entry takes clicks again. After
        // that, every PK dialog fragment is removed, not just the top one.
        createRoomFragment.updateBottomButton(0, R.drawable.pk_bottom_btn, false);

        FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
        PkDialogController.getInstance().removeAllFragments(fm);
    }
}
