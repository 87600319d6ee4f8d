/*
 * Builds the share sheet content: a grid of share targets for Weibo, WeChat, WeChat Moments, QQ,
 * Qzone and copying a link, plus an optional entry image that opens a web page. showShareItems
 * fills the adapter and slides the whole view in, after which the grid cells slide in with
 * staggered delays. hideShareItems slides the cells out in reverse, then the whole view, and
 * finally calls the close listener's onDismissFinished. Each share item asks the listener to
 * close, reports the action through ShareTracker and passes shareData and the user to ShareHelper,
 * and Qzone results come back through shareListener as MessageDispatcher events.
 */
package com.quavatro.cyvozo.business.user.account.ui.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;
import com.quavatro.cyvozo.business.user.account.ui.OtherUserHomeActivity;
import com.quavatro.cyvozo.business.user.usershare.model.HomeShareDataModel;
import com.quavatro.cyvozo.common.helper.StringUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.http.RequestParams;
import com.quavatro.cyvozo.mechanism.image.ImageLoadHelper;
import com.quavatro.cyvozo.mechanism.log.ShareTracker;
import com.quavatro.cyvozo.mechanism.newshare.entity.ShareTitleBlockModel;
import com.quavatro.cyvozo.mechanism.newshare.template.TemplateManager;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.mechanism.thirdpart.qq.QqShareHelper;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class HomeShareView extends CustomBaseViewRelative implements View.OnClickListener, Animation.AnimationListener {
    private static final String TAG = HomeShareView.class.getSimpleName();
    private GridView shareGrid;
    private ArrayList<RoomShareItem> shareItems;
    private ShareItemAdapter adapter;
    private OnDialogCloseListener closeListener;
    private String enterKind;
	private ShareTitleBlockModel shareTitleBlock;// 入口模型
    private SimpleDraweeView entryImage;// 入口图标
    private UserModel user;
    /**
     * This field holds the share data passed to this instance's constructor.
     */
    private HomeShareDataModel shareData;
    /**
     * Turns QQ SDK callbacks into MessageDispatcher events: QqShareHelper's shareType 0 maps to
     * event 50002 and 1 maps to 50003, and any other shareType dispatches nothing. The second
     * argument is 1 on completion, 2 on cancel and 4 on error, and the error case carries the
     * SDK's error message.
     */
    public IUiListener shareListener= new IUiListener(){
		// Ignores repeated completion callbacks arriving within 300 ms
		private long completeTime= - 1;
		@Override
		public void onCancel() {
			switch(QqShareHelper.getInstance().shareType){
			case 0:
				MessageDispatcher.getInstance().dispatch(50002,2, 0, "用户取消分享");
				break;
			case 1:
				MessageDispatcher.getInstance().dispatch(50003,2,0,"用户取消分享");
				break;
			}
		}

		@Override
		public void onComplete(Object response) {
			long curTime= System.currentTimeMillis();
			// Example: a first completion at time T is dispatched and its time is stored; another
			// at T+120 ms is dropped; one at T+300 ms passes and becomes the new stored time.
			if(-1 == completeTime || (curTime - completeTime) >=300){
				completeTime= System.currentTimeMillis();
				switch(QqShareHelper.getInstance().shareType){
				case 0:
					MessageDispatcher.getInstance().dispatch(50002,1, 0, "分享成功");
					break;
				case 1:
					MessageDispatcher.getInstance().dispatch(50003,1,0,"分享成功");
					break;
				}
			}
		}

		
		@Override
		public void onError(UiError e) {
			switch(QqShareHelper.getInstance().shareType){
			case 0:
				MessageDispatcher.getInstance().dispatch(50002,4, 0, e.errorMessage);
				break;
			case 1:
				MessageDispatcher.getInstance().dispatch(50003,4,0,e.errorMessage);
				break;
			}
		}
	};
    /**
     * Constructor used by HomeShareDialog. A view built from attributes leaves user and shareData
     * null, so its share actions return early and copying the link shows the failure toast.
     */
    public HomeShareView(Context context, UserModel user, HomeShareDataModel resultEntity){
        super(context);
        this.user = user;
        shareData = resultEntity;
    }

    public HomeShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_room_share;
    }

    @Override
    protected void initViews() {
        shareGrid = (GridView) findViewById(R.id.share_grid_view);
        // The hosting context must be an Activity, because the adapter constructor takes one; the
        // grid stays empty until showShareItems supplies items.
        adapter = new ShareItemAdapter((Activity) getContext());
        shareGrid.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        /* 设置入口图片点击事件 */
        entryImage = (SimpleDraweeView) findViewById(R.id.im_share_activity_entry);
        entryImage.setOnClickListener(this);
    }

    /**
     * Each call reloads the entry block and rebuilds the item list, so the sheet shows
     * TemplateManager's current entry. The whole view slides in first, and ShowGridListener then
     * reveals the grid and starts the per-cell animations.
     */
    public void showShareItems() {
        // 加载入口
        loadEntry();
        shareItems = createShareItems();
        adapter.setItems(shareItems);
        adapter.notifyDataSetChanged();
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
        animation.setAnimationListener(new ShowGridListener());
        startAnimation(animation);
    }

    public void setEnter(String enterKind) {
        this.enterKind = enterKind;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_share_activity_entry:// 点击入口跳入WEB
                // Nothing opens until loadEntry has fetched a block from TemplateManager.
                if (null != shareTitleBlock) {
                    RequestParams rp = new RequestParams(shareTitleBlock.url);
                    WebKitParam webKitParam = new WebKitParam("", rp);
                    InKeWebActivity.openLink(getContext(), webKitParam);
                }
                break;
        }
    }

    private void startEntryAnimation() {
        // Cells enter one after another: with four cells the start offsets are 10, 60, 110 and 160
        // ms.
        long delay = 10;
        if (shareGrid != null) {
            for (int i = 0; i < shareGrid.getChildCount(); i++) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in);
                animation.setStartOffset(delay);
                shareGrid.getChildAt(i).startAnimation(animation);
                delay += 50;
            }
        }
    }

    private void startExitAnimation() {
        long delay = 10;
        if (shareGrid != null) {
            // Cells leave in reverse order, last cell first. With six cells, i runs from 5 down to
            // 0 at offsets of 10 through 260 ms. With no cells, the max keeps i at 0, so the loop
            // still runs once and the whole-view animation that ends the dismissal is still
            // scheduled.
            for (int i = Math.max(shareGrid.getChildCount() - 1, 0); i >= 0; i--) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                if (animation == null)
                    return;

                animation.setStartOffset(delay);
                // Fill-after keeps each cell at its end position so it does not snap back before
                // the dialog closes.
                animation.setFillAfter(true);
                // Only the pass for the first cell posts the whole-view slide-out, 250 ms after
                // the cell animations begin.
                if (i == 0) {
                    this.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
                            outAnimation.setAnimationListener(new ShowGridListener());
                            outAnimation.setFillAfter(true);
                            // This call replaces the ShowGridListener set two lines above, so
                            // HideGridListener receives the end callback and drives the close.
                            outAnimation.setAnimationListener(new HideGridListener());
                            startAnimation(outAnimation);
                        }
                    }, 250);
                }
                // getChildAt returns null when the grid has no child at i, as in the empty-grid
                // pass.
                if (shareGrid.getChildAt(i) != null)
                    shareGrid.getChildAt(i).startAnimation(animation);
                delay += 50;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }

    /**
     * Ends the whole-view slide-in by revealing the grid and starting the staggered cell entries.
     */
    private class ShowGridListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            shareGrid.setVisibility(View.VISIBLE);
            startEntryAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }
    }

    /**
     * Ends the whole-view slide-out by hiding the grid and telling the listener the animation is
     * over. In HomeShareDialog, this is where the dialog is actually dismissed.
     */
    private class HideGridListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation arg0) {

        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            shareGrid.setVisibility(View.GONE);
            if (closeListener != null) {
                closeListener.onDismissFinished();
            }
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {

        }
    }

    @Override
    public void onAnimationEnd(Animation arg0) {

    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    /**
     * Implemented by HomeShareDialog: onCloseRequested starts its close and onDismissFinished
     * completes it.
     */
    public interface OnDialogCloseListener {
        //exit animation finished
        public void onDismissFinished();

        //user clicked a share item
        public void onCloseRequested();
    }

    public void setOnDialogCloseListener(OnDialogCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void hideShareItems() {
        startExitAnimation();
    }

    /**
     * Items appear in the grid in list order. Each platform item calls onCloseRequested before
     * sharing, so the exit animation runs while the share starts, and the share methods drop
     * repeated taps via ClickUtils.
     */
    private ArrayList<RoomShareItem> createShareItems() {
        ArrayList<RoomShareItem> list = new ArrayList<RoomShareItem>();
        list.add(new RoomShareItem(AppContextUtils.getString(R.string.share_sinaweibo), R.drawable.weibo_share_selector) {

            @Override
            public void onClick() {

                if (closeListener != null) {
                    closeListener.onCloseRequested();
                }
                reportShare("weibo", "0");
                shareToWeibo();
            }
        });
        list.add(new RoomShareItem(AppContextUtils.getString(R.string.share_wechat), R.drawable.share_wechat_selector) {

            @Override
            public void onClick() {
                if (closeListener != null) {
                    closeListener.onCloseRequested();
                }
                reportShare("weixin", "0");
                shareToWechat();
            }
        });
        list.add(new RoomShareItem(AppContextUtils.getString(R.string.share_friendcircle), R.drawable.share_wechat_quan_selector) {

            @Override
            public void onClick() {
                if (closeListener != null) {
                    closeListener.onCloseRequested();
                }
                reportShare("weixin_zone", "0");
                shareToWechatMoments();
            }
        });
        list.add(new RoomShareItem(AppContextUtils.getString(R.string.share_qq), R.drawable.share_qq_selector) {

            @Override
            public void onClick() {
                if (closeListener != null) {
                    closeListener.onCloseRequested();
                }
                reportShare("qq", "0");
                shareToQq();
            }
        });
        list.add(new RoomShareItem(AppContextUtils.getString(R.string.share_qqzone), R.drawable.share_qq_zone_selector) {

            @Override
            public void onClick() {
                if (closeListener != null) {
                    closeListener.onCloseRequested();
                }
                reportShare("qq_zone", "0");
                shareToQzone();
            }
        });

        list.add(new RoomShareItem(AppContextUtils.getString(R.string.share_copy_link), R.drawable.copy_icon) {

			@Override
            public void onClick() {
                // The double-click check runs before the report and the close here, so a rapid
                // second tap neither reports nor closes again.
                if (ClickUtils.isFastDoubleClick(HomeShareView.this)) {
                    return;
                }
                reportShare("", "2");
                if (closeListener != null) {
                    closeListener.onCloseRequested();
                }

                ClipboardManager clipManager = (ClipboardManager)
                        getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The link is copied only when share data, the user, a non-blank address and the
                // clipboard service are all present; otherwise the failure toast appears. Example:
                // address A for user id 42 yields "A?uid=42".
                if (shareData != null && user != null && !StringUtils.isBlank(shareData.share_addr) && clipManager != null) {
                    String share_addr = shareData.share_addr + "?uid=" + user.id;

                    clipManager.setPrimaryClip(ClipData.newPlainText("text", share_addr));

                    ToastUtils.show(AppContextUtils.getString(R.string.share_copy_link_success));
                } else {
                    ToastUtils.show(AppContextUtils.getString(R.string.share_copy_link_fail));
                }
            }
        });

        return list;
    }

    public void shareToQq() {

        // Missing share data, or repeated taps within ClickUtils' window, end here. The host
        // context must be an OtherUserHomeActivity, and this QQ share passes no result listener.
        if (null == shareData || ClickUtils.isFastDoubleClick(this)) {
            return;
        }
        ShareHelper.shareToQq((OtherUserHomeActivity) getContext(), shareData.share_addr, shareData.title, shareData.content, user, null);
    }

    public void shareToQzone() {
        if (null == shareData || ClickUtils.isFastDoubleClick(this))
            return;
        // Requires a CyvoZoBaseActivity host, and shareListener receives the Qzone result.
        ShareHelper.shareToQzone((CyvoZoBaseActivity) getContext(), shareData.share_addr, shareData.title, shareData.content, user, shareListener);
    }

    public void shareToWeibo() {
        if (null == shareData || ClickUtils.isFastDoubleClick(this))
            return;
        // Requires an OtherUserHomeActivity host, whose weiboShareHandler is passed to
        // ShareHelper.
        ShareHelper.shareToWeibo((Activity) getContext(), ((OtherUserHomeActivity) getContext()).weiboShareHandler, shareData.share_addr, shareData.title, shareData.content, user);
    }

    public void shareToWechatMoments() {

        if (null == shareData || ClickUtils.isFastDoubleClick(this)) {
            return;
        }
        ShareHelper.shareToWechatMoments((Activity) getContext(), shareData.share_addr, shareData.title, shareData.content, user);
    }

    public void shareToWechat() {
        if (null == shareData || ClickUtils.isFastDoubleClick(this)) {
            return;
        }
        ShareHelper.shareToWechat((Activity) getContext(), shareData.share_addr, shareData.title, shareData.content, user);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once the listener is dropped, animations that end after detachment no longer call back
        // into the dialog.
        closeListener = null;

    }

    private void reportShare(String platform, String share_type) {

        // Reports nothing when user is null. share_type is "0" for platform shares and "2" for the
        // copied link, and enterKind is whatever setEnter last stored.
        if (user != null)
            ShareTracker.sendShareAction("", user.id, "", "", platform, share_type, enterKind, "", "");
    }

    private void loadEntry() {

        shareTitleBlock = TemplateManager.getInstance().getShareTitleBlock();
        // The entry image becomes visible only when a block has both an image and a URL; otherwise
        // its visibility stays as the layout set it.
        if (null == shareTitleBlock || TextUtils.isEmpty(shareTitleBlock.img) || TextUtils.isEmpty(shareTitleBlock.url))
            return;
        ImageLoadHelper.displayImage(shareTitleBlock.img, entryImage);
        entryImage.setVisibility(View.VISIBLE);
    }
}
