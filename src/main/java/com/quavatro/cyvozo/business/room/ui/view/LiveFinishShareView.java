/*
 * Shows a grid of share targets from RoomShareAdapter using the dialog_room_share layout. Callers
 * can set a record-item listener and a close listener, and the close listener is dropped on
 * detach.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.GridView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareAdapter;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

/**
 * 分享列表视图
 */
public class LiveFinishShareView extends CustomBaseViewRelative implements Animation.AnimationListener {
    private static final String TAG = RoomShareView.class.getSimpleName();

    /**
     * 列表
     */
    private GridView shareGridView;


    private RoomShareAdapter shareAdapter;


    public void setOnClickRecordItem(
            OnRecordItemClickListener mOnClickLiveFinishItem) {
        this.recordItemListener = mOnClickLiveFinishItem;
    }

    /**
     * 点击事件
     */
    private OnRecordItemClickListener recordItemListener;


    public LiveFinishShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveFinishShareView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews2() {
        shareGridView = (GridView) findViewById(R.id.share_grid_view);
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        shareAdapter = new RoomShareAdapter((Activity) getContext());
        shareGridView.setAdapter(shareAdapter);
        shareAdapter.notifyDataSetChanged();
    }




    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    /**
     * Cleared in onDetachedFromWindow, so a detached view holds no reference to its closer.
     */
    private OnDialogCloseListener dialogCloseListener;

    /**
     * 取消键监听接口
     */
    public interface OnDialogCloseListener {
    }

    public void setOnDialogCloseListener(OnDialogCloseListener closeListener) {
        this.dialogCloseListener = closeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dialogCloseListener = null;
    }

    public interface OnRecordItemClickListener {
    }
}
