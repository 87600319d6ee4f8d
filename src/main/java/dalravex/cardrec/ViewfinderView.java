/*
 * Draws the overlay on top of the camera preview. It shows a translucent black mask outside the
 * card quad given to setQuad and an outline around the quad whose colour follows the tip flags and
 * scanState. It also draws centred red tip texts for distance, missing corners and skew, the torch
 * and back icons in native mode, and a short-lived focus square where the user tapped. Callers
 * change this state through setQuad, the show and hide methods and setOrientation, then call
 * refresh to redraw. A touch toggles the torch through CameraManager, cancels the scan and
 * finishes the activity, or marks a focus point.
 */
package dalravex.cardrec;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * This view is overlaid on top of the camera preview. It darkens the area
 * outside the detected card quad and shows tips and icons.
 */
public final class ViewfinderView extends View {
	
	private static final String TAG = ViewfinderView.class.getSimpleName();
	private CaptureActivity activity;
	/**
	 * Eight doubles as x,y pairs in the order top-left, top-right, bottom-left, bottom-right;
	 * while this is null no mask or outline is drawn.
	 */
	private double[] sQuad;
	private float defaultTextSize = 24.0f;
	/**
	 * Display density divided by 1.5, so the icons are 60 px at density 1.5; at density 3.0 the
	 * factor is 2.0 and the icons are 120 px.
	 */
	private float density = 1.0f;
	private boolean torchOn = false;
    private boolean enabled = true;
    private Point screenSize = null;
    /**
     * Each show method sets its own flag and clears the other two, and each hide clears only its
     * own, so at most one tip is shown at a time.
     */
    private boolean tooFar = false;
    private boolean cornersMissing = false;
    private boolean tooLarge = false;
    /** where the scan stands; the card's outline shows it (green: found, red: failed) */
    private int scanState = SCAN_IDLE;
    private static final int SCAN_IDLE = 0;
    private static final int SCAN_DETECTING = 1;
    private static final int SCAN_SCANNING = 2;
    private static final int SCAN_QUAD_DETECTED = 3;
    private static final int SCAN_SUCCEEDED = 4;
    private static final int SCAN_FAILED = 5;
    /**
     * Values 1 to 4 choose how the tip text is rotated; any other value leaves it upright.
     */
    private int orientation;
    /**
     * Set by focusAt, and cleared 500 ms after it is drawn.
     */
    private Rect focusRect = null;
	private Context con;
	
	private final Rect frameRect;
	private final TorchIcon torchIcon;
	private final BackIcon backIcon;
	private final Drawable tipsDrawable;
	private Rect torchRect;
	private Rect backRect;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.con = context;
        // The real display size, which the frame, the mask rectangle and the back icon's position
        // all depend on.
        screenSize = getRealScreenSize();

        if(RecCardManager.getInstance().isUseNative()){
            // In native mode the frame reaches one twentieth of the screen width past each edge;
            // on a screen 1080 px wide the margin is 54 px.
            int uiMargin = screenSize.x / 20;
            frameRect = new Rect(-uiMargin, -uiMargin, screenSize.x + uiMargin, screenSize.y + uiMargin);
        } else {
            frameRect = new Rect(0, 0, screenSize.x, screenSize.y);
        }

