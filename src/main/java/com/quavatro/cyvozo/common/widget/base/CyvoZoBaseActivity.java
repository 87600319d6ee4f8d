/*
 * A base activity. On Android M and later, unless the class carries WidgetMarker, it colours the
 * status bar and later pads the content root under it. It finishes on dispatcher message 3023. It
 * forwards lifecycle calls to currentView and posts dispatcher messages 2089 and 2090 on resume
 * and pause. It also handles cookie sync below Lollipop, analytics pause and resume, and a
 * process-wide handler for activity results.
 */
package com.quavatro.cyvozo.common.widget.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieSyncManager;
import android.widget.EditText;

import com.quavatro.cyvozo.base.ui.statusbar.StatusBarUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.common.widget.floatingview.FloatingViewManager;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.helper.DestroyHelper;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.umeng.analytics.MobclickAgent;

public class CyvoZoBaseActivity extends CyvozoBaseFloatingViewActivity {

    public static final String TAG = "BaseActivity";

    public static final String ENTER_SOURCE_FROM = "source_from";


    /**
     * Static, so one URI is shared by every instance of every subclass.
     */
    private static Uri mImageCaptureUri = null;

    /**
     * True only between an onResume with network permissions granted and the next onPause.
     */
    public boolean mActiveFlag = false;

    /**
     * Pending messages are removed in onDestroy.
     */
    protected Handler mHandler = new Handler();

    /**
     * Set in onCreate and read by setContentView, so a subclass must call super.onCreate before
     * setContentView or the status bar padding is skipped.
     */
    private boolean fitBattery = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean bySelf = this.getClass().isAnnotationPresent(WidgetMarker.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !bySelf) {
            fitBattery = true;
            int color = Color.WHITE;
            int iconColor = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;

            // Without the annotation the bar is white with light-bar icon flags. With it, limit()
            // is resolved as a colour resource and bufferSize() is used as the system UI icon
            // flag.
            final BufferConfig fitStatusBarColor = this.getClass().getAnnotation(BufferConfig.class);
            if (fitStatusBarColor != null) {
                color = getColor(fitStatusBarColor.limit());
                iconColor = fitStatusBarColor.bufferSize();
            }

            Window window = getWindow();
            // Translucent status must be cleared and bar backgrounds enabled for setStatusBarColor
            // to take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            // This call replaces the flags set above, so the final flags are layout fullscreen
            // plus the icon flag.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | iconColor);
        }

        registEventListener();

