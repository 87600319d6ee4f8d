/*
 * Shows a selected PK area's web page in a dialog from the H5 service and binds an AreaView and an
 * AreaPresenter to that dialog. newInstance stores the area bean in the arguments, and onCreate
 * reads it back. onCreateDialog builds the dialog, routes its touch types to PkDialogController,
 * and creates the view and presenter. onResume and onRefresh push the area into the view, and
 * onDestroy hands the presenter to the base class for release.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.model.PKMatchingModel;
import com.quavatro.cyvozo.business.room.roompk.presenter.AreaPresenter;
import com.quavatro.cyvozo.business.room.roompk.ui.view.AreaView;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;

public class AreaDialogFragment extends BaseFragment {
    private final String tag = AreaDialogFragment.class.getName();
    private AreaView areaView;
    private AreaPresenter presenter;
    /**
     * Area read from the arguments in onCreate; it is null if newInstance was given null, which
     * onCreateDialog allows for.
     */
    SelectAreaEntity.AreaBean area;

    public static AreaDialogFragment newInstance(SelectAreaEntity.AreaBean areaBean) {
        Bundle args = new Bundle();
        args.putSerializable("key_area_bean", areaBean);
        AreaDialogFragment fragment = new AreaDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the Bundle set by newInstance; a fragment built any other way has no arguments
        // here.
        area = (SelectAreaEntity.AreaBean) getArguments().get("key_area_bean");
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        InKeH5DialogParams inKeH5DialogParams = new InKeH5DialogParams();
        // Without an area, or with an area that has no H5 URL, the params keep whatever URL they
        // start with.
        if (null != area && null != area.getH5_url()) {
            inKeH5DialogParams.setUrl(area.getH5_url());
        }
        InKeH5Service inKeH5Service = InKeService.getInstance().getInKeH5Service();
        inKeH5DialogParams.setShowTitleBar(true);
        // Unlike H5DialogFragment, this call also passes the dialog_pk_area_web layout id.
        InKeH5Dialog inKeH5Dialog = inKeH5Service.showInKeH5Dialog(getContext(), inKeH5DialogParams, R.style.pk_h5_dialog, R.layout.dialog_pk_area_web);

        inKeH5Dialog.setIKDialogOnTouchType(new InKeH5Dialog.IKDialogOnTouchType() {
            @Override
            public void onTouchType(int action) {
                // Touch type 0 resumes every dialog the controller tracks. Type 1 first lets the
                // base class prepare removal, then pops the top fragment off the activity's
                // fragment manager. Other values do nothing.
                if (action == 0) {
                    PkDialogController.getInstance().resumeAll();
                } else if (action == 1) {
                    prepareRemove();
                    PkDialogController.getInstance().removeTopFragment(getActivity().getSupportFragmentManager());
                }
            }
        });
        // The view and presenter exist only once this method has run, so onResume and onRefresh
        // rely on the dialog having been created first.
        areaView = new AreaView(getContext(), inKeH5Dialog);
        presenter = new AreaPresenter(areaView, new PKMatchingModel());
        areaView.setPresenter(presenter);
        onDialogCreated(inKeH5Dialog);
        return inKeH5Dialog;
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The window spans the full width and gets a fixed height from 480 dp via
            // DensityUtils, whatever the actual screen height. getDialog is null before a dialog
            // exists, hence the check.
            int screenHeight = DensityUtils.dp2px(ResourceUtils.getAppContext(), 480.0f);
            d.getWindow().setLayout(width, screenHeight);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the area is pushed into the view again each time the fragment
        // returns to the foreground.
        areaView.setArea(area);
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
        areaView.setArea(area);
    }
}
