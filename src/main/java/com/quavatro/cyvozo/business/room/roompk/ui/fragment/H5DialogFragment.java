/*
 * Shows a web page from an H5Entity in a dialog from the H5 service and replaces that dialog's
 * title bar with the PK title bar. newInstance stores the entity in the arguments, and onCreate
 * reads it back. onCreateDialog builds the dialog and routes touch types to PkDialogController.
 * onDialogCreated then inflates the custom title bar, sets the backgrounds and the entity's title,
 * and attaches the back-button listener. That listener's click pops the top fragment through the
 * visitor aspect.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.roompk.entity.H5Entity;
import com.quavatro.cyvozo.h5container.api.InKeH5DialogParams;
import com.quavatro.cyvozo.h5container.api.InKeH5Service;
import com.quavatro.cyvozo.h5container.api.InKeService;
import com.quavatro.cyvozo.h5container.ui.InKeH5Dialog;

public class H5DialogFragment extends BaseFragment {
    private final String tag = H5DialogFragment.class.getName();
    private H5Entity entity;

    public static H5DialogFragment newInstance(H5Entity h5Entity) {
        Bundle args = new Bundle();
        args.putSerializable("key_h5_entity", h5Entity);
        H5DialogFragment fragment = new H5DialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the Bundle from newInstance; if newInstance was given null, entity stays null and
        // both the URL and the title are skipped.
        entity = (H5Entity) getArguments().get("key_h5_entity");
    }

    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final InKeH5DialogParams inKeH5DialogParams = new InKeH5DialogParams();
        if (null != entity) {
            inKeH5DialogParams.setUrl(entity.getUrl());
        }
        InKeH5Service inKeH5Service = InKeService.getInstance().getInKeH5Service();
        inKeH5DialogParams.setShowTitleBar(true);
        // Called without a layout id, unlike AreaDialogFragment.
        InKeH5Dialog inKeH5Dialog = inKeH5Service.showInKeH5Dialog(getContext(), inKeH5DialogParams, R.style.pk_h5_dialog);
        inKeH5Dialog.setIKDialogOnTouchType(new InKeH5Dialog.IKDialogOnTouchType() {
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

        // Applies the title-bar and background setup to the new dialog before it is returned.
        onDialogCreated(inKeH5Dialog);
        return inKeH5Dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Full width and a fixed 480 dp height, the same as AreaDialogFragment.
            int screenHeight = DensityUtils.dp2px(ResourceUtils.getAppContext(), 480.0f);
            d.getWindow().setLayout(width, screenHeight);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        // The cast holds because onCreateDialog passes in the H5 dialog it built.
        InKeH5Dialog inKeH5Dialog = (InKeH5Dialog) dialog;
        View title_bar = LayoutInflater.from(getContext()).inflate(R.layout.layout_pk_title_bar, null);
        // INVISIBLE hides the energy area but keeps the space it takes up in the layout.
        title_bar.findViewById(R.id.energy_contain).setVisibility(View.INVISIBLE);
        inKeH5Dialog.getDialog_webview_container().setBackgroundResource(R.drawable.pk_h5_bg);
        RelativeLayout view = inKeH5Dialog.getTitlebar();
        // Existing children of the title bar are cleared so only the PK title bar remains; it is
        // added filling the bar and aligned to the top.
        view.removeAllViews();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        view.addView(title_bar, params);
        view.setBackgroundResource(R.drawable.pk_bg_title);
        ImageView iv_pk_back = (ImageView) view.findViewById(R.id.iv_pk_back);
        // Clicks on the back button go through H5DialogFragment$2 and the visitor aspect, not
        // through a direct dismiss.
        iv_pk_back.setOnClickListener(new H5DialogFragment$2(this));
        TextView iv_pk_title = (TextView) view.findViewById(R.id.iv_pk_title);
        // With no entity, the title text is left as inflated.
        if (null != entity) {
            iv_pk_title.setText(entity.getTitle());
        }
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

}
