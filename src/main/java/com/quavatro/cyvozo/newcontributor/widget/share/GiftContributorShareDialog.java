/*
 * Shows a bottom-anchored dialog with a gift contributor card above a grid of share buttons. The
 * card holds an avatar, id, nick, titles, a top-three list and a QR code of the share URL. The
 * constructor only stores its inputs and positions the window. onCreate inflates the layout, adds
 * one grid view per ShareItem in list order, sets up the contributor list, and binds the card only
 * when the bean has a non-empty share URL. The onCreate click handlers read shareData when
 * clicked, so setShareData can change what a later click shares. bindShareItems replaces those
 * handlers with ones that share one fixed object. Each click dismisses shareable items, notifies
 * the optional listener, shares and sends a tracking event.
 */
package com.quavatro.cyvozo.newcontributor.widget.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.yoojia.qrcode.qrcode.QRCodeEncoder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.shareparam.ShareParam;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareAction;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackShareCopyUrl;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.newcontributor.normalcontributor.adapter.GiftPreviewContributorAdapter;
import com.quavatro.cyvozo.newcontributor.normalcontributor.bean.ShareContributorBean;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorListModel;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;
import com.quavatro.cyvozo.widget.shareitem.CopyLinkShareItem;
import com.quavatro.cyvozo.widget.shareitem.QqShareItem;
import com.quavatro.cyvozo.widget.shareitem.QzoneShareItem;
import com.quavatro.cyvozo.widget.shareitem.ShareItem;
import com.quavatro.cyvozo.widget.shareitem.WeixinMomentsShareItem;
import com.quavatro.cyvozo.widget.shareitem.WeixinShareItem;

import java.util.ArrayList;
import java.util.List;

public class GiftContributorShareDialog extends Dialog {
    /**
     * 构造方法
     *
     * @param context 上下文
     */
    GiftContributorShareDialog(@NonNull Activity context, @NonNull List<ShareItem> shareItems, @NonNull Object shareData, @NonNull ShareContributorBean shareContributorBean) {
        super(context, R.style.ReactShareDialog);
        this.context = context;
        this.shareItems = shareItems;
        this.shareData = shareData;
        this.contributorBean = shareContributorBean;

        // Tapping outside the dialog cancels it.
        setCanceledOnTouchOutside(true);

        // getWindow can return null, so gravity is applied only when a window exists; BOTTOM
        // anchors the dialog to the screen's lower edge.
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
        }

