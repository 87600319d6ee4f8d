/*
 * Hosts the short-video recording screen, with a record tab and a photo tab, and switches between
 * them by hiding and showing fragments when the pager indicator reports a selection. onCreate sets
 * the layout and entry animation and picks the starting tab from the SHORT_VIDEO_RECORD_ENTER_TAB
 * extra. It also keeps the screen on, registers with ActivityRegistry and initialises
 * FastVideoEditor with the face licence path. The record fragment is built lazily, with intent
 * extras as its arguments, and gets the back key first; onResult shows or hides the tab bar.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.RecordPath;
import com.quavatro.cyvozo.business.shortvideo.entity.ShortVideoMusicModel;
import com.quavatro.cyvozo.business.shortvideo.helper.ModelFileManager;
import com.quavatro.cyvozo.business.shortvideo.model.MusicCallbacks;
import com.quavatro.cyvozo.business.shortvideo.ui.feed.ActivityRegistry;
import com.quavatro.cyvozo.business.shortvideo.ui.view.PagerTabIndicatorView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.meelivevideo.meishe.FastVideoEditor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:短视频录制页面
 */

public class VideoRecordActivity extends CyvoZoBaseActivity implements MusicCallbacks.Listener, PagerTabIndicatorView.PagerTabSelectListener {

    private PagerTabIndicatorView pagerIndicator;
    private TextView cameraTab;
    private TextView photoTab;
    private View tabIndicatorView;
    private VideoRecordFragment recordFragment;
    private Fragment photoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_record);
        //自定义转场动画
        overridePendingTransition(R.anim.slide_top_in, R.anim.empyt_anim);
        initViews();
        //录制时屏幕常亮
        keepScreenOn();
        ActivityRegistry.getInstance().register(this);
        FastVideoEditor.initContext(this, ModelFileManager.getInstance().getFaceLicensePath());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stopped = false;
        // Back is offered to the record fragment first; when handleBackPress returns true the key
        // is consumed and super.onKeyDown is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != recordFragment) {
                stopped = recordFragment.handleBackPress();
            }
        }
        return stopped || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The guide is shown only if a tab selection has already created the record fragment.
        if (null != recordFragment) {
            recordFragment.showIncomeGuide();
        }
    }

    private void initViews() {
        pagerIndicator = (PagerTabIndicatorView) findViewById(R.id.pager_indicator);
        cameraTab = (TextView) findViewById(R.id.camera_tab);
        photoTab = (TextView) findViewById(R.id.photo_tab);
        tabIndicatorView = findViewById(R.id.tab_indicator_view);
        // The listener is set before setCurrentTab so that any selection callback fired for the
        // starting tab reaches onPagerTabSelected; a missing extra gives tab 0.
        pagerIndicator.setOnPagerTabSelectListener(this);
        Intent intent = getIntent();
        if (intent != null) {
            int position = intent.getIntExtra("SHORT_VIDEO_RECORD_ENTER_TAB", 0);
            pagerIndicator.setCurrentTab(position, false, false, true);
        }
    }

    /**
     * Position 0 hides the photo fragment and shows the record fragment, adding it on first use;
     * position 1 only hides and shows fragments that are already added and never adds one; any
     * other position does nothing.
     */
    private void showTabFragment(int position) {
        switch (position) {
            case 0:
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (photoFragment != null && photoFragment.isAdded()) {
                    transaction.hide(photoFragment);
                }
                if (recordFragment != null && recordFragment.isAdded()) {
                    transaction.show(recordFragment);
                } else {
                    transaction.add(R.id.fragment_container, getRecordFragment());
                }
                // commitAllowingStateLoss lets the switch commit even after state is saved, at the
                // cost of the change not being restored with that state.
                transaction.commitAllowingStateLoss();
                break;
            case 1:
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                if (recordFragment != null && recordFragment.isAdded()) {
                    transaction2.hide(recordFragment);
                }
                if (photoFragment != null && photoFragment.isAdded()) {
                    transaction2.show(photoFragment);
                }
                transaction2.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Creates the fragment once and returns the same instance afterwards; its arguments are set
     * before it is first added, copying five intent extras, which are null when absent.
     */
    private synchronized Fragment getRecordFragment() {
        if (recordFragment == null) {
            recordFragment = new VideoRecordFragment();
            recordFragment.setViewContainer(this);
            Bundle bundle = new Bundle();
            if(getIntent() != null) {
                bundle.putString("SHORT_VIDEO_RECORD_SOURCE", getIntent().getStringExtra("SHORT_VIDEO_RECORD_SOURCE"));
                bundle.putString("SHORT_VIDEO_RECORD_FLAG", getIntent().getStringExtra("SHORT_VIDEO_RECORD_FLAG"));
                bundle.putString("IKLOG_VIDEO_RECORD_FROM", getIntent().getStringExtra("IKLOG_VIDEO_RECORD_FROM"));
                bundle.putSerializable("VIDEO_RECORD_TOPIC_PARAM", getIntent().getSerializableExtra("VIDEO_RECORD_TOPIC_PARAM"));
                bundle.putSerializable("RECORD_PARAM",getIntent().getSerializableExtra("RECORD_PARAM"));
            }
            recordFragment.setArguments(bundle);
        }
        return recordFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPagerTabSelected(int position) {
        showTabFragment(position);
        updateTabColors(position);
    }

    private void updateTabColors(int position) {
        // Example: position 0 gives white text, camera alpha 1.0, photo alpha 0.6 and the white
        // indicator; position 1 gives #333333 text, camera 0.6, photo 1.0 and the black indicator.
        photoTab.setTextColor(position == 0 ? Color.WHITE : Color.parseColor("#333333"));
        cameraTab.setTextColor(position == 0 ? Color.WHITE : Color.parseColor("#333333"));
        cameraTab.setAlpha(position == 0 ? 1.0f : 0.6f);
        photoTab.setAlpha(position != 0 ? 1.0f : 0.6f);
        tabIndicatorView.setBackgroundResource(position == 0 ? R.drawable.indicator_16_3_white : R.drawable.indicator_16_3_black);
    }

    @Override
    public void onResult(boolean custom) {
        // INVISIBLE rather than GONE keeps the tab bar's space in the layout while it is hidden.
        pagerIndicator.setVisibility(custom ? View.VISIBLE : View.INVISIBLE);
        tabIndicatorView.setVisibility(custom ? View.VISIBLE : View.INVISIBLE);
    }


    /**
     * Serializable holder for one recording; the paths list starts empty and is never replaced,
     * though its contents can change.
     */
    public static class RecordParam implements Serializable{
        public final List<RecordPath> paths = new ArrayList<>();//录制路径，可能有多个
        public ShortVideoMusicModel musicModel;//音乐信息
        public String jpgPath;//封面路径
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //自定义退出动画
    public void exitWithAnimation(){
        // overridePendingTransition follows finish so that the slide-out-to-top exit applies,
        // mirroring the slide-in used in onCreate.
        finish();
        overridePendingTransition(R.anim.empyt_anim, R.anim.slide_top_out);
    }
}
