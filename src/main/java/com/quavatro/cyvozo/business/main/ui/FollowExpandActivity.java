/*
 * Shows a list in a top sheet that fills the screen, which closes by sliding away, by a tap on the
 * view or by going back. start puts a cache key into the intent. onCreate plays the enter
 * animation, builds the view and sets it as content, binds the list read back from DataCache, then
 * sets up the sheet behavior on its container. Hiding the sheet finishes without an exit
 * animation, while a tap or back plays it.
 */
package com.quavatro.cyvozo.business.main.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.DataCache;
import com.quavatro.cyvozo.business.main.ui.behavior.TopSheetBehavior;
import com.quavatro.cyvozo.business.main.ui.view.ExpandFollowView;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.TypeMarker;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;

import java.util.List;

@TypeMarker
public class FollowExpandActivity extends CyvoZoBaseActivity implements View.OnClickListener {

    /**
     * Null if its constructor threw; bindData checks for that.
     */
    private ExpandFollowView expandView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate so the sheet enters with follow_expand_in while the outgoing screen
        // uses empyt_anim.
        applyEnterAnimation();

        try {
            expandView = new ExpandFollowView(this);
            expandView.setOnClickListener(this);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Content must be set before the findViewById below, because the container is looked up
        // inside this view.
        setContentView(expandView);
        loadIntentData();

        final TopSheetBehavior<View> mBehavior = TopSheetBehavior.from(findViewById(R.id.expand_container));
        mBehavior.setHideable(true);
        // Screen height minus the status bar height. On Marshmallow and later,
        // setupStatusBarTransparent replaces it with the full screen height.
        mBehavior.setPeekHeight(DensityUtils.getScreenHeight(this) - StatusBarUtils.getStatusBarHeight(this));
        mBehavior.setTopSheetCallback(new TopSheetBehavior.TopSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View topSheet, int newState) {
                // Only the hidden state is handled; other states are ignored.
                if (newState == TopSheetBehavior.STATE_HIDDEN) {
                    finishActivity(false);//销毁Activity，不播放退出动画
                }
            }

            @Override
            public void onSlide(@NonNull View topSheet, float slideOffset) {

            }
        });

        setupStatusBarTransparent(mBehavior);

        // Whatever lies behind the activity shows around the sheet.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void applyEnterAnimation() {
        overridePendingTransition(R.anim.follow_expand_in, R.anim.empyt_anim);
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            final String dataKey = intent.getStringExtra(KEY_DATA_TRANS);
            // Reads the list that the key resolves to; a null result leaves the view without data.
            final List<RecyclerItemModel> itemList = DataCache.parseList(dataKey, null);
            if (itemList != null) {
                bindData(itemList);
            }
        }
    }

    private void setupStatusBarTransparent(TopSheetBehavior<View> mBehavior) {
        // Runs only on Marshmallow and later, where light status bar icons exist. The bar is drawn
        // white with dark icons, and the container is padded by the status bar height so its
        // content starts below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBehavior.setPeekHeight(DensityUtils.getScreenHeight(this));

            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            // This second call replaces the flags set above, leaving layout fullscreen plus a
            // light status bar.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            View container = findViewById(R.id.expand_container);
            container.setPadding(0, ScreenUtils.getStatusBarHeight(getApplicationContext()), 0, 0);
        }
    }

    private void bindData(List<RecyclerItemModel> models) {
        if (expandView != null) {
            expandView.setData(models);
        }
    }


    /**
     * Extra name shared by start and loadIntentData.
     */
    private static final String KEY_DATA_TRANS = "KEY_DATA";

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * dataTransKey must name a list stored in DataCache, because loadIntentData reads it back with
     * parseList.
     */
    public static void start(Context mContext, String dataTransKey) {
        Intent starter = new Intent(mContext, FollowExpandActivity.class);
        starter.putExtra(KEY_DATA_TRANS, dataTransKey);
        ActivityStarter.startActivity(mContext, starter);
    }

    @Override
    public void onClick(View v) {
        finishActivity(true);
    }

    /**
     * The transition override must follow finish() to apply to the closing transition; otherwise
     * the default animation plays.
     */
    public void finishActivity(boolean showAnim) {
        super.finish();
        if (showAnim) applyExitAnimation();
    }

    protected void applyExitAnimation() {
        this.overridePendingTransition(R.anim.empyt_anim, R.anim.follow_expand_out);
    }


    /**
     * Back finishes through the superclass, then swaps in the slide-out animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        applyExitAnimation();
    }
}
