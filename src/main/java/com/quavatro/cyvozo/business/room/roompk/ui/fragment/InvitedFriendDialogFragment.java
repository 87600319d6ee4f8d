/*
 * Shows a card that slides in from the bottom for a friend who sent a PK invite, built from an
 * InvitedFriendView and an InvitedFriendPresenter. newInstance stores the user bean in the
 * arguments. onCreate reads it and builds the view and presenter, and onCreateDialog wraps that
 * view in a BaseDialog whose touch type 1 pops the top fragment. setUser swaps the user on the
 * same card and keeps the arguments in step.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.model.InvitingResponseModel;
import com.quavatro.cyvozo.business.room.roompk.presenter.InvitedFriendPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.BaseDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.view.InvitedFriendView;

public class InvitedFriendDialogFragment extends BaseFragment {
    private static final String tag = InvitedFriendDialogFragment.class.getName();
    private InvitedFriendPresenter presenter;
    private InvitedFriendView view;
    /**
     * Current inviting user, set in onCreate and replaced by setUser.
     */
    InvitedFriendsEntity.UBean user;

    public static InvitedFriendDialogFragment newInstance(InvitedFriendsEntity.UBean userBean) {
        Bundle args = new Bundle();
        args.putSerializable("key_invited_friend", userBean);
        InvitedFriendDialogFragment fragment = new InvitedFriendDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = (InvitedFriendsEntity.UBean) getArguments().get("key_invited_friend");
        // The view is built in onCreate so it exists before onCreateDialog sets it as content. Its
        // data is set here, and again by setUser for a later invite.
        view = new InvitedFriendView(getContext());
        view.setInvitedFriendsData(user);
        presenter = new InvitedFriendPresenter(view, new InvitingResponseModel());
        view.setPresenter(presenter);
    }

    /** A later invite, shown on this card: the card and its buttons take the new user. */
    void setUser(InvitedFriendsEntity.UBean userBean) {
        // Storing the user in the arguments as well means a later onCreate reads the newest user.
        // This must run after onCreate, since the view is created there.
        getArguments().putSerializable("key_invited_friend", userBean);
        user = userBean;
        view.setInvitedFriendsData(userBean);
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseDialog baseDialog = new BaseDialog(getContext(), new BaseDialog.TouchTypeListener() {
            @Override
            public void onTouchType(int action) {
                // Only type 1 is handled here: type 0 does not call resumeAll, and removal is not
                // preceded by prepareRemove.
                if (action == 1) {
                    PkDialogController.getInstance().removeTopFragment(getActivity().getSupportFragmentManager());
                }
            }
        });
        // The content is the same view instance built in onCreate, so setUser changes what the
        // open dialog shows.
        baseDialog.setContentView(view);
        onDialogCreated(baseDialog);
        return baseDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        setBottomAnimation(dialog);
    }

    private void setBottomAnimation(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Sets the bottom_in_out style through the window's layout attributes;
            // SelectAreaDialogFragment applies the same style with setWindowAnimations.
            wlp.windowAnimations = R.style.bottom_in_out;
            window.setAttributes(wlp);
        }
    }
}
