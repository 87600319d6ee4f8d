/*
 * A text tab title that switches between two colours on selection, ignores swipe progress, and
 * reports where its drawn text lies so an indicator can be fitted to it. The colours are plain
 * fields set through the setters and read on each onSelected or onDeselected call. The content
 * getters measure the current text with the view's own paint on every call, so they follow text
 * and size changes without any caching.
 */
package com.quavatro.cyvozo.business.main.topbar.simpleview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;

import com.quavatro.cyvozo.business.main.topbar.base.PositionedPagerTitleView;

/**
 * A one-line text title: the selected colour when selected, the normal colour otherwise. Its
 * content edges are those of the text, centred in the view.
 */
public class SimplePagerTitleView extends AppCompatTextView implements PositionedPagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        // A null attribute set means no XML styling; the title is then centred, kept to one line
        // and cut with an ellipsis when too long.
        super(context, null);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(mNormalColor);
    }

    /**
     * Empty, as is onEnter: this title changes only on selection, not while a swipe is in
     * progress.
     */
    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }

    private Rect textBounds() {
        Rect bound = new Rect();
        // A null text is measured as empty, which gives a zero-width box.
        String text = getText() == null ? "" : getText().toString();
        Paint paint = getPaint();
        paint.getTextBounds(text, 0, text.length(), bound);
        return bound;
    }

    @Override
    public int getContentLeft() {
        // The horizontal edges are the view's centre in the parent plus or minus half the text
        // width: left 100, width 80 and text 40 wide give 100 + 40 - 20 = 120 here and 160 on the
        // right.
        return getLeft() + getWidth() / 2 - textBounds().width() / 2;
    }

    @Override
    public int getContentTop() {
        // Height comes from the font's top and bottom metrics, so it is the full line height
        // whatever the characters are: a view 48 high with a 20 px line gives 24 - 10 = 14.
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 - contentHeight / 2);
    }

    @Override
    public int getContentRight() {
        return getLeft() + getWidth() / 2 + textBounds().width() / 2;
    }

    @Override
    public int getContentBottom() {
        Paint.FontMetrics metrics = getPaint().getFontMetrics();
        float contentHeight = metrics.bottom - metrics.top;
        return (int) (getHeight() / 2 + contentHeight / 2);
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        mSelectedColor = selectedColor;
    }

    public int getNormalColor() {
        return mNormalColor;
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
    }
}
