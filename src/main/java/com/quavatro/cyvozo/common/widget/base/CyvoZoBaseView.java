package com.quavatro.cyvozo.common.widget.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quavatro.cyvozo.base.utils.android.AndroidConfig;
import com.quavatro.cyvozo.common.audio.DeviceUtils;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.mechanism.LoadingView;

/**
 * Root class For view.
 * 
 */
public class CyvoZoBaseView extends FrameLayout {
    protected LayoutInflater inflater;
    
    protected String pageName = "";
    
    /**
     * 页面加载进度条.
     */
    protected LoadingView pageLoader;
    
    /**
     * 是否加载中.
     */
    protected boolean loading = false;
    
    /**
     * 页面标题.
     */
    protected String title = "";
    
    protected ViewParam viewParam;
    
    /**
     * create a base view.
     * 
     * @param context android context
     */
    @SuppressLint("NewApi")
    public CyvoZoBaseView(Context context) {
        super(context);
        // This runs after the field initializers, so viewParam is still null here and always gets
        // a fresh ViewParam.
        this.hasData();
    }
    
    public CyvoZoBaseView(Context context, AttributeSet atts) {
        super(context, atts);
        this.hasData();
    }
    
    private void hasData() {
        if (viewParam == null) {
            this.viewParam = new ViewParam();
        }
        
        // A clickable view consumes touches, so they do not fall through to views beneath it.
        setClickable(true);
        // Exceptions from the device checks are logged and ignored, so construction never fails on
        // them.
        try {
            if (DeviceUtils.isSpecialDevice()) {
                if (AndroidConfig.hideNavigationSupported) {
                    setSystemUiVisibility(SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * set page name.
     * 
     * @param pageName 模块名字
     */
    protected void setPageName(String pageName) {
        this.pageName = pageName;
    }
    
    /**
     * 自定义loader.
     * 
     * @param parens 根布局
     * @return 返回loadingview
     */
    protected LoadingView createPageLoader(ViewGroup parens) {
        // The loader gets readyListener, whose onReady calls markReady and sets initialized.
        pageLoader = new LoadingView(getContext(), parens, readyListener);
        return pageLoader;
    }
    
    public ViewParam getViewParam() {
        return viewParam;
    }
    
    public void setViewParam(ViewParam viewParam) {
        // Null is accepted and replaces the instance made during construction.
        if (this.viewParam != viewParam) {
            this.viewParam = viewParam;
        }
    }
    
    /**
     * Builds the page: the views inflate their layout and start their first request here.
     */
    public void onLoad() {
    }

    /**
     * The loading, empty and error states of the page, laid over the container given to
     * setStatusContainer; null until then.
     */
    protected LoadingView statusView;

    /**
     * Puts the status views (loading, empty, error) into the container; a retry from them
     * reloads the page through refresh().
     */
    protected void setStatusContainer(ViewGroup container) {
        statusView = new LoadingView(getContext(), container, new ReadyListener() {
            @Override
            public void onReady() {
                markReady();
            }

            @Override
            public void onRetry() {
                refresh();
            }
        });
    }

    /**
     * Reloads the page's data; the hosts that reload a page call this.
     */
    public void refresh() {
        onRefresh();
    }

    /**
     * The page's own reload; nothing by default.
     */
    public void onRefresh() {
    }

    /**
     * Called by the host once the view is its content view; nothing by default.
     */
    public void initView() {
    }
    
    /**
     * 对View执行SetContentView.
     * 
     * @param laoyoutId @RES LAYOUT
     */
    protected void setContentView(int laoyoutId) {
        inflater = LayoutInflater.from(getContext());
        // An OutOfMemoryError while inflating is logged, and the view is left without its layout
        // instead of crashing.
        try {
            inflater.inflate(laoyoutId, this, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the view; ViewFactory calls it once the ViewParam is set, and the page builds
     * itself in onLoad().
     */
    public void init() {
        onLoad();
    }

    /**
     * Whether the view has loaded its first data.
     */
    protected boolean loaded;

    /**
     * ViewParam设置完成后执行,需要手动调用.
     */
    public void onShow() {
        onViewShow();
    }

    /**
     * Called each time the view is shown; a view loads its first data here, before this marks it
     * loaded.
     */
    public void onViewShow() {
        loaded = true;
    }

    /**
     * The host added the view and shows it now.
     */
    public void onViewShown() {
        onShow();
    }
    
    /**
     * 标记view已就绪.
     */
    public void markReady() {
        initialized = true;
    }
    
    /**
     * 恢复.
     */
    public void onResume() {
    }

    /**
     * The host activity started (it is visible again); the host forwards its onStart.
     */
    public void onStart() {
    }

    /**
     * The host activity stopped; the host forwards its onStop.
     */
    public void onStop() {
    }

    /**
     * The host activity comes back from being stopped; the host forwards its onRestart.
     */
    public void onRestart() {
    }
    
    /**
     * 隐藏当前界面时.
     */
    public void onHide() {
        // Hiding only clears the loading flag. pageLoader is left as it is.
        if (loading) {
            loading = false;
        }
    }
    
    /**
     * 释放数据.
     */
    public void onRelease() {
    }
    
    
    /**
     * 是否已就绪.
     */
    public boolean initialized;
    
    /**
     * @see android.widget.FrameLayout#onAttachedToWindow()
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
    
    /**
     * @see android.widget.FrameLayout#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
    
    private ReadyListener readyListener = new ReadyListener() {
        
        @Override
        public void onReady() {
            markReady();
        }
    };
    
    private CyvoZoBaseView parentView;
    
    /**
     * Only the reference is stored. No view is added to or removed from either one.
     */
    public void setParentView(CyvoZoBaseView parentView2) {
        this.parentView = parentView2;
    }
    
    public CyvoZoBaseView getParentView() {
        return parentView;
    }
    
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        
    }
}
