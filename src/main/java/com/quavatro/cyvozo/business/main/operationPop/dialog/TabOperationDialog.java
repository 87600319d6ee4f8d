/*
 * Shows one operation popup as a dialog: the constructor sizes the background image and its
 * container from the model's content dimensions and loads the image, and clicks on the image or
 * the close button come back to onClick. Tapping the image opens the content's link in a web page
 * before closing. Both paths end in dismiss(), which also sends a popup-clicked report with the
 * model's id. The dialog can also be cancelled by back press or an outside touch, and Android's
 * cancel path runs dismiss() too, so those closes send the same report.
 */
package com.quavatro.cyvozo.business.main.operationPop.dialog;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.CommonDialog;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.main.operationPop.OperationPopApi;
import com.quavatro.cyvozo.business.main.operationPop.entity.OperationDetailModel;
import com.quavatro.cyvozo.common.widget.ScreenUtils;
import com.quavatro.cyvozo.common.widget.webkit.InKeWebActivity;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.servicecenter.webservice.WebKitParam;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;

/**
 * 运营位的dialog（公用）
 */
public class TabOperationDialog extends CommonDialog {
    private static final String TAG = TabOperationDialog.class.getSimpleName();

    private float scale;
    private  SimpleDraweeView bgImage;
    private  ImageView closeButton;

    private OperationDetailModel model;

    private View rootLayout;

    public TabOperationDialog(Context context, OperationDetailModel bannerModel) {
        super(context, R.style.agedialog);
        this.model = bannerModel;
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(R.layout.dialog_tab_operation);
        rootLayout = findViewById(R.id.rl_dialog);
        bgImage = (SimpleDraweeView)findViewById(R.id.img_bg);
        bgImage.setOnClickListener(this);
        closeButton = (ImageView)findViewById(R.id.img_close);
        closeButton.setOnClickListener(this);
        // Without content the dialog keeps the layout's own sizes and loads no image, though both
        // click listeners are already set.
        if (bannerModel == null || bannerModel.getContent() == null) {
            return;
        }

        // Scales the design dimensions to this screen: with a 1080 px wide screen and base_width
        // 750, scale is 1.44, so a bk_width of 600 becomes 864 px.
        scale = (float)ScreenUtils.getScreenWidth(ResourceUtils.getAppContext())
                / bannerModel.getContent().getBase_width();

        ViewGroup.LayoutParams layoutParams = bgImage.getLayoutParams();
        layoutParams.width = (int)(bannerModel.getContent().getBk_width() * scale);
        layoutParams.height = (int)(bannerModel.getContent().getBk_height() * scale);
        bgImage.setLayoutParams(layoutParams);

        // The container gets the same size as the image, so it matches the image.
        ViewGroup.LayoutParams width = rootLayout.getLayoutParams();
        width.width = (int) (bannerModel.getContent().getBk_width()* scale);
        width.height = (int)(bannerModel.getContent().getBk_height()* scale);
        rootLayout.setLayoutParams(width);

        ImageLoader.displayImage(bgImage, bannerModel.getContent().getImage(),
                ImageRequest.CacheChoice.DEFAULT);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.img_close:
                dismiss();
                break;

            case R.id.img_bg:
                if (model.getContent() != null) {
                    WebKitParam webKitParam = new WebKitParam(model.getContent().getTitle(), model.getContent().getLink());
                    InKeWebActivity.openLink(getContext(), webKitParam);
                }
                dismiss();
                break;
        }
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // The report's result goes to a DefaultSubscriber tagged with this class's name;
        // super.dismiss() has already run, so closing does not wait for it.
        OperationPopApi.reportPopupClicked(model.getId(), null)
                .subscribe(new DefaultSubscriber("TabOperationDialog onClick()"));
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Treats a touch as outside when it lies more than the window touch slop beyond the decor
     * view: with a slop of 16 and a width of 800, x = 816 is inside and x = 817 is outside; with
     * no window it returns false.
     */
    public boolean isOutOfBounds(Context context, MotionEvent event) {
        boolean outOfBounds = false;
        if(this.getWindow() != null) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
            View decorView = this.getWindow().getDecorView();
            if(x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop) {
                outOfBounds = true;
            }
        }

        return outOfBounds;
    }

}
