/*
 * Shows a full-width bottom dialog with two share buttons for a live-room screenshot. A click does
 * no sharing itself: onClick packs the dialog, view and a JoinPoint into an OnClickClosure and
 * hands it to RoomVisitorAspect.aroundOnClick, and only when that closure runs does onClickAdvice
 * apply the base click behaviour, build the share image and pass it to ScreenshotShareHelper
 * before dismissing. The share image is a layout rendered off-screen: the saved screenshot cropped
 * below the status bar, a QR code of the room's share address plus tracking parameters, and the
 * creator's nickname and id. Share outcomes come back through shareListener, which turns
 * completion codes into MessageDispatcher events.
 */
package com.quavatro.cyvozo.business.room.share.screenshot;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.share.core.ShareListener;
import com.quavatro.cyvozo.base.share.core.ShareTarget;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.mechanism.ManagerProvider;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.newshare.ShareClients;
import com.quavatro.cyvozo.mechanism.newshare.ShareUtils;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * <p>
 * 截图分享弹窗
 */
public class ScreenshotShareDialog extends CommonDialog implements View.OnClickListener {

    /**
     * Used to inflate the share layout, measure the screen and start the share, so it must stay
     * valid until a share button is handled.
     */
    private Activity activity;

    private LiveModel liveModel;
    /**
     * Path of the saved screenshot; it is decoded only when a share button is pressed, not when
     * the dialog is built.
     */
    private String screenshotFile;

    private TextView wechatButton;
    private TextView wechatMomentButton;

    /**
     * The buttons are looked up after setContentView because they come from that layout; both ids
     * must exist in it or setOnClickListener fails on a null view.
     */
    public ScreenshotShareDialog(Activity activity, String file, LiveModel liveModel) {
        super(activity, R.style.RoomShareDialog);
        this.activity = activity;

        setOwnerActivity(activity);
        setContentView(R.layout.screenshot_share_dialog);

        this.wechatButton = (TextView) findViewById(R.id.share_wechat);
        this.wechatButton.setOnClickListener(this);
        this.wechatMomentButton = (TextView) findViewById(R.id.share_wechat_moment);
        this.wechatMomentButton.setOnClickListener(this);

        this.screenshotFile = file;
        this.liveModel = liveModel;
    }

