/*
 * Lets the user pick one of their verification badges, shows related banners above the list, and
 * saves the choice. The constructor reads the source page and badge list from the view parameters
 * before onLoad, which decides between the empty view and the list. A tap marks one badge and
 * remembers its id, reason and url. Save asks VerifyPresenter to switch to that id. On success,
 * the cached user is updated only when the view was opened from "uc_edit", then a dialog closes
 * the hosting activity.
 */
package com.quavatro.cyvozo.business.user.portrait.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.main.home.model.entity.HomeBannerItemModel;
import com.quavatro.cyvozo.business.main.home.ui.view.HomeBannerView;
import com.quavatro.cyvozo.business.user.portrait.PortraitContract;
import com.quavatro.cyvozo.business.user.portrait.presenter.VerifyPresenter;
import com.quavatro.cyvozo.business.user.portrait.adapter.UserVerifySelectAdapter;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;

public class UserVerifyView extends CyvoZoBaseView implements PortraitContract.VerifyView {
    private RecyclerView recyclerView;
    private UserVerifySelectAdapter adapter;
    private ArrayList<UserModel.VerifyInfo> verifyList = new ArrayList<UserModel.VerifyInfo>();
    private Button saveButton;
    private LinearLayout emptyView;
    private LinearLayout bannerContainer;
    private VerifyPresenter presenter;
    private int selectedId;
    private String fromPage;
    private String selectedReason, selectedUrl;

    public UserVerifyView(Context context, ViewParam param) {
        super(context);
        // readParams must come first, because onLoad decides between the empty view and the list
        // from verifyList.
        readParams(param);
        onLoad();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        this.setContentView(R.layout.activity_select_verify);

        presenter = new VerifyPresenter(this);
        // The banner result goes to onBannersLoaded, which places the banner view at index 0 of
        // bannerContainer.
        presenter.loadBanners();

        bannerContainer = (LinearLayout) findViewById(R.id.ll_scroll_head);

        recyclerView = (RecyclerView) findViewById(R.id.verity_list);
        emptyView = (LinearLayout) findViewById(R.id.ll_empty);

        if (CollectionUtils.isEmpty(verifyList)) {
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            // The save button is only looked up when badges exist, so it stays null with an empty
            // list.
            saveButton = (Button) findViewById(R.id.btn_medal_save);
            // With zero or one badge there is nothing to switch to, so save is hidden.
            if (verifyList.size() <= 1) {
                saveButton.setVisibility(GONE);
            } else {
                saveButton.setVisibility(VISIBLE);
            }

            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    hasData();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
            adapter = new UserVerifySelectAdapter(getContext(), verifyList);
            adapter.setHasStableIds(true);

            adapter.setOnItemClickListener((int position) -> {
                selectVerify(position);
            });

            recyclerView.setAdapter(adapter);
        }
    }

    private void readParams(ViewParam param) {
        // Requires a non-null param with non-null extras.
        fromPage = param.extras.getString("from");
        // If "data" is missing, the initial empty list stays and the empty view is shown; null
        // entries are dropped.
        ArrayList<UserModel.VerifyInfo> array = (ArrayList<UserModel.VerifyInfo>) param.extras.getSerializable("data");
        if (array != null) {
            verifyList = new ArrayList<UserModel.VerifyInfo>();
            for (UserModel.VerifyInfo info : array) {
                if (info != null)
                    verifyList.add(info);
            }
        }
    }

    /**
     * Flags exactly the tapped badge and copies its id, reason and url, which hasData and
     * updateUserInfo later use.
     */
    private void selectVerify(int position) {
        for (int i = 0; i < verifyList.size(); i++) {
            UserModel.VerifyInfo info = verifyList.get(i);
            if (i == position) {
                info.is_selected = true;
                selectedId = info.id;
                selectedReason = info.reason;
                selectedUrl = info.url;
            } else {
                info.is_selected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBannersLoaded(ArrayList<HomeBannerItemModel> banners) {
        // With no banners, an existing banner view is released and removed. Otherwise the view at
        // index 0 is reused, or a new one is inserted at the top.
        if (CollectionUtils.isEmpty(banners)) {
            if (bannerContainer.getChildAt(0) instanceof HomeBannerView) {
                HomeBannerView tabBannerView = (HomeBannerView) bannerContainer.getChildAt(0);
                tabBannerView.release();
                bannerContainer.removeView(tabBannerView);
            }
        } else {
            HomeBannerView tabBannerView;
            if (bannerContainer.getChildAt(0) instanceof HomeBannerView) {
                tabBannerView = (HomeBannerView) bannerContainer.getChildAt(0);
            } else {
                tabBannerView = new HomeBannerView(getContext(), true);
                bannerContainer.addView(tabBannerView, 0);
            }
            tabBannerView.setTabBannerModels(banners);
        }
    }

    @Override
    public void onSwitchSucceeded() {
        // Only the "uc_edit" source gets the cached user updated locally; other sources just see
        // the dialog.
        if (TextUtils.equals(fromPage, "uc_edit")) {
            updateUserInfo();
        }
        //成功时弹出切换成功对话框，点击关闭界面
        DialogUtils.showOneButtonNoTitle(getContext(), "勋章切换成功", "知道了", new InkeDialogOneButton.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog d) {
                d.dismiss();
                closeView();
            }
        });
    }

    private void hasData() {
        // selectedId stays 0 until a badge is tapped, so pressing save before any tap sends
        // nothing.
        if (selectedId != 0) {
            presenter.switchVerify(selectedId);
        }
    }

    private void updateUserInfo() {
        UserModel userInfo = UserManager.getInstance().getCurrentUser();
        if (userInfo != null) {
            // Copies the selection into the cached user, and verify_list receives the list with
            // the updated is_selected flags.
            userInfo.rank_veri = selectedId;
            userInfo.veri_info = selectedReason;
            userInfo.verified_url = selectedUrl;
            userInfo.verify_list = verifyList;
            UserManager.getInstance().updateUser(userInfo);

            //推送修改用户信息消息
            MessageDispatcher.getInstance().postMessage(50103, 0, 0, null);
        }
    }

    private void closeView() {
        // Closes only when hosted by a CyvoZoBaseActivity; any other context leaves the view open.
        if (getContext() instanceof CyvoZoBaseActivity) {
            ((CyvoZoBaseActivity) getContext()).finish();
        }
    }
}
