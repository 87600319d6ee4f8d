/*
 * Shows the PK area picker as a BaseDialog that slides in from the bottom, holding a
 * SelectAreaView, with a SelectAreaPresenter loading areas and PK energy. onCreate builds both.
 * Each resume reloads areas and energy, onHide reloads only energy, and onRefresh reloads only
 * areas. onShow stops the view's timer, and onDestroy releases the presenter.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.model.PKSelectAreaModel;
import com.quavatro.cyvozo.business.room.roompk.presenter.SelectAreaPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.BaseDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.view.SelectAreaView;

public class SelectAreaDialogFragment extends BaseFragment {
    private final String tag = SelectAreaDialogFragment.class.getName();
    private SelectAreaPresenter presenter;
    private SelectAreaView view;

    public static SelectAreaDialogFragment newInstance() {
        return new SelectAreaDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so onCreateDialog can set it as the dialog's content.
        view = new SelectAreaView(getContext());
        presenter = new SelectAreaPresenter(view, new PKSelectAreaModel());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseDialog basewaitDialog = new BaseDialog(getContext(),new BaseDialog.TouchTypeListener() {
            @Override
            public void onTouchType(int action) {
                // Type 0 resumes all controller dialogs; type 1 pops the top fragment without
                // calling prepareRemove first.
                if(action == 0){
                    PkDialogController.getInstance().resumeAll();
                }else if(action == 1 ){
                    PkDialogController.getInstance().removeTopFragment(getActivity().getSupportFragmentManager());
                }
            }
        });
        basewaitDialog.setContentView(view);
        onDialogCreated(basewaitDialog);
        return basewaitDialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both loads run on every resume, while onRefresh and onHide each rerun only one of them.
        presenter.loadSelectArea();
        presenter.loadPKEnergy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.releasePresenter(presenter);
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        setBottomAnimation(dialog);
    }

    @Deprecated
    @Override
    public void onShow() {
        super.onShow();
        // Although marked deprecated, it still stops the view's timer whenever onShow is called.
        view.stopTimer();
    }

    @Override
    public void onHide() {
        super.onHide();
        // The reload is skipped while no presenter exists.
        if (null != presenter)
            presenter.loadPKEnergy();
    }

    private void setBottomAnimation(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            // setWindowAnimations applies the same style that the other PK dialogs set through
            // window attributes.
            window.setWindowAnimations(R.style.bottom_in_out);
        }
    }

    @Override
    public void onRefresh() {
        if (null != presenter)
            presenter.loadSelectArea();
    }
}
