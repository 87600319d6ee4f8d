/*
 * Shows up to three label tags for a user and, when the owner is editing their own profile, an
 * add-label area. setUser stores the user, marks whether it is the signed-in account and asks the
 * LabelPresenter to load that user's labels. The presenter is created in initViews with this view
 * as its callback. setData is the override that renders a label list into the three TextViews.
 * Clicking any label or the add area opens LabelTagActivity for the stored user and records a
 * tracking event.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.util.BackgroundStyler;
import com.quavatro.cyvozo.business.user.account.ui.view.AccountViewCallback;
import com.quavatro.cyvozo.business.user.search.tracking.SearchTracking;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.user.label.LabelPresenter;
import com.quavatro.cyvozo.user.label.entity.LabelModel;
import com.quavatro.cyvozo.user.label.tag.LabelTagActivity;

import java.util.List;
import java.util.Random;

/**
 * 用户标签视图
 */
public class LabelTitleView extends CustomBaseViewLinear implements View.OnClickListener, AccountViewCallback {
    /**
     * True only after setUser sees the current account's uid; nothing in this class sets it back
     * to false.
     */
    private boolean isSelf = false;
    /** 标签的textview */
    private TextView labelFirst, labelSecond, labelThird;
    private UserModel user;
    private LabelPresenter labelPresenter;
    private LinearLayout addLabelLayout;
    /**
     * Must be set before setData runs, because setData reads it to decide whether a null or empty
     * label list reveals the add-label container.
     */
    public boolean mineEdit = false;
    private View mineLabelContainer;
    private TextView[] labelViews;

    public void setMineEdit(boolean bool) {
        mineEdit = bool;
    }

    public LabelTitleView(Context context) {
        super(context);
    }

    public LabelTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.label_title_view;
    }

    @Override
    protected void initViews() {
        mineLabelContainer = findViewById(R.id.ll_m_label);
        // Three fixed slots in display order; setColorAndData fills slot i from label i.
        labelViews = new TextView[3];
        labelFirst = (TextView) findViewById(R.id.label_first);
        labelViews[0] = labelFirst;

        labelSecond = (TextView) findViewById(R.id.label_second);
        labelViews[1] = labelSecond;

        labelThird = (TextView) findViewById(R.id.label_third);
        labelViews[2] = labelThird;
        addLabelLayout = (LinearLayout) findViewById(R.id.ll_add_label);
        labelFirst.setOnClickListener(this);
        labelSecond.setOnClickListener(this);
        labelThird.setOnClickListener(this);
        addLabelLayout.setOnClickListener(this);
        labelFirst.setSelected(true);
        labelSecond.setSelected(true);
        labelThird.setSelected(true);
        // The presenter takes this view as its callback, and setUser calls it, so initViews must
        // have run before setUser.
        labelPresenter = new LabelPresenter(this);
    }

    @Override
    public void setData(List<LabelModel> labels) {
        // A null list only reveals the add-label container in edit mode and leaves the label views
        // untouched.
        if (labels == null) {
            //自己看自己无标签时要现实添加标签
            if (mineEdit) {
                showMineContainer();
            }
            return;
        }
        // An empty list in edit mode reveals the add-label container; setColorAndData then returns
        // early on the empty list, so the labels shown before stay as they were.
        if (labels.size() == 0 && mineEdit) {
            showMineContainer();
        }

        setColorAndData(labels);
    }

    private void setColorAndData(List<LabelModel> labels) {
        if (CollectionUtils.isEmpty(labels)) {
            return;
        }
        // Every slot is hidden first so a shorter list than last time leaves no stale labels: for
        // two labels, slots 0 and 1 become visible with their names and slot 2 stays gone.
        for (TextView textView : labelViews) {
            textView.setVisibility(GONE);
        }
        for (int i = 0; i < labels.size(); i++) {
            labelViews[i].setVisibility(VISIBLE);
            labelViews[i].setText(labels.get(i).getLabel_name());
        }
    }

    /**
     * 标签设置背景与颜色，暂时不用了
     *
     * @param labels labels
     */
    private void setColor(List<LabelModel> labels) {
        Random random = new Random();
        switch (labels.size()) {
            case 1:
                labelFirst.setText(labels.get(0).getLabel_name());
                int firstColor = random.nextInt(BackgroundStyler.getColorCount());
                BackgroundStyler.applyBackground(labelFirst, firstColor, 6);
                break;
            case 2:
                labelFirst.setText(labels.get(0).getLabel_name());
                labelSecond.setText(labels.get(1).getLabel_name());
                int firstColor1 = random.nextInt(BackgroundStyler.getColorCount());
                BackgroundStyler.applyBackground(labelFirst, firstColor1, 6);
                int secColor1 = random.nextInt(BackgroundStyler.getColorCount());
                BackgroundStyler.applyBackground(labelSecond, secColor1, 6);
                break;
            default:
                labelFirst.setText(labels.get(0).getLabel_name());
                labelSecond.setText(labels.get(1).getLabel_name());
                labelThird.setText(labels.get(2).getLabel_name());
                int firstColor2 = random.nextInt(BackgroundStyler.getColorCount());
                BackgroundStyler.applyBackground(labelFirst, firstColor2, 6);
                int secColor2 = random.nextInt(BackgroundStyler.getColorCount());
                BackgroundStyler.applyBackground(labelSecond, secColor2, 6);
                int thirdColor2 = random.nextInt(BackgroundStyler.getColorCount());
                BackgroundStyler.applyBackground(labelThird, thirdColor2, 6);
                break;
        }
        //自己看自己也是一样的背景
            if (isSelf) {
                BackgroundStyler.applySolidBackground(labelFirst, R.color.inke_color_502, 6);
                BackgroundStyler.applySolidBackground(labelSecond, R.color.inke_color_504, 6);
                BackgroundStyler.applySolidBackground(labelThird, R.color.inke_color_503, 6);
        }
    }

    /**
     * This only ever makes the container visible; nothing in this class hides it again.
     */
    public void showMineContainer() {
        if (null != mineLabelContainer) {
            mineLabelContainer.setVisibility(View.VISIBLE);
        }
    }

    public void onResumeView() {
    }

    public void onPauseView() {
    }

    public void onDestroyView() {
    }

    /**
     * Stores the user for onClick, then compares its id with UserManager's uid to set isSelf
     * before starting the label load. A null user is stored but starts no load, and onClick then
     * does nothing.
     */
    public void setUser(UserModel user) {
        this.user = user;
        if (user != null) {
            //是否是自己
            if (user.id == UserManager.getInstance().getUid()) {
                isSelf = true;
            }
            labelPresenter.loadUserLabelsFor(user);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click source, whether a label or the add-label area, comes through here and opens
        // the same activity with the source tag "otheruc"; without a user there is nothing to
        // open.
        if (user == null) {
            return;
        }
        LabelTagActivity.start(context, user, "otheruc");
        SearchTracking.trackUserImpression(user.id);
    }
}
