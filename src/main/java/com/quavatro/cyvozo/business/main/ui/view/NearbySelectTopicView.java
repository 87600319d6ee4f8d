/*
 * Title bar for a nearby list. It inflates nearby_title_view, shows a caption and a label chosen
 * from a gender code, and opens a NearbySelectDialog when the label or the filter icon is tapped.
 * setTitleData feeds text and gender into the views that initViews found. dispatchTouchEvent asks
 * the parent not to intercept touches that land on this bar.
 */
package com.quavatro.cyvozo.business.main.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.dialog.NearbySelectDialog;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;

public class NearbySelectTopicView extends CustomBaseViewLinear implements View.OnClickListener {

    private TextView titleView;
    private ImageView filterIcon;
    private TextView titleText;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, used as the origin for move deltas.
     */
    private int downY;
    private int downX;

    public NearbySelectTopicView(Context context) {
        super(context);
    }

    public NearbySelectTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nearby_title_view;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.nearby_title);
        filterIcon = (ImageView) findViewById(R.id.shaixuan_iv);
        titleText = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
    }

    /**
     * Maps gender codes to fixed labels: 0 and 1 each set their own label, and 3 sets a third one.
     * Any other value, such as 2, leaves the current text unchanged.
     */
    public void setNearbyTitle(int gener) {
        if (gener == 0) {
            titleView.setText("女");
        }

        if (gener == 1) {
            titleView.setText("男");
        }

        if (gener == 3) {
            titleView.setText("筛选");
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nearby_title:
            case R.id.shaixuan_iv:
                // The title and the filter icon share this branch, so a tap on either creates and
                // shows a new dialog.
                NearbySelectDialog selectDialog = new NearbySelectDialog(context, null);
                selectDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int nowDownY = (int) ev.getRawY();
        int nowDownX = (int) ev.getRawX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = nowDownY;
                downX = nowDownX;
                // Asking on down and again on every move keeps the parent from taking over the
                // gesture partway through.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaY = nowDownY - downY;
                int deleaX = nowDownX - downX;
                if (Math.abs(deleaX) - Math.abs(deltaY) > 30) {

                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            default:
                break;
        }

        // The event still goes on to the normal dispatch, so child click handling keeps working.
        return super.dispatchTouchEvent(ev);
    }

    public void setTitleData(TitleData data) {
        // Does nothing when the data is null or when it is called before initViews has found the
        // views.
        if (data != null && titleText != null && titleView != null) {
            titleText.setText(data.text);
            setNearbyTitle(data.gender);
        }

    }


    /**
     * Plain holder for the caption text and the gender code read by setNearbyTitle.
     */
    public static class TitleData {
        public String text;
        public int gender;
    }


}