    @Override
    protected void initDialogAttrs(Context context) {
        this.setCanceledOnTouchOutside(true);
        Window dialogWindow = this.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_animation); // 添加动画
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = DensityUtils.dp2px(context, 157.0f);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        if (context instanceof Activity) {
            this.setOwnerActivity((Activity) context);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    static {
        // Runs at class load so onClickJoinPoint is set before any instance can receive a click.
        initJoinPoints();
    }

    /**
     * Shared by every instance; it describes the execution of onClick, while the per-click
     * JoinPoint is built in onClick.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("ScreenshotShareDialog.java", ScreenshotShareDialog.class);
        // The signature strings must match onClick's modifier (1 is public), name, declaring class
        // and parameter; renaming or moving the method or class without updating them leaves the
        // join point describing a signature that no longer exists.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.share.screenshot.ScreenshotShareDialog", "android.view.View", "v", "", "void"), 101);
    }

    @Override
    public void onClick(View v) {
        // This dialog is recorded as both the executing object and the target, and the clicked
        // view as the only argument.
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect visitorAspect = com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect.getInstance();
        // The order here must match the indexes OnClickClosure.run reads: 0 the dialog, 1 the
        // view, 2 the join point.
        Object[] state = new Object[]{this, v, joinPoint};
        OnClickClosure closure = new OnClickClosure(state);
        // Sharing happens only if the aspect runs this closure; if it does not, the click has no
        // effect at all, not even the base CommonDialog handling.
        visitorAspect.aroundOnClick(closure.linkClosureAndJoinPoint(69648));
    }

    /**
     * Static so the closure can call it with the dialog passed in; the base click handling goes
     * through callSuperOnClick because super cannot be reached from a static method. Each share
     * button dismisses the dialog after the share call returns; any other view id gets only the
     * base handling.
     */
    static final void onClickAdvice(ScreenshotShareDialog dialog, View v, JoinPoint joinPoint) {
        dialog.callSuperOnClick(v);
        switch (v.getId()) {
            case R.id.share_wechat:
                dialog.shareToWechat();
                dialog.dismiss();
                break;
            case R.id.share_wechat_moment:
                dialog.shareToWechatMoment();
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void shareToWechat() {
        // The enter value "screenshot" matches neither "start", "secret" nor "record" in the
        // helper, so tracking takes its last branch, which reports the creator's id and the role
        // computed from the admin flag.
        Bitmap shareBitmap = createScreenshotBitmap("wechat");
        ScreenshotShareHelper.shareImageToWeixin(this.activity, this.liveModel, "screenshot",
                shareListener, ShareClients.getGlobalShareClient(), shareBitmap, ManagerProvider.getAdminManager().isManager());
    }

    /**
     * Differs from shareToWechat only in the helper method called and so in the share target; the
     * image is built with the same "wechat" channel value.
     */
    private void shareToWechatMoment() {
        Bitmap shareBitmap = createScreenshotBitmap("wechat");
        ScreenshotShareHelper.shareImageToWeixinMoment(this.activity, this.liveModel, "screenshot",
                shareListener, ShareClients.getGlobalShareClient(), shareBitmap, ManagerProvider.getAdminManager().isManager());
    }

    /**
     * 创建分享的截图Bitmap
     *
     * @param shareFrom 分享渠道
     * @return 截图Bitmap
     */
    private Bitmap createScreenshotBitmap(String shareFrom) {
        // Inflated with no parent, so the view is never attached to the screen and exists only to
        // be drawn into a bitmap.
        LayoutInflater inflater = activity.getLayoutInflater();
        View screenshotResult = inflater.inflate(R.layout.screenshot_result_view, null);
        final ImageView screenshot = (ImageView) screenshotResult.findViewById(R.id.screenshot);
        final ImageView qrCode = (ImageView) screenshotResult.findViewById(R.id.qr_code);
        final TextView nickName = (TextView) screenshotResult.findViewById(R.id.nickname);
        final TextView inkeId = (TextView) screenshotResult.findViewById(R.id.inke_id);
        // QR side length in pixels; 120dp becomes 360px at a density of 3, and the encoder output
        // is exactly that square.
        final int qrCodeWidthPx = DensityUtils.dp2px(activity, 120.0f);
        int screenWidth = ScreenUtils.getScreenWidth((Context) activity);
        int screenHeight = ScreenUtils.getScreenHeight((Context) activity);
        Bitmap qrCodeImage;
        try {
            Bitmap liveImage = BitmapFactory.decodeFile(this.screenshotFile);
            // Cuts the status bar off the top: on a 1080x1920 screen with a 72px status bar this
            // takes the region from y=72, 1080 wide and 1848 tall. If the file cannot be decoded,
            // or the decoded image is smaller than that region, the exception is caught below and
            // the method returns null.
            Bitmap croppedImage = Bitmap.createBitmap(liveImage, 0, ScreenUtils.getStatusBarHeight(activity), screenWidth, screenHeight - ScreenUtils.getStatusBarHeight(activity));

            screenshot.setImageBitmap(croppedImage);

            StringBuilder shareUrl = new StringBuilder(liveModel.share_addr);
            // The suffix starts with "&", so share_addr is expected to already carry a query
            // string; for uid 42 and "wechat" it adds &share_uid=42&share_from=wechat&, the time
            // parameter, then &share_origin=share_qrcode.
            shareUrl.append("&share_uid=").append(UserManager.getInstance().getUid()).append("&share_from=").append(shareFrom).append("&").append(ShareUtils.getShareTimeParam()).append("&share_origin=share_qrcode");
            String content = shareUrl.toString();

            qrCodeImage = encodeQrCode(content, qrCodeWidthPx);
        } catch (Exception e) {
            // Any failure in decoding, cropping or QR encoding ends here, leaving nothing set on
            // the layout and returning null instead of a partial image.
            return null;
        }
        qrCode.setImageBitmap(qrCodeImage);

        // With no creator, the nickname and id views keep whatever text the layout gives them.
        if (liveModel.creator != null) {
            nickName.setText(liveModel.creator.nick);
            inkeId.setText(ResourceUtils.getString(R.string.screenshot_share_inke_id, String.valueOf(liveModel.creator.id)));
        }

        // Renders the still-unattached layout, with screenshot, QR code and creator text in place,
        // into the bitmap that is shared.
        return BitmapUtils.createBitmapFromView(screenshotResult);
    }

    private void callSuperOnClick(View v) {
        super.onClick(v);
    }

    /**
     * Passed to both helper methods; every event it raises goes to channel 50000, differing only
     * in sub-code and message.
     */
    public ShareListener.ShareCallback shareListener = new ShareListener.ShareCallback() {

        @Override
        protected void onComplete(ShareTarget target, int code, Throwable throwable) {
            // Only 200, 201 and 202 are handled as success, cancel and error; any other code is
            // dropped.
            switch (code) {
                case 200:
                    onShareSuccess(target, code);
                    break;
                case 201:
                    onShareCancel(target);
                    break;
                case 202:
                    onShareError(target, code, throwable);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onStart(ShareTarget target) {
        }

        @Override
        public void onProgress(ShareTarget target, String progressInfo) {
        }

        // Both targets raise the same event, and targets other than WEIXIN and WEIXIN_MONMENT
        // raise none; the same holds in the two handlers below.
        private void onShareSuccess(ShareTarget target, int code) {
            if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 5, 0, null);
            }
        }

        private void onShareError(ShareTarget target, int code, Throwable throwable) {
            if (target == ShareTarget.WEIXIN) {
                // The message is the fixed prefix, a colon and the throwable's toString.
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常" + ":" + throwable.toString());
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 4, 0, "发生异常" + ":" + throwable.toString());
            }
        }

        private void onShareCancel(ShareTarget target) {
            if (target == ShareTarget.WEIXIN) {
                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            } else if (target == ShareTarget.WEIXIN_MONMENT) {
                MessageDispatcher.getInstance().dispatch(50000, 2, 0, "用户取消分享");
            }
        }
    };

    /**
     * A square QR code of the content, size px on each side, medium error correction and no
     * margin: black modules on white.
     */
    private static Bitmap encodeQrCode(String content, int size) throws WriterException {
        // EnumMap keyed by the hint type; ZXing reads only the hints it knows for QR encoding.
        java.util.Map<EncodeHintType, Object> hints = new java.util.EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        // UTF-8 so any non-ASCII characters in the content are encoded as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // With no quiet zone the modules fill the whole square, relying on the surrounding layout
        // for white space.
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Row-major with stride size, as setPixels below expects; at size 360 the module
                // at x=5, y=2 lands at index 725, and matrix.get takes the column first.
                pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
