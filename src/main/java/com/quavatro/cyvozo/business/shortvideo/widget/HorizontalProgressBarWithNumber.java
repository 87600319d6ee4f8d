/*
 * Draws a horizontal progress bar as thick lines along the view's vertical centre, with optional
 * marks that split recorded progress into segments. Styled attributes set the colours, bar heights
 * and text size. onMeasure caches trackWidth, which progressToX uses to turn progress values into
 * x positions. onDraw paints the reached part, can highlight the newest segment in markColor,
 * paints the rest of the track, and then adds small white ticks at each mark and at the countdown
 * node. addMark and removeMark maintain the mark list, and removeMark also rolls progress back to
 * the previous mark.
 */
package com.quavatro.cyvozo.business.shortvideo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalProgressBarWithNumber extends ProgressBar {

	private static final int markColor = Color.parseColor("#FF506D");

	/**
	 * 绘制进度条的画笔对象
	 */
	protected Paint paint = new Paint();
	/**
	 * When on, the newest segment is drawn in markColor and the tick for the last mark is left
	 * out.
	 */
	private boolean marksEnabled;
	/**
	 * Held as a progress value and placed with progressToX; a value of 0 or less draws no tick.
	 */
	private int countDownPosition;

	/**
	 * 进度条已经走过的刻度的颜色
	 */
	protected int reachedBarColor = -1;

	/**
	 * 进度条未走过的刻度的颜色
	 */
	protected int unReachedBarColor = 0x14000000;

	/**
	 * 已经消耗的进度条的高度
	 */
	protected int reachedBarHeight = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 5f);

	/**
	 * 未消耗的进度条的高度
	 */
	protected int unReachedBarHeight = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 5f);

	protected boolean textVisible = true;

	protected int trackWidth;

	/**
	 * 设置默认的进度条文字颜色
	 */
	protected int textColor = -1;

	/**
	 * 设置默认的进度条文字大小
	 */
	protected int textSize = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 0f);

	/**
	 * 设置进度条文字和进度条的默认左右距离
	 */
	protected int textPadding = DensityUtils.dpToPx(ResourceUtils.getAppContext(), 0f);

	/*
	 *  用于记录已绘制的进度，未成功一次进度，需要添加记录
	 */
	private final List<Integer> marks = new ArrayList<>();

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The width is the spec size whatever the spec mode; only the height is computed.
		int height = measureHeight(heightMeasureSpec);
		setMeasuredDimension(width, height);

		// onDraw and progressToX need this value, so x positions are 0 until a measure pass has
		// run.
		trackWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
	}

	private int measureHeight(int measureSpec) {

		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result;
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {

			// Without an exact height the bar asks for its padding plus reachedBarHeight, e.g. 5dp
			// at density 2 with no padding gives 10px, capped by the spec size under AT_MOST.
			result = getPaddingTop() + getPaddingBottom();
			result += reachedBarHeight;
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * 获得自定义的样式属性
	 * 
	 * @param attrs
	 */
	private void readAttributes(AttributeSet attrs) {
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.HorizontalProgressBarWithNumber);
		// Attributes are read by their index in the styleable array, so reordering that
		// declaration changes what each line reads; -1 is opaque white.
		textColor = attributes.getColor(5, -1);
		textSize = (int) attributes.getDimension(4, textSize);

		// If no reached colour is set, it falls back to the text colour.
		reachedBarColor = attributes.getColor(1, textColor);
		unReachedBarColor = attributes.getColor(0, 0x14000000);
		reachedBarHeight = (int) attributes.getDimension(2, reachedBarHeight);
		unReachedBarHeight = (int) attributes.getDimension(3, unReachedBarHeight);
		textPadding = (int) attributes.getDimension(6, textPadding);
		int textVisible = attributes.getInt(7, 0);
		// Any nonzero value hides the text.
		if (textVisible != 0) {
			this.textVisible = false;
		}
		attributes.recycle();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.save();
		// Moving the origin to the left padding and the vertical middle lets every line be drawn
		// at y 0, with the stroke width giving the bar thickness.
		canvas.translate(getPaddingLeft(), getHeight() / 2);

		// 当前进度位置
		float progress = progressToX(getProgress());

		float preProgress = progress;
		float nextProgress = 0;

		if (this.marksEnabled) {
			if (marks.size() == 1) {
				// With one mark, the bar at max shows the reached part up to the mark and the
				// highlight from the mark to the end. Otherwise nothing shows as reached and the
				// highlight runs from 0 to the mark. Example: with trackWidth 300, max 100, mark
				// 40 and progress 60, preProgress is 0 and nextProgress is 120.
				preProgress = getProgress() == getMax() ? progressToX(marks.get(0)) : 0;
				nextProgress = getProgress() == getMax() ? progressToX(getMax()) : progressToX(marks.get(0));
			} else if (marks.size() > 1) { // 分段
				// With several marks, the reached part ends at the second-to-last mark and the
				// highlight covers the span between the last two.
				preProgress = progressToX(marks.get(marks.size() - 2));
				nextProgress = progressToX(marks.get(marks.size() - 1));
			}
		}

		//已经走过的刻度的进度条
		if (preProgress > 0) {
			paint.setColor(this.reachedBarColor);
			paint.setStrokeWidth(reachedBarHeight);
			canvas.drawLine(0, 0, preProgress, 0, paint);
		}

		//分段的进度条
		if (marksEnabled && nextProgress > preProgress) {
			paint.setColor(markColor);
			canvas.drawLine(preProgress, 0, nextProgress, 0, paint);
		}

		//未经过的刻度的进度条
		paint.setColor(unReachedBarColor);
		paint.setStrokeWidth(unReachedBarHeight);
		// The unreached part always starts at the live progress position, not at a mark.
		canvas.drawLine(progress, 0, trackWidth, 0, paint);

		paint.setColor(0xFFFFFFFF);
		if (!CollectionUtils.isEmpty(marks)) {
			for (int i=0; i < marks.size(); i++) {
				// The last mark's tick is skipped while marks are enabled because that spot is
				// already the end of the highlight.
				if (!(i == marks.size() - 1 && marksEnabled)) {
					float markPos = progressToX(marks.get(i));
					// Each tick is a 4px run of white using the unreached stroke width set just
					// above.
					canvas.drawLine(markPos, 0, markPos + 4, 0, paint);
				}
			}
		}

		if (this.countDownPosition > 0) {
			float markPos = progressToX(countDownPosition);
			canvas.drawLine(markPos, 0, markPos + 4, 0, paint);
		}

		canvas.restore();
	}

	private int progressToX(int progress) {
		// The divisor is at least 100, e.g. with trackWidth 300 and max 50, progress 25 maps to
		// 75, not 150; integer division drops any remainder.
		return trackWidth * progress / Math.max(100, getMax());
	}

	public void addMark() {
		// Records the current progress; repeated calls at the same progress add duplicate marks.
		marks.add(getProgress());
		invalidate();
	}

	public void setCountDownNode(long milliseconds) {
		countDownPosition = (int) milliseconds;
		invalidate();
	}

	public void setMarksEnabled(boolean marksEnabled) {
		this.marksEnabled = marksEnabled;
		invalidate();
	}

	/**
	 * Removes the mark at index count, then moves progress back to the mark before it and returns
	 * that value. Example: marks [20, 50, 80] with count 2 leave [20, 50], set progress to 50 and
	 * return 50. Index 0 or an empty list returns 0 and leaves progress unchanged.
	 */
	public int removeMark(int count) {
		if (!CollectionUtils.isEmpty(marks)) {
			if (count >= 0 && count < marks.size()) {
				marks.remove(count);
			}
			if (count-1 >= 0 && count-1 < marks.size()) {
				int progress = marks.get(count-1);
				setProgress(progress);
				return progress;
			}
		}
		return 0;
	}

	/**
	 * Does not invalidate, so the old ticks stay on screen until the next redraw.
	 */
	public void clearMarks() {
		if (marks != null) {
			marks.clear();
		}
	}
}
