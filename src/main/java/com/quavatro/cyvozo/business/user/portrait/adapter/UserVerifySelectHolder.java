/*
 * Draws one verify entry: a bracketed reason as the title, the expiry text, a selected mark, and
 * an icon loaded from the entry's url. The icon is loaded asynchronously, scaled to a 15dp height,
 * and posted back to the main thread. A per-bind token makes sure only the most recent load for
 * this holder ever sets the image.
 */
package com.quavatro.cyvozo.business.user.portrait.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.mechanism.bitmap.BitmapUtils;

public class UserVerifySelectHolder  extends RecyclerView.ViewHolder {
    // region members
    private SimpleDraweeView icon;
    private TextView titleText;
    private TextView descText;
    private ImageView selectedIcon;
    /**
     * Identifies the latest icon load. The main-thread callback checks this by identity, so
     * results from loads started for earlier binds are dropped.
     */
    private Object iconLoadToken;
    // endregion

    public UserVerifySelectHolder(View itemView) {
        super(itemView);

        icon = (SimpleDraweeView)itemView.findViewById(R.id.verify_icon);
        titleText = (TextView)itemView.findViewById(R.id.verify_title);
        descText = (TextView)itemView.findViewById(R.id.verify_desc);

        selectedIcon = (ImageView)itemView.findViewById(R.id.verify_selected);
    }

    public void bind(UserModel.VerifyInfo info) {
        // A null entry leaves every view showing whatever it showed before.
        if(info == null) return;

        // load icon bitmap
        loadIcon(info);
        icon.setVisibility(View.VISIBLE);

        // show title and description text
        titleText.setText("【"+info.reason+"】");
        descText.setText(info.expire_at_str);

        // select state
        if(info.is_selected) {
            selectedIcon.setVisibility(View.VISIBLE);
        } else {
            selectedIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void loadIcon(UserModel.VerifyInfo info) {
        if (info != null) {
            // A fresh token is stored for each load. If the holder is rebound before this load
            // finishes, the token no longer matches and the stale bitmap is never shown.
            final Object token = new Object();
            iconLoadToken = token;
            // Clears the previous icon right away so a recycled row does not show another entry's
            // icon while loading. If the bitmap is invalid, the icon simply stays empty.
            icon.setImageBitmap(null);
            BitmapUtils.loadBitmap(info.url, new BitmapUtils.BitmapLoadCallback() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, String url) {
                    if (BitmapUtils.isValidBitmap(bitmap)) {
                        // The height is fixed at 15dp and the width follows the bitmap's aspect
                        // ratio. For example, a 60x20 bitmap at density 2 gives a height of 30px
                        // and a width of 30 * 60 / 20 = 90px.
                        final int height = (int) AndroidUnit.DP.toPx(15.0F);
                        int width = height;
                        if (bitmap.getHeight() > 0) {
                            width = height * bitmap.getWidth() / bitmap.getHeight();
                        }
                        // The width is never less than the height, so images narrower than square
                        // are stretched to a square of height by height.
                        if (width <= 0 || width < height) {
                            width = height;
                        }
                        final Bitmap resizedBitmap = BitmapUtils.resizeBitmap(bitmap, width, height);

                        // The resize runs in the load callback, while the view update is posted to
                        // the main looper because views may only be touched on the UI thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (iconLoadToken == token) {
                                    icon.setImageBitmap(resizedBitmap);
                                }
                            }
                        });
                    }
                }
            });
        }

    }
}
