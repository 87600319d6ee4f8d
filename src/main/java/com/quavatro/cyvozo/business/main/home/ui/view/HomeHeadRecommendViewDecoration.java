/*
 * Sizes grid items and spaces them evenly across the shorter screen side, then paints divider
 * strips beside and beneath them. getItemOffsets reads the span count and asks computeDividerSpace
 * for the width left after the items; that call may first resize each item to a square through
 * computeItemWidth. The leftover width is then split into per-column left and right offsets so
 * that the inner gaps come out equal. Row checks add a top margin to the first row and can drop
 * the bottom gap on the last row. onDraw fills a dividerWidth strip under and to the right of each
 * attached child in the configured colour.
 */
package com.quavatro.cyvozo.business.main.home.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Recyclerview 间隙
 */
public class HomeHeadRecommendViewDecoration extends RecyclerView.ItemDecoration {


    private int dividerWidth;
    private Context context;
    private Paint paint;
    private int firstRowTopMargin = 0;
    private boolean needSpace = false;
    private boolean lastRowNeedSpace = false;

    public HomeHeadRecommendViewDecoration(Context context, int dividerWidth, int firstRowTopMargin, boolean needSpace,
                                       boolean lastRowNeedSpace, @ColorInt int color) {
        this.dividerWidth = dividerWidth;
        this.needSpace = needSpace;
        this.context = context;
        this.lastRowNeedSpace = lastRowNeedSpace;
        this.firstRowTopMargin = firstRowTopMargin;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Set in each getItemOffsets call before computeDividerSpace and computeItemWidth read it, so
     * those two depend on that order.
     */
    int spanCount = 0;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        spanCount = getSpanCount(parent);
        // Counts adapter items, not attached children, so the row checks cover the whole data set.
        int childCount = parent.getAdapter().getItemCount();
        // Can also rewrite this view's layout width and height.
        int allDividerWidth = computeDividerSpace(view);

        int space = 0;
        if (needSpace){
            space = dividerWidth;
        }

        int itemUsedWidth = allDividerWidth / spanCount;//计算每个view占用的宽度
        // Span count minus one is a divisor here, so the grid needs at least two spans.
        int average = (allDividerWidth - (space * 2)) / (spanCount - 1);//平均间隙

        //position%spancount 等于0的 就是最左边
        int left = space + (position % spanCount) * (average - itemUsedWidth);
        // Each item gives up itemUsedWidth in total across its two sides. Example with 3 spans, no
        // side space and 120 px left over: itemUsedWidth is 40 and average is 60, so the columns
        // get (left, right) of (0, 40), (20, 20) and (40, 0). Each inner gap is then 40 + 20 = 60
        // and the outer edges are 0. The column is position modulo span count, which treats every
        // item as one span wide.
        int right = itemUsedWidth - left;

        int top = 0;
        int bottom = dividerWidth;

        if (firstRowTopMargin > 0) {
            if (isFirstRow(parent, position, spanCount, childCount)) {
                top = firstRowTopMargin;
            }
        }

        if (!lastRowNeedSpace) {
            if (isLastRow(parent, position, spanCount, childCount)) {//如果是最后一行，则不需要绘制底部
                bottom = 0;
            }
        }

        outRect.set(left, top, right, bottom);

    }

    /**
     * @param view
     * @return 屏幕宽度减去所有item宽度后剩余的间隙总宽度
     */
    private int computeDividerSpace(View view) {

        int logicWidth = 0;
        int logicHeight = 0;

        logicWidth = view.getLayoutParams().width;
        logicHeight = view.getLayoutParams().height;

        int canvasWidth = 0;
        //取屏幕宽高中较小的一个
        if ((context.getResources().getDisplayMetrics().widthPixels) > (context.getResources().getDisplayMetrics().heightPixels)) {
            canvasWidth = (context.getResources().getDisplayMetrics().heightPixels);
        } else {
            canvasWidth = (context.getResources().getDisplayMetrics().widthPixels);
        }

        // MATCH_PARENT and WRAP_CONTENT are negative, and the next check catches them.
        int allDividerSpace = canvasWidth - spanCount * logicWidth; //canvasWidth:表示屏幕宽 spanCount*logicWidth：表示每行view占用的宽度
        //宽高未设置具体值，或者剩余间隙不足时，重新计算item的宽高
        if (logicHeight < 0 || logicWidth < 0 || (needSpace && (allDividerSpace <= (spanCount - 1) * dividerWidth))) {
            // Width and height both get the computed width, which makes the item square; this
            // changes the child's own layout params.
            view.getLayoutParams().width = computeItemWidth();
            view.getLayoutParams().height = computeItemWidth();
            // Leftover space is recomputed against the new item width.
            allDividerSpace = canvasWidth - (view.getLayoutParams().width) * spanCount;
        }
        return allDividerSpace;

    }



    /**
     * @return 根据屏幕宽度和间距计算每个图片的宽
     */
    private int computeItemWidth() {
        int width = 0;
        try {
            int standWidth = 0;
            if ((context.getResources().getDisplayMetrics().widthPixels) > (context.getResources().getDisplayMetrics().heightPixels)) {
                standWidth = (context.getResources().getDisplayMetrics().heightPixels);
            } else {
                standWidth = (context.getResources().getDisplayMetrics().widthPixels);
            }
            int tempwidth = (needSpace ? 2*dividerWidth : 0);
            // Example: a 1080 px shorter side, no side space and 3 spans give 1080 / 3 - 40 = 320
            // px per item. Any exception leaves the width at 0.
            width = (standWidth - tempwidth) /  spanCount - 40;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return width;

    }



    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }

    private void drawDividers(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft();
            int right = child.getRight();

            // The horizontal strip starts below the child's bottom margin and spans the child's
            // width.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + dividerWidth;
            if (paint != null)
                c.drawRect(left, top, right, bottom, paint);

            top = child.getTop();
            // The vertical strip runs dividerWidth past the child's bottom, so it also fills the
            // corner where the two strips meet.
            bottom = child.getBottom() + dividerWidth;
            left = child.getRight() + params.rightMargin;
            right = left + dividerWidth;

            if (paint != null) {
                c.drawRect(left, top, right, bottom, paint);
            }

        }

    }

    /**
     * @return 最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Row count is the ceiling of items over spans. For example, 5 items in 3 spans make 2
            // rows, so positions 3 and 4 are in the last row.
            if ((childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1) ==
                    (pos / spanCount + 1)) return true;
        }
        return false;
    }

    /**
     * @return 第一行
     */
    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // True only for positions below the span count.
            if ((pos  / spanCount + 1) == 1)return true;
        }
        return false;
    }

    /**
     * @param parent
     * @return 获取RecyclerView的 横向item数量
     */
    private int getSpanCount(RecyclerView parent) {
        // Stays -1 for layout managers other than the two grid types.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }

        return spanCount;
    }
}
