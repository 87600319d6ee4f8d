/*
 * Shows a matching-in-progress dialog that slides in from the bottom, holding a MatchingView
 * driven by a MatchingPresenter with a CancelMatchingModel. onCreate builds the view and
 * presenter, onCreateDialog wraps the view in a BaseDialog, and onDestroy releases the presenter.
 * newInstance sets no arguments.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.roompk.model.CancelMatchingModel;
import com.quavatro.cyvozo.business.room.roompk.presenter.MatchingPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.dialog.BaseDialog;
import com.quavatro.cyvozo.business.room.roompk.ui.view.MatchingView;

public class MatchingDialogFragment extends BaseFragment {
    private final String tag = MatchingDialogFragment.class.getName();
    private MatchingPresenter presenter;
    private MatchingView view;

    public static MatchingDialogFragment newInstance() {
        return new MatchingDialogFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = new MatchingView(getContext());
        presenter = new MatchingPresenter(view, new CancelMatchingModel());
        view.setPresenter(presenter);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseDialog basewaitDialog = new BaseDialog(getContext(),new BaseDialog.TouchTypeListener() {
            @Override
            public void onTouchType(int action) {
                // Both touch types 0 and 1 call resumeAll; no touch type removes this fragment
                // through the controller.
                if(action == 0){
                    PkDialogController.getInstance().resumeAll();
                }else if(action == 1 ){
                    PkDialogController.getInstance().resumeAll();
                }
            }
        });
        // The view comes from onCreate, which the fragment lifecycle runs before onCreateDialog.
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
    private void setBottomAnimation(Dialog dialog) {
        if (dialog != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            // Sets bottom_in_out as the window animation through the layout attributes; a null
            // dialog is skipped.
            wlp.windowAnimations = R.style.bottom_in_out;
            window.setAttributes(wlp);
        }
    }
}
