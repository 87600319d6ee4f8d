/*
 * Bottom toolbar of the video edit screen: it inflates its layout, wires the filter, cover, music
 * and next-step controls to one click handler, and forwards each tap to the VideoEditController
 * given through setEditView. Every click path except the early-return cases dereferences that
 * controller, so setEditView must run before the bar takes taps. A filter tap opens a popup and
 * hides the bar until the popup is dismissed, and dismissFilterPopup closes it from outside.
 * setDubVisible lets the owner show or hide the music control.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.shortvideo.ui.view.VideoFilterPopupWindow;
import com.quavatro.cyvozo.business.user.visitor.aspect.SingClick;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedEditNext;

/**
 * 编辑视频界面的底部View的控制类
 */
public class VideoEditBottomView extends LinearLayout implements View.OnClickListener {


    private TextView filterContainer;
    private TextView coverContainer;
    private TextView musicContainer;
    private ImageView nextStepImg;

    /**
     * Supplies the video editor and the edit container, and receives the cover, voice and export
     * requests; it stays null until setEditView is called.
     */
    private VideoEditController editView;

    /**
     * Current filter popup; each filter tap replaces it with a new one, and dismissFilterPopup
     * clears it.
     */
    private VideoFilterPopupWindow filterPopup;

    private boolean clickEnabled = true;

    public VideoEditBottomView(Context context) {
        super(context);
        initViews();
    }

    public VideoEditBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoEditBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children directly to the bar, so
        // the findViewById calls below search them.
        LayoutInflater.from(getContext()).inflate(R.layout.video_edit_bottom_layout, this);

        filterContainer = (TextView) findViewById(R.id.video_filter_container);
        coverContainer = (TextView) findViewById(R.id.video_cover_container);
        coverContainer.setVisibility(VISIBLE);
        musicContainer = (TextView) findViewById(R.id.video_music_container);
        nextStepImg = (ImageView) findViewById(R.id.next_step_img);

        filterContainer.setOnClickListener(this);
        coverContainer.setOnClickListener(this);
        musicContainer.setOnClickListener(this);
        nextStepImg.setOnClickListener(this);
    }


    public void setEditView(VideoEditController editView) {
        this.editView = editView;
    }

    private void openCover() {
        editView.showCoverPanel();
    }

    //显示滤镜的Popup
    private void showFilterPopup() {
        if (filterPopup != null) {
            filterPopup = null;
        }
        // The popup is built with the controller's editor, so filter choices apply to the video
        // being edited.
        filterPopup = new VideoFilterPopupWindow(ResourceUtils.getContext(), editView.getVideoEditor());

        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //Popup的dissmiss时显示
                setVisibility(VISIBLE);
            }
        });
        //Popup显示时隐藏
        setVisibility(GONE);
        // The bar is hidden just before showing, and the dismiss listener above makes it visible
        // again, so any dismissal restores the toolbar.
        filterPopup.showAtLocation(editView.getEditContainer(), Gravity.BOTTOM, 0, 0);
    }

    //隐藏滤镜POPUP
    public void dismissFilterPopup() {
        if (filterPopup != null) {
            // Dismissing fires the listener set in showFilterPopup, so the bar becomes visible
            // again before the reference is dropped.
            filterPopup.dismiss();
            filterPopup = null;
        }
    }


    @Override
    @SingClick
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.video_filter_container:
                showFilterPopup();
                break;
            case R.id.video_cover_container:
                openCover();
                break;
            case R.id.video_music_container:
                // The voice panel opens only when the control is fully opaque; at an alpha below
                // 1.0, for example 0.5, the tap does nothing even though the control is visible.
                if (view.getAlpha() == 1.0f) {
                    editView.showVoicePanel();
                }
                break;
            case R.id.next_step_img:
                // Repeated taps are filtered on top of @SingClick, so the track event and
                // exportCover fire once per accepted tap, and the track event goes first.
                if (!ClickUtils.isFastDoubleClick(view)) {
                    sendNextTrack();
                    editView.exportCover();
                }
                break;

        }
    }

    private void sendNextTrack() {
        TrackFeedEditNext feedEditNext = new TrackFeedEditNext();
        Trackers.sendTrackData(feedEditNext);
    }

    public void setDubVisible(boolean visible) {

        // GONE rather than INVISIBLE, so the hidden control takes no space in the layout.
        musicContainer.setVisibility(visible ? VISIBLE : GONE);
    }

}
