/*
 * Paints the centre of a CircleProgress: a resource image cropped to a circle, with a localised
 * label centred over it. The image is decoded once in the constructor and scaled once on the first
 * draw, using the first rect and border width it receives.
 */
package com.cyvozo.gift.shortcutgiftwall.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.cyvozo.gift.R;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;

public class ContinueSendCenterDrawer implements CircleProgress.CenterDrawListener{

    private Context context;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    private int resourceId;
    private float textSize = AndroidUnit.DP.toPx(10);
    /**
     * Added in raw pixels, not dp, to both the scaled image side and the mask circle radius.
     */
    private final int circlePadding = 6;


    public ContinueSendCenterDrawer(Context context, int resourceId, float textSize) {
        this.context = context;
        this.resourceId = resourceId;
        this.textSize = textSize;
        this.sourceBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
    }

    @Override
    public void draw(Canvas canvas, RectF rectF, float x, float y, float borderWidth, int progress) {
        if (scaledBitmap == null) {
            // The side is (rectF.right - 2*borderWidth) + 6. With right 100 and border 20, that is
            // 66 px.
            scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (rectF.right - borderWidth * 2) + circlePadding, (int) (rectF.right - borderWidth * 2) + circlePadding, false);
        }
        //计算中心居中坐标
        Bitmap outputBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        float targetX = x - outputBitmap.getWidth() / 2;
        float targetY = y - outputBitmap.getHeight() / 2;
        //画圆形底
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The circle radius is half the inner width plus 6, which is 36 px in the example. It is
        // drawn opaque so it can act as a mask.
        canvas.drawCircle(x, y, (rectF.right - borderWidth * 2) / 2 + circlePadding, paint);
        //将Bitmap裁成圆形
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(outputBitmap, targetX, targetY, paint);
        //画文字
        paint.setTextSize(textSize);
        paint.setColor(context.getResources().getColor(R.color.inke_color_white));
        String progressStr = context.getResources().getString(R.string.fast_giftwall_continue_send);
        float progressX = x - paint.measureText(progressStr) / 2;
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the text vertically on y.
        float progressY = y - (paint.descent() + paint.ascent()) / 2;
        canvas.drawText(progressStr, progressX, progressY, paint);
    }
}