        FloatingViewManager.getInstance().attachToTopActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each setContentView variant pads the new root once it is in place.
        super.setContentView(layoutResID);
        fitBattery();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        fitBattery();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        fitBattery();
    }

    /**
     * The first child of the content frame gets a top padding equal to the status bar height and
     * fits system windows. Empty content is left alone. This padding replaces any left, right and
     * bottom padding with zero.
     */
    private void fitBattery() {
        if (fitBattery) {
            View view = findViewById(android.R.id.content);
            if (view instanceof ViewGroup) {
                int count = ((ViewGroup) view).getChildCount();
                if (count > 0) {
                    view = ((ViewGroup) view).getChildAt(0);
                    setImmerseHeight(view);
                    view.setFitsSystemWindows(true);
                }
            }
        }
    }

    /**
     * Any message 3023 finishes this activity; its arguments are ignored.
     */
    private MessageListener appExitListener = new MessageListener() {
        @Override
        public void handleMessage(int msgid, int obj1, int obj2, Object object) {
            finish();
        }
    };

    /**
     * 注册各种事件
     */
    private void registEventListener() {
        // Each instance registers its own listener and removes it in onDestroy, so the dispatcher
        // does not hold destroyed activities.
        MessageDispatcher.getInstance().addListener(3023, appExitListener);
    }

    private void unregisterEventListener() {
        MessageDispatcher.getInstance().removeListener(3023, appExitListener);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The window background becomes transparent, so only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // currentView is set by subclasses. Each lifecycle step here is passed on when it is set.
        if (currentView != null) {
            currentView.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (currentView != null) {
            currentView.onRestart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (currentView != null) {
            currentView.onStop();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pause always clears the active flag and posts 2090, even if the matching resume skipped
        // posting 2089.
        mActiveFlag = false;
        MessageDispatcher.getInstance().postMessage(2090,
                0, 0, null);

        if (currentView != null) {
            currentView.onHide();
        }

        // 支持21以下版本Cookie的同步
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            if (cookieSyncManager != null) {
                cookieSyncManager.stopSync();
            }
        }

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Without network permissions the activity stays inactive and currentView is not resumed.
        // Cookie sync and analytics below still run.
        if (InkePermission.hasPermissions(NetworkState.PERMISSIONS)) {
            mActiveFlag = true;
            MessageDispatcher.getInstance().postMessage(2089,
                    0, 0, null);
            if (currentView != null) {
                currentView.onResume();
            }
        }

        //支持21以下版本Cookie同步
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
            if (cookieSyncManager != null) {
                cookieSyncManager.startSync();
            }
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The exit listener is removed before currentView is released and pending handler messages
        // are dropped.
        unregisterEventListener();

        if (currentView != null) {
            currentView.onRelease();

        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        DestroyHelper.clearActivity(this);
        DestroyHelper.clearContext(this);
        DestroyHelper.clearObject(this);
    }


    /**
     * Receives onStart, onRestart, onStop, onHide, onResume and onRelease from this activity's
     * lifecycle.
     */
    protected CyvoZoBaseView currentView = null;


    public CyvoZoBaseView getCurrentView() {
        return currentView;
    }

    @Deprecated
    public void setImageCaptureUri(Uri uri) {
        // Writes the static field, visible from every activity instance.
        mImageCaptureUri = uri;
    }

    @Deprecated
    public Uri getImageCaptureUri() {
        return mImageCaptureUri;
    }

    /**
     * 设置页面沉浸式
     */
    @Deprecated
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setImmerseLayout() {
        // The "MP1503" model skips this entirely, as it does in setImmerseHeight and
        // CyvoZoBaseFragment.
        if ("MP1503".equals(Build.MODEL)) {
            return;
        }
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 为view顶部留出状态栏的高度
     */
    @Deprecated
    protected void setImmerseHeight(View view) {
        if ("MP1503".equals(Build.MODEL)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Replaces all padding with a top inset only.
            view.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);

        }
    }

    /**
     * 设置屏幕常亮
     */
    protected void keepScreenOn() {
        // Lasts until the flag is cleared or the window goes away.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    //处理各种返回事件
    private static volatile ResultHandler sResultHandler = null;

    /**
     * One static handler serves every activity: whichever instance gets a result passes it on, and
     * setting a new handler replaces the old one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ResultHandler handler = getResultHandler();
        if (handler != null) {
            handler.handleResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Makes the field focusable and focused, then forces the keyboard. Returns the input manager's
     * answer, or false if anything throws.
     */
    public boolean showSoftInput(Context context, EditText editText) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            return inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Uses the focused view's window token; with no focused view nothing happens.
     */
    public void hideSoftInput(Activity context) {
        try {
            if (context != null && context.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ResultHandler {
        /**
         * 处理结果
         *
         * @param context     上下文
         * @param reqCOde     请求码
         * @param ResultCode  结果码
         * @param resultIntent 数据
         */
        void handleResult(CyvoZoBaseActivity context, int reqCOde, int ResultCode, Intent resultIntent);
    }

    /**
     * Null clears the handler, so results are no longer passed on.
     */
    public static void setResultHandler(ResultHandler resultHandler) {
        sResultHandler = resultHandler;
    }

    public static ResultHandler getResultHandler() {
        return sResultHandler;
    }


}
