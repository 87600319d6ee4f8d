/*
 * Wires a RankingView to a RankingPresenter in onCreate, and onCreateDialog places that view in a
 * BaseDialog whose touch reports either resume every stacked dialog or pop this one. The presenter
 * reloads the ranking on each resume or refresh and drops its subscriptions on destroy.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.quavatro.cyvozo.business.room.roompk.model.RankingModel;
import com.quavatro.cyvozo.business.room.roompk.presenter.RankingPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.BaseDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.view.RankingView;

/**
 * Bottom dialog with the PK ranking list; the back button of the view pops it off the stack.
 */
public class RankingDialogFragment extends BaseFragment {
    private RankingView view;
    private RankingPresenter presenter;

    public static RankingDialogFragment newInstance() {
        return new RankingDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate because onCreateDialog, which runs later, sets this view as the
        // dialog's content.
        view = new RankingView(getContext());
        presenter = new RankingPresenter(view, new RankingModel());
        view.setPresenter(presenter);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseDialog baseDialog = new BaseDialog(getContext(), new BaseDialog.TouchTypeListener() {
            @Override
            public void onTouchType(int action) {
                if (action == 0) {
                    PkDialogController.getInstance().resumeAll();
                } else if (action == 1) {
                    // Marked as removing before the pop, so any resume that happens meanwhile does
                    // not show this dialog again.
                    prepareRemove();
                    PkDialogController.getInstance().removeTopFragment(getActivity().getSupportFragmentManager());
                }
            }
        });
        baseDialog.setContentView(view);
        // Turns cancel-on-outside-touch back on, overriding the false set in BaseDialog's
        // constructor.
        onDialogCreated(baseDialog);
        return baseDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.loadRankingByDate("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePresenter(presenter);
    }

    @Override
    public void onRefresh() {
        // Makes the same load as onResume, so this fragment shows fresh data when it comes back as
        // the top one.
        presenter.loadRankingByDate("");
    }
}