        density = getResources().getDisplayMetrics().density / 1.5f;
        torchIcon = new TorchIcon(density * 60.0f, density * 60.0f);
		backIcon = new BackIcon(density * 60.0f, density * 60.0f);
		// Fixed touch areas, 60 by 60, built from points near the top (torch) and near the bottom
		// (back) of the screen.
		Point torchPoint = new Point(120, 60);
        torchRect = ResourceLookup.createRect(torchPoint, 60, 60);
        Point backPoint = new Point(120, screenSize.y - 60);
        backRect = ResourceLookup.createRect(backPoint, 60, 60);
        // 初始化时，将torch状态设关闭
        torchOn = false;
        int tipsdrawable=ResourceLookup.getResId(RecCardManager.getInstance().getPackageName(),"drawable","tipsbackground");
        tipsDrawable = getResources().getDrawable(tipsdrawable);
	}

	@SuppressLint("DrawAllocation")
    @Override
	public void onDraw(Canvas canvas) {
        // The mask is drawn first, then the icons, then the tips, and the focus square last, so
        // each later layer covers the earlier ones.
        if (sQuad != null) {
            Paint mPaint = new Paint();
            mPaint.setColor(Color.BLACK); // set as solid background color
            mPaint.setAlpha(160); // set transparency
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL);

            drawQuad(canvas, sQuad, mPaint);
        }
		if (torchIcon != null && RecCardManager.getInstance().isUseNative()) {
			canvas.save();
			// The canvas is moved to the rect's centre, shifted 30 px down for the torch and 30 px
			// up for the back icon; save and restore keep that shift from affecting later drawing.
			canvas.translate(torchRect.exactCenterX(), torchRect.exactCenterY() + 30.0f);
			torchIcon.draw(canvas,con);
			canvas.restore();
		}
		if (backIcon != null && RecCardManager.getInstance().isUseNative()) {
			canvas.save();
			canvas.translate(backRect.exactCenterX(), backRect.exactCenterY() - 30.0f);
			backIcon.draw(canvas,con);
			canvas.restore();
		}
        if (tooFar) {
			String closeStr = "距离太远，请靠近屏幕一些";
            Paint mPaint = new Paint();
            mPaint.setColor(Color.RED);
            mPaint.setTextSize(40);
            mPaint.setTextAlign(Paint.Align.CENTER);

			Rect bounds = new Rect();
			mPaint.getTextBounds(closeStr, 0, closeStr.length(), bounds);
			// With centre alignment the text is drawn around x = 0, so the bounds are moved left
			// by half their width and padded 80 px on each side and 20 px above and below. Text
			// 400 px wide gives a background from -280 to 280.
			bounds.offset(-(bounds.width()/2), 0);
			bounds.set(bounds.left-80, bounds.top-20, bounds.right+80,bounds.bottom+20);

			canvas.save();
			// Tips are centred in the view. Orientation 2 turns them upside down, and orientations
			// 3 and 4 both turn them 90 degrees counterclockwise.
			canvas.translate((this.getWidth()/2),(this.getHeight()/2));
			switch(orientation)
        	{
	        	case 1:
	        		canvas.rotate(0);
	        		break;
	        	case 2:
	        		canvas.rotate(-180);
	        		break;
	        	case 3:
	        		canvas.rotate(-90);
	        		break;
	        	case 4:
	        		canvas.rotate(-90);
	        		break;
	        	default:
	        		break;
	        }

			tipsDrawable.setBounds(bounds);
			tipsDrawable.draw(canvas);
			canvas.drawText(closeStr, 0, 0, mPaint);
            canvas.restore();
		}

        if (cornersMissing){
            String outStr = "缺角，请放置到屏幕中间";
            Paint mPaint = new Paint();
            mPaint.setColor(Color.RED);
            mPaint.setTextSize(40);
            mPaint.setTextAlign(Paint.Align.CENTER);

            Rect bounds = new Rect();
            mPaint.getTextBounds(outStr, 0, outStr.length(), bounds);
            bounds.offset(-(bounds.width()/2), 0);
            bounds.set(bounds.left-80, bounds.top-20, bounds.right+80,bounds.bottom+20);

	    	canvas.save();
	    	canvas.translate((this.getWidth()/2),(this.getHeight()/2));
        	switch(orientation)
        	{
	        	case 1:
	        		canvas.rotate(0);
	        		break;
	        	case 2:
	        		canvas.rotate(-180);
	        		break;
	        	case 3:
	        		canvas.rotate(-90);
	        		break;
	        	case 4:
	        		canvas.rotate(-90);
	        		break;
	        	default:
	        		break;
	        }

            tipsDrawable.setBounds(bounds);
            tipsDrawable.draw(canvas);
            canvas.drawText(outStr, 0, 0, mPaint);
	    	canvas.restore();
		}
        
        if (tooLarge){
            String outStr = "变形过大，请放正一点";
            Paint mPaint = new Paint();
            mPaint.setColor(Color.RED);
            mPaint.setTextSize(40);
            mPaint.setTextAlign(Paint.Align.CENTER);

            Rect bounds = new Rect();
            mPaint.getTextBounds(outStr, 0, outStr.length(), bounds);
            bounds.offset(-(bounds.width()/2), 0);
            bounds.set(bounds.left-80, bounds.top-20, bounds.right+80,bounds.bottom+20);

	    	canvas.save();
	    	canvas.translate((this.getWidth()/2),(this.getHeight()/2));
        	switch(orientation)
        	{
	        	case 1:
	        		canvas.rotate(0);
	        		break;
	        	case 2:
	        		canvas.rotate(-180);
	        		break;
	        	case 3:
	        		canvas.rotate(-90);
	        		break;
	        	case 4:
	        		canvas.rotate(-90);
	        		break;
	        	default:
	        		break;
	        }

            tipsDrawable.setBounds(bounds);
            tipsDrawable.draw(canvas);
            canvas.drawText(outStr, 0, 0, mPaint);
	    	canvas.restore();
		}

        if(focusRect != null){
            Paint mPaint = new Paint();
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(4.0f);
            mPaint.setStyle(Paint.Style.STROKE);

            canvas.save();
            canvas.drawRect(focusRect, mPaint);

            // Every draw while the square is set posts another clear. Nothing is invalidated here,
            // so the square disappears at the next redraw after the 500 ms have passed.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    focusRect = null;
                }
            }, 500);

            canvas.restore();
        }
	}

    private void drawQuad(Canvas canvas, double[] vertexData, Paint paint) {
        canvas.save();
        Path mPath = new Path();
        Path innerPath = new Path();
        Point tl = new Point((int) vertexData[0], (int) vertexData[1]);
        Point tr = new Point((int) vertexData[2], (int) vertexData[3]);
        Point br = new Point((int) vertexData[6], (int) vertexData[7]);
        Point bl = new Point((int) vertexData[4], (int) vertexData[5]);
        // The mask path runs from the origin around the quad (tl, tr, br, bl) and then around the
        // screen the opposite way (down, right, up). Under the default winding fill the quad's
        // inside counts to zero and stays clear, while the rest of the screen is filled.
        mPath.moveTo(0, 0);
        mPath.lineTo(tl.x, tl.y);
        mPath.lineTo(tr.x, tr.y);
        mPath.lineTo(br.x, br.y);
        mPath.lineTo(bl.x, bl.y);
        mPath.lineTo(tl.x, tl.y);
        mPath.lineTo(0, 0);
        mPath.lineTo(0, screenSize.y);
        mPath.lineTo(screenSize.x, screenSize.y);
        mPath.lineTo(screenSize.x, 0);
        mPath.lineTo(0, 0);
        mPath.setLastPoint(0, 0);
        mPath.close();

        //画出边框：缺角、太远或变形过大时为红色，正常时为白色
        innerPath.moveTo(tl.x, tl.y);
        innerPath.lineTo(tr.x, tr.y);
        innerPath.lineTo(br.x, br.y);
        innerPath.lineTo(bl.x, bl.y);
        innerPath.lineTo(tl.x, tl.y);
        innerPath.setLastPoint(tl.x, tl.y);
        innerPath.close();

        // Nothing is drawn unless all eight coordinates are nonzero, so an all-zero array, or any
        // corner lying on an axis, shows neither mask nor outline.
        if (vertexData[0] != 0 &&
                vertexData[1] != 0 &&
                vertexData[2] != 0 &&
                vertexData[3] != 0 &&
                vertexData[4] != 0 &&
                vertexData[5] != 0 &&
                vertexData[6] != 0 &&
                vertexData[7] != 0) {
            canvas.drawPath(mPath, paint);
            // The outline turns red while any tip flag is set or the scan failed, green once the
            // card is found.
            if(cornersMissing == true || tooFar == true || tooLarge == true || scanState == SCAN_FAILED){
                paint.setColor(Color.RED);
            } else if (scanState == SCAN_QUAD_DETECTED || scanState == SCAN_SUCCEEDED) {
                paint.setColor(Color.GREEN);
            } else {
                paint.setColor(Color.WHITE);
            }
            paint.setAlpha(500);
            // The same Paint is reused: the fill set up by the caller is switched here to a 6 px
            // stroke in the chosen colour, for the outline on top of the mask.
            paint.setStrokeWidth(6.0f);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(innerPath, paint);
        }
    }
		
	public void refresh(){
		invalidate();
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Only ACTION_DOWN is handled. The touch point is grown into a 20 by 20 rect for the
            // hit tests. Returning false means this view receives no further events from the same
            // gesture.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            float x = 0;
            float y = 0;
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    x = event.getX();
                    y = event.getY();
                    Point p = new Point((int)x, (int)y);
                    Rect r = ResourceLookup.createRect(p, 20, 20);
                    // torchOn flips whatever the camera call does, since CameraManager logs and
                    // swallows errors from setting the parameters.
                    if(torchRect != null && Rect.intersects(torchRect,r) == true && RecCardManager.getInstance().isUseNative() == true)
                    {
                        Log.d(TAG, "torch touched");
                        if (torchOn) {
                            CameraManager.getInstance().turnOffTorch();
                            torchOn = false;
                        } else {
                            CameraManager.getInstance().turnOnTorch();
                            torchOn = true;
                        }
                    }
                    else if(backRect != null && Rect.intersects(backRect,r) == true && RecCardManager.getInstance().isUseNative() == true)
                    {
                        // The cancel status is set before finishing. If setActivity was never
                        // called, the NullPointerException is swallowed by the catch below and the
                        // status stays set.
                        RecCardManager.getInstance().setStatus(Status.SCAN_CANCEL);
                        activity.finish();
                    }
                    else if (Rect.intersects(backRect, r) == false && Rect.intersects(torchRect, r) == false) {
                        focusAt(p);
                    }

                    break;
            }
        } catch (NullPointerException ex) {
            // ignored
        }
        return false;
    }

    private void focusAt(Point p) {
        // Points with a zero x or y are ignored. The square is 100 px wide and centred on the
        // touch, so (300,400) gives (250,350)-(350,450). It is only drawn; no camera focus is
        // requested here.
        if(p.x!=0 && p.y!=0){
            focusRect = new Rect(p.x - 50, p.y - 50, p.x + 50, p.y + 50);
            invalidate();
        }
    }


    @SuppressWarnings("deprecation")
	public Point getRealScreenSize() {
		WindowManager manager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
		Display d = manager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		d.getMetrics(metrics);

		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		// On API 14 to 16 the raw size is read through reflection; if that fails, the metrics
		// values are kept.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			try {
				heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
				widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
			} catch (Exception ignored) {
			}
		}
		// On API 17 and later getRealSize replaces the values; a failure again leaves the earlier
		// ones.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point realSize;
			try {
				realSize = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
				heightPixels = realSize.y;
				widthPixels = realSize.x;
			} catch (Exception ignored) {
			}
		}
		Point screenResolution = new Point(widthPixels, heightPixels);
		return screenResolution;
	}

    public void setActivity(CaptureActivity activity){
    	this.activity = activity;
    }

    /**
     * The array reference itself is kept, so later changes by the caller show on the next draw
     * after refresh.
     */
    public void setQuad(double[] vertexData) {
    	sQuad = vertexData;

	}
    
    /**
     * 显示太远提示，并关闭缺角和变形过大提示
     */
    public void showTooFar()
    {
    	// Showing one tip hides the other two.
    	tooFar = true;
    	cornersMissing = false;
    	tooLarge = false;
    }
    
    /**
     * 关闭太远提示
     */
    public void hideTooFar()
    {
    	tooFar = false;
    }
    
    /**
     * 显示缺角提示，并关闭太远和变形过大提示
     */
    public void showCornersMissing()
    {
    	cornersMissing = true;
    	tooFar = false;
    	tooLarge = false;
    }
    
    /**
     * 关闭缺角提示，其他提示状态不变
     */
    public void hideCornersMissing()
    {
    	cornersMissing = false;
    }
    
    public void setOrientation(int ori)
    {
    	orientation = ori;
    }
    
    public void hideTooLarge()
    {
    	tooLarge = false;
    }
    
    public void showTooLarge()
    {
    	tooLarge = true;
    	tooFar = false;
    	cornersMissing = false;
    }

    /**
     * The scan state only changes the outline colour, and only after refresh: FAILED gives red,
     * QUAD_DETECTED or SUCCEEDED give green, the other states give white, and any tip flag gives
     * red.
     */
    public void showIdle() {
        scanState = SCAN_IDLE;
    }

    public void showDetecting() {
        scanState = SCAN_DETECTING;
    }

    public void showScanning() {
        scanState = SCAN_SCANNING;
    }

    public void showQuadDetected() {
        scanState = SCAN_QUAD_DETECTED;
    }

    public void showSucceeded() {
        scanState = SCAN_SUCCEEDED;
    }

    public void showFailed() {
        scanState = SCAN_FAILED;
    }
}
