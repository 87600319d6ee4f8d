/*
 * Draws a filled, anti-aliased circle whose radius is half the view's width. Every constructor
 * calls initView, which reads the fill colour once from the white colour resource.
 */
package com.quavatro.panel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.panel.R;

/**
 * 实心圆
 */
public class CircleRecordView extends View{

    private Paint paint;

    public int color;

    private int fillColor;


    public CircleRecordView(Context context) {
        super(context);
        initView();
    }

    public CircleRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CircleRecordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {


        // The public color field gets the same value, but onDraw paints only with fillColor, so
        // assigning color alone leaves the drawing unchanged.
        fillColor = color =  getContext().getResources().getColor(R.color.white);

        paint = new Paint();

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width sets both coordinates of the centre; for example, width 100 gives centre (50, 50)
        // and radius 50, whatever the height.
        float centre = getWidth() * 0.5f;
        float radius = centre ;


        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(centre, centre, radius, paint);

    }

}
