/*
 * Draws the crop outline over the card image: a closed four-sided path through the corners, a 30
 * pixel circle at each corner, and two lines each way dividing the quad into thirds. Corners come
 * from vertexData, supplied through setVertexData. They are placed relative to cropRect, which
 * setCropRect must provide before the first draw.
 */
package dalravex.cardrec;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class FloatDrawable extends BitmapDrawable {

	private Paint borderPaint = new Paint();

	private RectF cropRect;

	/**
	 * Four x,y pairs; setVertexData replaces this array rather than copying into it.
	 */
	private double[] vertexData = new double[8];

	//points at one third and two thirds of each edge, used for the helper lines
	private Point leftOneThird;
	private Point leftTwoThirds;
	private Point topOneThird;
	private Point topTwoThirds;
	private Point rightOneThird;
	private Point rightTwoThirds;
	private Point bottomOneThird;
	private Point bottomTwoThirds;

	public FloatDrawable(Context c) {
		//initialize paint
		borderPaint.setARGB(200, 50, 50, 50);
		borderPaint.setStrokeWidth(3);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);

		context = c;
		initialize();
	}

	public double[] getVertexData() {
		return vertexData;
	}

	/**
	 * Keeps the caller's array, so later writes into it show on the next draw.
	 */
	public void setVertexData(double[] vertex) {
		this.vertexData = vertex;
	}

	private Context context;

	private void initialize() {}

	public void draw(Canvas canvas) {

		final double[] f = getVertexData();
		// Vertex x runs down from cropRect.top and vertex y runs left from cropRect.right. With
		// top 100 and right 500, a vertex 20,30 lands at screen 470,120. Values are truncated to
		// whole pixels.
		Point TL = new Point((int) ((cropRect.right - f[1])), (int) ((cropRect.top + f[0])));
		Point TR = new Point((int) ((cropRect.right - f[3])), (int) ((cropRect.top + f[2])));
		Point BL = new Point((int) ((cropRect.right - f[5])), (int) ((cropRect.top + f[4])));
		Point BR = new Point((int) ((cropRect.right - f[7])), (int) ((cropRect.top + f[6])));

		//----- draw cropping rectangle -----------
		Path mPath = new Path();
		// The order TL, TR, BR, BL walks the edges, so the outline is the quad's perimeter and not
		// a pair of crossing diagonals.
		mPath.moveTo(TL.x, TL.y);
		mPath.lineTo(TR.x, TR.y);
		mPath.lineTo(BR.x, BR.y);
		mPath.lineTo(BL.x, BL.y);
		mPath.lineTo(TL.x, TL.y);
		mPath.setLastPoint(TL.x, TL.y);
		canvas.drawPath(mPath, borderPaint);

		canvas.drawCircle(TL.x, TL.y, 30, borderPaint);
		canvas.drawCircle(TR.x, TR.y, 30, borderPaint);
		canvas.drawCircle(BL.x, BL.y, 30, borderPaint);
		canvas.drawCircle(BR.x, BR.y, 30, borderPaint);

		//draw one third and two third line
		leftOneThird = new Point(TL.x + ((BL.x - TL.x) / 3), TL.y + ((BL.y - TL.y) / 3));
		// Third points use integer division, which truncates toward zero. TL 0,0 and BL 0,90 give
		// 0,30 and 0,60, and a difference of -10 gives -3 and -6.
		leftTwoThirds = new Point(TL.x + ((BL.x - TL.x) * 2 / 3), TL.y + ((BL.y - TL.y) * 2 / 3));
		topOneThird = new Point(TL.x + ((TR.x - TL.x) / 3), TL.y + ((TR.y - TL.y) / 3));
		topTwoThirds = new Point(TL.x + ((TR.x - TL.x) * 2 / 3), TL.y + ((TR.y - TL.y) * 2 / 3));
		rightOneThird = new Point(TR.x + ((BR.x - TR.x) / 3), TR.y + ((BR.y - TR.y) / 3));
		rightTwoThirds = new Point(TR.x + ((BR.x - TR.x) * 2 / 3), TR.y + ((BR.y - TR.y) * 2 / 3));
		bottomOneThird = new Point(BL.x + ((BR.x - BL.x) / 3), BL.y + ((BR.y - BL.y) / 3));
		bottomTwoThirds = new Point(BL.x + ((BR.x - BL.x) * 2 / 3), BL.y + ((BR.y - BL.y) * 2 / 3));

		//draw horizontal lines
		canvas.drawLine(leftOneThird.x, leftOneThird.y, rightOneThird.x, rightOneThird.y, borderPaint);
		// Each line joins matching third points on opposite edges, so the guides follow a skewed
		// quad rather than staying axis-aligned.
		canvas.drawLine(leftTwoThirds.x, leftTwoThirds.y, rightTwoThirds.x, rightTwoThirds.y, borderPaint);

		//draw vertical lines
		canvas.drawLine(topOneThird.x, topOneThird.y, bottomOneThird.x, bottomOneThird.y, borderPaint);
		canvas.drawLine(topTwoThirds.x, topTwoThirds.y, bottomTwoThirds.x, bottomTwoThirds.y, borderPaint);
	}

	/**
	 * Alpha and color filter requests are ignored; borderPaint keeps the settings from the
	 * constructor.
	 */
	@Override
	public void setAlpha(int alpha) {}

	@Override
	public void setColorFilter(ColorFilter cf) {}

	public void setCropRect(RectF rectf) { cropRect = rectf; }

}
