/*
 * Shows the friends who can be invited to a PK in a chosen area, in a BaseDialog that holds an
 * InvitingFriendsView driven by an InvitingFriendPresenter. onCreate reads the area from the
 * arguments and builds the view and presenter before onCreateDialog sets the view as content. The
 * presenter reloads the list on every resume and on onRefresh. showReject passes a rejection on to
 * the view, and onDestroy releases the presenter.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.quavatro.cyvozo.business.room.roompk.entity.InvitingRejectEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.model.InvitingModel;
import com.quavatro.cyvozo.business.room.roompk.presenter.InvitingFriendPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.BaseDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.view.InvitingFriendsView;

public class InvitingFriendsDialogFragment extends BaseFragment {
    private static final String tag = InvitingFriendsDialogFragment.class.getName();
    private InvitingFriendPresenter presenter;
    private InvitingFriendsView view;
    SelectAreaEntity.AreaBean area;

    public static InvitingFriendsDialogFragment newInstance(SelectAreaEntity.AreaBean area) {
        Bundle args = new Bundle();
        args.putSerializable("key_area_bean", area);
        InvitingFriendsDialogFragment fragment = new InvitingFriendsDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the Bundle from newInstance; the area, null included, goes straight into the view.
        area = (SelectAreaEntity.AreaBean) getArguments().get("key_area_bean");
        view = new InvitingFriendsView(getContext(), area);
        presenter = new InvitingFriendPresenter(view, new InvitingModel());
        view.setPresenter(presenter);
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseDialog basewaitDialog = new BaseDialog(getContext(), new BaseDialog.TouchTypeListener() {
            @Override
            public void onTouchType(int action) {
                // Type 0 resumes all controller dialogs; type 1 prepares removal, then pops the
                // top fragment.
                if (action == 0) {
                    PkDialogController.getInstance().resumeAll();
                } else if (action == 1) {
                    prepareRemove();
                    PkDialogController.getInstance().removeTopFragment(getActivity().getSupportFragmentManager());
                }
            }
        });
        basewaitDialog.setContentView(view);
        onDialogCreated(basewaitDialog);
        return basewaitDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the list again each time the fragment returns to the foreground.
        presenter.loadInvitingFriends();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.releasePresenter(presenter);
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
    }

    /**
     * Needs onCreate to have run, since the view is created there.
     */
    public void showReject(InvitingRejectEntity entity) {
        this.view.showReject(entity);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onRefresh() {
        presenter.loadInvitingFriends();
    }
}