        setOwnerActivity(context);
    }

    private ImageView backgroundView;
    private SimpleDraweeView avatarView;
    private TextView idView;
    private TextView nickView;
    private GridLayout shareGrid;
    private RecyclerView contributorRecycler;
    private TextView weekTitleView;
    private TextView weekSubtitleView;
    private ImageView qrcodeView;
    private TextView qrcodeTipView;
    private Context context;
    private GiftPreviewContributorAdapter adapter;
    private LinearLayout shareContainer;
    /*分享需要的数据*/
    private ShareContributorBean contributorBean;
    /*分享的按钮数据*/
    private final List<ShareItem> shareItems;
    private Object shareData; /*分享的数据*/

    /**
     * Called on every button click, before the item shares and whether or not the item is
     * shareable.
     */
    public interface OnItemClickListener {
        void onItemClick(ShareItem item);
    }

    /**
     * 分享项的点击
     */
    private OnItemClickListener itemClickListener;

    /**
     * A null listener is allowed; the click handlers check for null before calling it.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * 设置要分享的数据
     *
     * @param shareObj 数据
     */
    public void setShareData(@NonNull Object shareObj) {
        // The onCreate click handlers read this field through getShareData at click time, so a
        // call made after the dialog is shown still affects the next click.
        this.shareData = shareObj;
    }

    /**
     * 设置并绑定分享项
     *
     * @param shareData 分享对象数据
     */
    public void bindShareItems(Object shareData) {
        // An empty or null grid means onCreate has not run yet, so there are no views to wire.
        if (shareGrid == null || shareGrid.getChildCount() == 0) {
            return; /*尚未加载视图*/
        }
        // Views are matched to items by index, so any count mismatch leaves the onCreate handlers
        // in place.
        if (shareItems.size() != shareGrid.getChildCount()) {
            return;
        }
        for (int i = 0; i < shareGrid.getChildCount(); i++) {
            View shareItemView = shareGrid.getChildAt(i);
            final ShareItem shareItem = shareItems.get(i);
            // This replaces the listener set in onCreate; it shares the captured argument without
            // a null check and always tracks with trackShare, copy link included.
            shareItemView.setOnClickListener(v -> {
                if (shareItem.isShareable()) {
                    dismiss();
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(shareItem);
                }
                shareItem.share(this, shareData);
                trackShare(shareItem);
            });
        }
    }

    private Object getShareData() {
        return this.shareData;
    }

    public View getShareContainer() {
        return shareContainer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; setContentView attaches it later.
        View customView = inflater.inflate(R.layout.dialog_preview_share, null);
        shareContainer = (LinearLayout) customView.findViewById(R.id.gift_contributor_share_llyt);
        qrcodeView = (ImageView) customView.findViewById(R.id.contributor_share_qrcode_iv);
        qrcodeTipView = (TextView) customView.findViewById(R.id.contributor_share_qrcode_tip_tv);
        contributorRecycler = (RecyclerView) customView.findViewById(R.id.contributor_share_recycleview);
        weekSubtitleView = (TextView) customView.findViewById(R.id.contributor_share_week_subtitle_tv);
        backgroundView = (ImageView) customView.findViewById(R.id.contributor_share_bg_iv);
        avatarView = (SimpleDraweeView) customView.findViewById(R.id.contributor_share_iv);
        idView = (TextView) customView.findViewById(R.id.contributor_share_id_tv);
        nickView = (TextView) customView.findViewById(R.id.contributor_share_nick_tv);
        weekTitleView = (TextView) customView.findViewById(R.id.contributor_share_week_title_tv);
        shareGrid = (GridLayout) customView.findViewById(R.id.widget_share_container_grid);
        // Views are added in list order, so grid child i belongs to shareItems.get(i), which
        // bindShareItems relies on.
        for (final ShareItem si : shareItems) {
            View view = si.createView(getContext(), inflater);
            // Dismisses first for shareable items, then notifies the listener; sharing and
            // tracking happen only when share data is set, with copy link getting its own event.
            view.setOnClickListener(v -> {
                if (si.isShareable()) {
                    dismiss();
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(si);
                }
                if (getShareData() != null) {
                    si.share(this, getShareData());

                    if (si instanceof CopyLinkShareItem) {
                        trackCopyUrl();
                    } else {
                        trackShare(si);
                    }
                }
            });

            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();

            //计算子view的宽度
            int width = ScreenUtils.getScreenWidth(getContext()) / 4;
            layoutParams.width = width;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            shareGrid.addView(view, layoutParams);
        }

        //设置榜单信息
        setupRecyclerView();

        // The adapter exists by this point, which bindContributorData needs because it reads and
        // fills the adapter's items.
        setContentView(customView);

        /*存在才显示*/
        if (contributorBean != null && !TextUtils.isEmpty(contributorBean.getShareUrl())) {
            // The card is bound only here, so without a bean or a share URL its views keep their
            // inflated content and stay hidden.
            shareContainer.setVisibility(View.VISIBLE);
            bindContributorData(contributorBean);
        } else {
            shareContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 分享埋点
     * @param item 分享平台
     */
    private void trackShare(ShareItem item) {
        // Items other than the four matched types, such as Sina or picture items, are tracked with
        // an empty platform.
        String platform = "";
        if (item instanceof WeixinShareItem) { /*微信好友*/
            platform = "weixin";
        } else if (item instanceof WeixinMomentsShareItem) { /*微信朋友圈*/
            platform = "weixin_zone";
        } else if (item instanceof QqShareItem) { /*QQ好友*/
            platform = "qq";
        } else if (item instanceof QzoneShareItem) { /*QQ空间*/
            platform = "qq_zone";
        }
        String objUid = "";
        String role = "user";
        // The role becomes "liver" only when the card's user id equals the logged-in uid;
        // otherwise it stays "user".
        if (contributorBean != null && contributorBean.getUserModel() != null) {
            objUid = String.valueOf(contributorBean.getUserModel().id); /*对方的id*/
            if (contributorBean.getUserModel().id == UserManager.getInstance().getUid()) { /*自己*/
                role = "liver";
            }
        }
        // Method is "5" when the share data is a ShareParam and "0" for any other or missing data.
        String method = "0";
        if (getShareData() != null && getShareData() instanceof ShareParam) {
            method = "5";
        }
        TrackShareAction data = new TrackShareAction();
        data.platform = platform;
        data.type = "gift_contribution";
        data.obj_uid = objUid;
        data.role = role;
        data.method = method;
        // Current milliseconds times 1000, so 1,700,000,000,000 ms is sent as "1700000000000000".
        data.timestamp = String.valueOf(System.currentTimeMillis() * 1000);

        Trackers.sendTrackData(data);
    }

    /**
     * 复制分享链接埋点
     */
    private void trackCopyUrl() {
        // The uid is an empty string when the bean or its user model is absent.
        String uid = "";
        if (contributorBean != null && contributorBean.getUserModel() != null) {
            uid = String.valueOf(contributorBean.getUserModel().id); /*对方的id*/
        }
        TrackShareCopyUrl data = new TrackShareCopyUrl();
        data.live_uid = uid;
        Trackers.sendTrackData(data);
    }

    /**
     * contributorBean must be non-null here, because onCreate calls this before checking the bean,
     * and the adapter needs isMySelf.
     */
    private void setupRecyclerView() {
        contributorRecycler.setHasFixedSize(true);
        final SafeLinearLayoutManager mLayoutManager = new SafeLinearLayoutManager(context);
        mLayoutManager.setOrientation(SafeLinearLayoutManager.VERTICAL);
        mLayoutManager.setSmoothScrollbarEnabled(true);
        contributorRecycler.setLayoutManager(mLayoutManager);
        adapter = new GiftPreviewContributorAdapter(context, contributorBean.isMySelf());
        contributorRecycler.setAdapter(adapter);
    }

    /**
     * Returns early and leaves the inflated views unchanged when either the user model or the
     * contributor list model is missing.
     */
    private void bindContributorData(ShareContributorBean shareContributorBean) {
        if (shareContributorBean == null) {
            return;
        }
        final UserModel userModel = shareContributorBean.getUserModel();
        final GiftContributorListModel giftContributorListModel = shareContributorBean.getGiftContributorListModel();
        String type = shareContributorBean.getContributorType(); /*对应栏位，用于显示文案*/
        if (userModel == null || giftContributorListModel == null) {
            return;
        }
        // Converts 100 dp to pixels and rounds to nearest; at density 3 this gives 300.5, which
        // truncates to 300. The avatar loads asynchronously and is set only if the bitmap is
        // valid.
        final int avatarWidth = (int) (AndroidUnit.DP.toPx(100) + 0.5f);
        String thePortrait = ImageUrlBuilder.buildSquareScaleUrl(userModel.getPortrait(), avatarWidth, avatarWidth);
        BitmapUtils.loadBitmap(thePortrait, (bitmap, s) -> {
            if (BitmapUtils.isValidBitmap(bitmap)) {
                avatarView.setImageBitmap(bitmap);
            }
        });
        idView.setText(String.valueOf(userModel.id));
        if (TextUtils.isEmpty(userModel.nick)) {
            nickView.setVisibility(View.GONE);
        } else {
            nickView.setVisibility(View.VISIBLE);
            nickView.setText(userModel.nick);
        }

        if (TextUtils.isEmpty(giftContributorListModel.share_title)) {
            weekTitleView.setVisibility(View.GONE);
        } else {
            weekTitleView.setVisibility(View.VISIBLE);
            weekTitleView.setText(giftContributorListModel.share_title);
        }

        if (shareContributorBean.isMySelf()) {
            // The tip text depends on whether the card belongs to the current user.
            qrcodeTipView.setText(String.valueOf("感谢宝宝们的支持"));
        } else {
            qrcodeTipView.setText(String.valueOf("和我一起支持TA"));
        }

        // Gender 0 selects the woman background; every other value selects the man background.
        if (userModel.gender == 0) {/*女*/
            backgroundView.setImageResource(R.drawable.contributor_share_woman_bg);
        } else { /*男*/
            backgroundView.setImageResource(R.drawable.contributor_share_man_bg);
        }

        // Picks the subtitle by ranking period. "all" also hides the title that may have been
        // shown above. A null or unknown type leaves the subtitle as inflated.
        if (type != null) {
            switch (type) {
                case "day":
                    weekSubtitleView.setText(String.valueOf("礼物贡献日榜 TOP3"));
                    break;
                case "week":
                    weekSubtitleView.setText(String.valueOf("礼物贡献周榜 TOP3"));
                    break;
                case "month":
                    weekSubtitleView.setText(String.valueOf("礼物贡献月榜 TOP3"));
                    break;
                case "all":
                    weekTitleView.setVisibility(View.GONE);
                    weekSubtitleView.setText(String.valueOf("礼物贡献总榜 TOP3"));
                    break;
                default:
                    break;
            }
        }

        // Clears earlier items so that rebinding replaces the list instead of appending to it.
        if (!CollectionUtils.isEmpty(adapter.getItems())) {
            adapter.getItems().clear();
        }

        // Usually three rows; for example, a list of five yields its first three entries, and a
        // list of one yields that entry plus two empty models.
        adapter.addItems(buildTopThree(giftContributorListModel.contributions));
        adapter.notifyDataSetChanged();

        // The QR code is drawn only for a non-empty URL, so a blank URL leaves the image
        // untouched.
        if (!TextUtils.isEmpty(shareContributorBean.getShareUrl())) {
            qrcodeView.setImageBitmap(createQrCode(shareContributorBean.getShareUrl()));
        }
    }

    /**
     * Pads lists shorter than three with empty models; longer lists are cut to indexes 0 to 2, and
     * null entries there are skipped, which can leave fewer than three rows.
     */
    private ArrayList buildTopThree(ArrayList<GiftContributorModel> contributions) {
        ArrayList<GiftContributorModel> topThreeContributorModels = new ArrayList<>();
        if (contributions == null || contributions.size() == 0) {
            topThreeContributorModels.add(new GiftContributorModel());
            topThreeContributorModels.add(new GiftContributorModel());
            topThreeContributorModels.add(new GiftContributorModel());
        } else if (contributions.size() == 1) {
            topThreeContributorModels.add(contributions.get(0));
            topThreeContributorModels.add(new GiftContributorModel());
            topThreeContributorModels.add(new GiftContributorModel());
        } else if (contributions.size() == 2) {
            topThreeContributorModels.add(contributions.get(0));
            topThreeContributorModels.add(contributions.get(1));
            topThreeContributorModels.add(new GiftContributorModel());
        } else {
            for (int i = 0; i < contributions.size(); i++) {
                GiftContributorModel giftContributorModel;
                if (i == 0) {
                    giftContributorModel = contributions.get(0);
                } else if (i == 1) {
                    giftContributorModel = contributions.get(1);
                } else if (i == 2) {
                    giftContributorModel = contributions.get(2);
                } else {
                    break;
                }
                if (giftContributorModel != null) {
                    topThreeContributorModels.add(giftContributorModel);
                }
            }
        }
        return topThreeContributorModels;
    }


    private Bitmap createQrCode(String shareAddr) {
        // Encodes the URL as a 70 dp square QR bitmap with error correction level M and no padding
        // or margin.
        Bitmap qrcode = new QRCodeEncoder.Builder().errorCorrectionLevel(ErrorCorrectionLevel.M).width(DensityUtils.dp2px(context, 70.0F)).height(DensityUtils.dp2px(context, 70.0F))
                .paddingPx(0).marginPt(0).build().encode(shareAddr);
        return qrcode;
    }
}
