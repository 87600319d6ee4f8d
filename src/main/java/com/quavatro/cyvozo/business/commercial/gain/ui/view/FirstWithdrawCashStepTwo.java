/*
 * Shows the second step of the first-withdrawal flow with the same layout as step one, a taller
 * fixed-size tips image and a confirm label. It calls no presenter and listens to no events, so it
 * only displays the tip and leaves through the back handling.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;

public class FirstWithdrawCashStepTwo extends CyvoZoBaseView implements View.OnClickListener {
    private SimpleDraweeView tipsImage;
    private Button confirmButton;
    private ImageButton backButton;
    private TextView titleView;

    public FirstWithdrawCashStepTwo(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_first_withdraw_nowechat);
        this.backButton = ((ImageButton) findViewById(R.id.back));
        this.backButton.setOnClickListener(this);

        this.titleView = ((TextView) findViewById(R.id.title));
        this.titleView.setText(ResourceUtils.getString(R.string.charge_first_withdraw_bind));

        this.tipsImage = ((SimpleDraweeView) findViewById(R.id.img_tips));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.tipsImage.getLayoutParams();
        // The 956x1393 pixel size matches the w and h in the image request, and the cast again
        // requires the image to sit in a LinearLayout.
        params.width = 956;
        params.height = 1393;
        this.tipsImage.setLayoutParams(params);
        ImageLoader.displayImage(this.tipsImage, "http://imagescale.media.example/imageproxy2/dimgm/scaleImage?url=http://img2.media.example/MTUyNTIzMjA5MjUyMCM1MiNqcGc=.jpg&w=956&s=80&h=1393&c=0&o=0&t=1", ImageRequest.CacheChoice.DEFAULT);

        this.confirmButton = ((Button) findViewById(R.id.btn_ok));
        // Only this label and the image differ from step one; the title string is the same.
        this.confirmButton.setText(ResourceUtils.getString(R.string.charge_ok));
        this.confirmButton.setOnClickListener(this);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onClick(View view) {
        // Both buttons do the same thing: they leave through the host activity's back handling,
        // which needs getContext() to be an CyvoZoBaseActivity.
        switch (view.getId()) {
            case R.id.btn_ok:
                ((CyvoZoBaseActivity) getContext()).onBackPressed();
                break;
            case R.id.back:
                ((CyvoZoBaseActivity) getContext()).onBackPressed();
                break;
        }
    }
}
