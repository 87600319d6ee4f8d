/*
 * A single floating-window item in the live room. bindData stores the room, user, uid and request
 * type, then sizes and loads the icon and fills the text pills and an optional progress bar from
 * one list item. A click goes through VisitorChecker's around advice by way of ClickAroundClosure.
 * When that advice proceeds, handleClick asks the presenter to load again and opens the item's web
 * page through LiveRouter. The presenter's answer returns in onResultReceived, which drops the
 * window through the listener when the server says not to show it.
 */
package com.quavatro.cyvozo.business.commercial.room.floattingwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.room.floattingwindow.model.FloatingWindowResultModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.VisitorChecker;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.live.LiveRouter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Class: 直播间飘窗视图
 */
public class RoomFloatingWindow extends CustomBaseViewRelative implements View.OnClickListener, FloatingWindowModelContract.FloatingWindowModelView {
    /**
     * Describes onClick as a method-execution join point; it is built once in the static
     * initializer and reused for every click's join point.
     */
    private static JoinPoint.StaticPart onClickStaticPart;

    private LinearLayout iconContainer;
    private SimpleDraweeView iconView;
    private LinearLayout textContainer;
    private LinearLayout bottomContainer;
    private ProgressBar progressBar;
    private TextView progressText;

    /**
     * Must be set through setPresenter before a click on a bound item reaches handleClick, which
     * calls it without a null check.
     */
    private FloatingWindowModelContract.FloatingWindowModelPresenter presenter;

    private LiveModel liveModel;
    private UserModel userModel;
    private int uid;
    private int fromType = 0;
    /**
     * Stays null until bindData runs; while it is null, handleClick does nothing past the
     * double-click check.
     */
    private FloatingWindowResultModel.ListItem iconModel;

