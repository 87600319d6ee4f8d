/*
 * Shows a preview of at most two of a user's labels, each on a randomly chosen background. setUser
 * decides whether the view appears and asks the LabelPresenter, which holds this view as its
 * callback, to load labels. setData, a callback method, fills or hides the two TextViews from a
 * label list. Click listeners are registered on the inner whole-label container.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.model.manager.RoomManager;
import com.quavatro.cyvozo.business.room.util.BackgroundStyler;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountViewCallback;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.label.LabelPresenter;
import com.quavatro.cyvozo.user.label.entity.LabelModel;

import java.util.List;
import java.util.Random;

/**
 * 直播间标签预览view.
 */
public class LabelFewView extends CustomBaseViewLinear implements AccountViewCallback {

    private LabelPresenter labelPresenter;
    private View wholeLabelView;
    private TextView firstLabel;
    private TextView secondLabel;
    private LinearLayout addLabelLayout;
    /**
     * The last user passed to setUser, stored even when the view returns early or hides.
     */
    private UserModel user;

    public LabelFewView(Context context) {
        super(context);
    }

    public LabelFewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.label_few_view;
    }

    @Override
    protected void initViews() {
        firstLabel = (TextView) findViewById(R.id.label_first);
        secondLabel = (TextView) findViewById(R.id.label_second);
        addLabelLayout = (LinearLayout) findViewById(R.id.ll_add_label);
        wholeLabelView = findViewById(R.id.label_whole);
        firstLabel.setSelected(true);
        secondLabel.setSelected(true);
        // Created after the views are bound, with this view passed as its callback.
        labelPresenter = new LabelPresenter(this);
    }

    @Override
    public void setOnClickListener(OnClickListener view) {
        // Clicks go to the inner container instead of this layout, so initViews must already have
        // found wholeLabelView.
        wholeLabelView.setOnClickListener(view);
    }

    @Override
    public void setData(List<LabelModel> data) {
        // A null list is ignored and the previous labels stay. Zero labels hide both slots, one
        // fills the first, and two or more fill both, dropping the rest. Each shown label gets a
        // background index picked at random from 0 to getColorCount() - 1, drawn anew on every
        // call.
        if (data != null) {
            Random ran = new Random();
            switch (data.size()) {
                case 0:
                    firstLabel.setVisibility(View.GONE);
                    secondLabel.setVisibility(View.GONE);
                    break;
                case 1:
                    firstLabel.setVisibility(View.VISIBLE);
                    secondLabel.setVisibility(View.GONE);
                    firstLabel.setText(data.get(0).getLabel_name());
                    int random = ran.nextInt(BackgroundStyler.getColorCount());
                    BackgroundStyler.applyBackground(firstLabel, random, 6);
                    break;
                default:
                    firstLabel.setVisibility(View.VISIBLE);
                    secondLabel.setVisibility(View.VISIBLE);
                    firstLabel.setText(data.get(0).getLabel_name());
                    secondLabel.setText(data.get(1).getLabel_name());
                    int random1 = ran.nextInt(BackgroundStyler.getColorCount());
                    BackgroundStyler.applyBackground(firstLabel, random1, 6);
                    int random2 = ran.nextInt(BackgroundStyler.getColorCount());
                    BackgroundStyler.applyBackground(secondLabel, random2, 6);
                    break;
            }
        }
    }


    /**
     * Loading events need no handling in this view.
     */
    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFinish() {

    }

    @Override
    public void onLoadFail() {
    }

    public void setUser(UserModel user) {
        this.user = user;
        // For a null user or the signed-in user, this returns without changing visibility or
        // loading.
        if (this.user == null || this.user.id == UserManager.getInstance().getUid()) {
            return;
        }
        // Labels load only when the user is the creator of the room currently joined; for anyone
        // else the view is hidden.
        if (RoomManager.ins().isInRoom && RoomManager.ins().creator != null && RoomManager.ins().creator.id == this.user.id) {
            this.setVisibility(View.VISIBLE);
            labelPresenter.loadUserLabelsFor(this.user);
        } else {
            this.setVisibility(View.GONE);
        }
    }

}
