/*
 * Screen that shows a fixed instruction image with a title and an OK button. Both OK and back hand
 * control to the host activity's back handling.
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

public class FirstWithdrawCashNoWechat extends CyvoZoBaseView implements View.OnClickListener {
    private ImageButton backButton;
    private TextView titleView;
    private SimpleDraweeView tipsImage;
    private Button okButton;

    public FirstWithdrawCashNoWechat(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.account_first_withdraw_nowechat);
        backButton = (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.title);
        titleView.setText(ResourceUtils.getString(R.string.charge_first_withdraw_bind));
        tipsImage = (SimpleDraweeView)findViewById(R.id.img_tips);
        // The image is forced to 956 by 1416 pixels, the same w and h requested from the scaling
        // URL. The cast requires the image's parent to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)tipsImage.getLayoutParams();
        params.width = 956;
        params.height = 1416;
        tipsImage.setLayoutParams(params);
        ImageLoader.displayImage(
                tipsImage,
                "http://imagescale.example/imageproxy2/dimgm/scaleImage?url=http://img2.example/MTUyNTIzMjA2ODQxMSM1NjEjanBn.jpg&w=956&s=80&h=1416&c=0&o=0&t=1",
                ImageRequest.CacheChoice.DEFAULT
        );
        okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setText(ResourceUtils.getString(R.string.charge_ok));
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // OK falls through to the back case, so both buttons behave the same.
            case R.id.btn_ok:
            case R.id.back: {
                ((CyvoZoBaseActivity)getContext()).onBackPressed();
                break;
            }
        }
    }
}