    /**
     * Optional; onResultReceived skips removal when no listener is set.
     */
    private RemoveItemListener removeItemListener;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("RoomFloatingWindow.java", RoomFloatingWindow.class);
        // The signature mirrors onClick's declaration (public, one View parameter named v, void
        // return), so the join point built from it describes that method.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quavatro.cyvozo.business.commercial.room.floattingwindow.view.RoomFloatingWindow",
                        "android.view.View", "v", "", "void"), 98);
    }

    public RoomFloatingWindow(Context context) {
        super(context);
    }

    public RoomFloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_room_float_icon_view;
    }

    @Override
    protected void initViews() {
        iconContainer = (LinearLayout) findViewById(R.id.gift_floating_icon);
        iconView = (SimpleDraweeView) findViewById(R.id.gift_floating_icon_iv);
        textContainer = (LinearLayout) findViewById(R.id.gift_floating_icon_text_container);
        bottomContainer = (LinearLayout) findViewById(R.id.gift_floating_icon_bottom_container);

        progressBar = (ProgressBar) findViewById(R.id.gift_floating_icon_progressbar);
        progressText = (TextView) findViewById(R.id.gift_floating_icon_progressbar_tv);

        // Only the icon container is wired to onClick, so only taps there start the
        // reload-and-open path.
        iconContainer.setOnClickListener(this);
    }

    @Override
    public boolean hasOverlappingRendering() {
        // Returning false lets Android skip the offscreen layer it would otherwise allocate when
        // alpha is applied to this view.
        return false;
    }


    @Override
    public void setPresenter(FloatingWindowModelContract.FloatingWindowModelPresenter veloPresenter) {
        this.presenter = veloPresenter;
    }

    /**
     * bottomTopMargin becomes only the top margin of the bottom container. Each call replaces that
     * container's layout params with a new wrap-content set.
     */
    public void bindData(FloatingWindowResultModel.ListItem resultModelListItem, LiveModel liveModel, UserModel userModel, int uid, int type, int bottomTopMargin) {
        this.liveModel = liveModel;
        this.userModel = userModel;
        this.uid = uid;
        this.fromType = type;
        iconModel = resultModelListItem;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, bottomTopMargin, 0, 0);
        bottomContainer.setLayoutParams(params);
        loadIcon(iconView, resultModelListItem);
        addTextViews(textContainer, resultModelListItem);
        setProgressBarData(resultModelListItem);
    }

    @Override
    public void onClick(View v) {
        // The window is both this and target, and v is the single argument; the args array order
        // below must match the casts in ClickAroundClosure.run.
        JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
        VisitorChecker visitorChecker = VisitorChecker.aspectOf();
        Object[] args = {this, v, joinPoint};
        // The real click body runs only if VisitorChecker's around advice proceeds the closure.
        visitorChecker.aroundClick(new ClickAroundClosure(args).linkClosureAndJoinPoint(69648));
    }

    // onClick 的实际处理, 由 VisitorChecker 切面包裹执行
    static final void handleClick(RoomFloatingWindow floatingWindow, View v, JoinPoint joinPoint) {
        // Keyed on iconView, so a second tap inside ClickUtils' double-click window is dropped.
        if (ClickUtils.isFastDoubleClick(floatingWindow.iconView)) {
            return;
        }
        if (floatingWindow.iconModel != null) {
            // The reload goes out before the page opens; its result arrives later in
            // onResultReceived and may remove this window.
            floatingWindow.presenter.loadData(floatingWindow.liveModel, floatingWindow.userModel, floatingWindow.uid, floatingWindow.fromType);
            LiveRouter liveRouter = ServiceCenter.get(LiveRouter.class);
            liveRouter.openWebPage(floatingWindow.getContext(), floatingWindow.iconModel.href_title, floatingWindow.iconModel.href, "fuchuang");
        }
    }

    @Override
    public void onResultReceived(FloatingWindowResultModel resultModel) {
        // A null result, or one with show set to true, keeps the window in place.
        if (resultModel != null && !resultModel.show && removeItemListener != null) {
            removeItemListener.onItemRemoved(this);
        }
    }

    /**
     * 设置进度
     *
     * @param listItem
     */
    private void setProgressBarData(FloatingWindowResultModel.ListItem listItem) {
        // Without an extension the progress views keep the visibility they were inflated with.
        if (listItem.extension == null) {
            return;
        }
        // Only extension type 1 shows the bar. Max, progress and caption come straight from the
        // item, so a max of 100 with progress 40 fills 40 percent.
        if (listItem.extension.type == 1) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            progressBar.setMax(listItem.extension.max);
            progressBar.setProgress(listItem.extension.progress);
            progressText.setText(listItem.extension.text);
        }

    }

    private void addTextViews(LinearLayout textContain, FloatingWindowResultModel.ListItem listItem) {
        // An empty or null list returns before removeAllViews, so pills from an earlier bind stay
        // visible.
        if (listItem == null || listItem.text == null || listItem.text.size() == 0) {
            return;
        }
        textContain.removeAllViews();
        for (String text : listItem.text) {
            // Blank entries are skipped, so a list such as ["A", "", "B"] produces two pills.
            if (StringUtils.isEmpty(text)) {
                continue;
            }
            RoomFloatingWindowTextView floatingWindowTextView = new RoomFloatingWindowTextView(getContext());
            textContain.addView(floatingWindowTextView);
            floatingWindowTextView.setText(text);
            if (!StringUtils.isEmpty(listItem.text_colour)) {
                // A colour without a leading hash gets one: "FF8800" becomes "#FF8800", while
                // "#FF8800" is passed as is. An unparsable value is absorbed inside setTextColor.
                if (listItem.text_colour.charAt(0) == '#') {
                    floatingWindowTextView.setTextColor(listItem.text_colour);
                } else {
                    floatingWindowTextView.setTextColor("#" + listItem.text_colour);
                }
            }
        }
    }

    private void loadIcon(SimpleDraweeView iconView, FloatingWindowResultModel.ListItem listItem) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        // The icon scales with screen width over the item's base width. For a 1080px screen,
        // base_width 750 and bk_width 100, the rate is 1.44 and the side is 144px.
        float density = ResourceUtils.getDisplayInfo().getScreenWidth();
        float rate = density / listItem.base_width;
        layoutParams.width = (int) (listItem.bk_width * rate);
        // Height copies width, so the icon is always square.
        layoutParams.height = layoutParams.width;
        iconView.setLayoutParams(layoutParams);
        // 判断是否是动画显示
        if (!StringUtils.isEmpty(listItem.gif)) {
            // A non-empty gif takes priority; bk_img is loaded only when gif is empty or null.
            ImageLoader.loadAnimated(iconView, listItem.gif, ImageRequest.CacheChoice.DEFAULT, true);
        } else {
            ImageLoader.loadImage(iconView, listItem.bk_img, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    public void setOnRemoveItemListener(RemoveItemListener listener) {
        removeItemListener = listener;
    }

    /**
     * Implemented by the window's owner, which receives this window as the view to take out.
     */
    public interface RemoveItemListener {
        void onItemRemoved(View view);
    }
}
