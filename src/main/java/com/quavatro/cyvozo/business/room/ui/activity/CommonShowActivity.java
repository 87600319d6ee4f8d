/*
 * Full-screen viewer that sets up its controls from the CommonShowParam in the intent and hands
 * the content to CommonImageShowView. That view calls back into updateSelectState,
 * setControlsVisible and handleAction. Back, the back image, the select index, confirm and delete
 * are all passed on to that view's methods, so the view decides what happens to the selection.
 * Clicks are not handled directly in onClick: they go to RoomVisitorAspect's aroundOnClick as a
 * join point and closure.
 */
package com.quavatro.cyvozo.business.room.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.bean.CommonShowParam;
import com.quavatro.cyvozo.business.room.ui.view.CommonImageShowView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Shows pictures and videos full screen, opened from the feed, from a new post or from the gallery
 * choice (CommonShowParam.from). In the choice it selects up to nine items; back returns the
 * selection with result 100 and confirm with result 101.
 */
public class CommonShowActivity extends CyvoZoBaseActivity implements View.OnClickListener {

    /**
     * This is the static part of the onClick join point. It is built once when the class loads and
     * reused by every click to make its JoinPoint.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CommonShowActivity.java", CommonShowActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.activity.CommonShowActivity",
                        "android.view.View", "v", "", "void"), 80);
    }

    private CommonImageShowView showView;
    private View topBar;
    private View bottomBar;
    private TextView selectIndexText;
    private TextView confirmButton;
    private View deleteButton;
    private CommonShowParam param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_show);
        showView = (CommonImageShowView) findViewById(R.id.common_show_view);
        topBar = findViewById(R.id.layout_top);
        bottomBar = findViewById(R.id.layout_bottom);
        selectIndexText = (TextView) findViewById(R.id.txt_select_index);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
        deleteButton = findViewById(R.id.img_delete);
        findViewById(R.id.img_back).setOnClickListener(this);
        selectIndexText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Without a param under "data" there is nothing to show, so the screen closes before any
        // view is filled. The click listeners set above are already attached at this point.
        param = getIntent().getParcelableExtra("data");
        if (param == null) {
            finish();
            return;
        }
        // The select index and confirm show only for from_choice, delete shows only for
        // from_create, and the bars start hidden only for from_feed. Any other from value shows
        // the bars with none of these buttons.
        boolean choice = "from_choice".equals(param.from);
        selectIndexText.setVisibility(choice ? View.VISIBLE : View.GONE);
        confirmButton.setVisibility(choice ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility("from_create".equals(param.from) ? View.VISIBLE : View.GONE);
        setControlsVisible(!"from_feed".equals(param.from));
        showView.setData(this, param);
    }

    /**
     * Shows whether the item on screen is selected and its place in the selection (0 when it is
     * not selected), and how many are selected.
     */
    public void updateSelectState(boolean isVideo, boolean selected, int index, int count) {
        selectIndexText.setSelected(selected);
        // The number appears only for a selected item with a positive index. For example, a
        // selected item at index 2 shows "2", while an unselected item or index 0 leaves the text
        // blank.
        selectIndexText.setText(selected && index > 0 ? String.valueOf(index) : "");
        confirmButton.setText(count > 0
                ? getString(R.string.common_show_confirm_count, count)
                : getString(R.string.common_show_confirm));
        // A video keeps confirm enabled even when nothing is selected. For pictures, confirm needs
        // at least one selection.
        confirmButton.setEnabled(isVideo || count > 0);
    }

    public void setControlsVisible(boolean visible) {
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A long press on a picture brings the controls back.
     */
    public void handleAction() {
        setControlsVisible(true);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving the screen is left to showView.
        showView.finishWithSelection();
    }

    @Override
    public void onClick(View v) {
        // The click becomes a JoinPoint with this activity as both this and target and the view as
        // its argument. A closure holding the same three values is then passed to the aspect.
        JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, v);
        RoomVisitorAspect.getInstance().aroundOnClick(
                new CommonShowClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Takes the activity as a parameter instead of using this. A view id other than the four below
     * does nothing.
     */
    static final void handleClick(CommonShowActivity activity, View v, JoinPoint joinPoint) {
        int id = v.getId();
        if (id == R.id.img_back) {
            activity.showView.finishWithSelection();
        } else if (id == R.id.txt_select_index) {
            activity.showView.toggleSelect();
        } else if (id == R.id.btn_confirm) {
            activity.showView.confirmSelection();
        } else if (id == R.id.img_delete) {
            activity.showView.removeCurrentItem();
        }
    }
}
