/*
 * List footer cell that switches between a title text and a loading layout, with one shown and the
 * other gone. showLoading and showTitle also make the whole cell visible, and startLoading,
 * showProgress, stopLoading, hideLoading and hideProgress only forward to those two. title and
 * loadingLayout are looked up from cell_getmore in initViews2, so every show method and setTitle
 * need it to have run first.
 */
package com.quavatro.cyvozo.common.widget.base.cell;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;

public class GetMoreCell extends CustomBaseViewRelative {

    public GetMoreCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cell_getmore;
    }

    private TextView title;
    private View loadingLayout;

    public void showLoading() {
        this.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public TextView getTitle() {
        return title;
    }

    /**
     * Changes only the text; the cell and title visibility stay as they were.
     */
    public void setTitle(String txt) {
        title.setText(txt);
    }

    public void showTitle() {
        this.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initViews2() {
        title = (TextView) findViewById(R.id.title);
        loadingLayout = findViewById(R.id.loading_llay);
    }

    /**
     * While the cell is GONE it reports the touch as unhandled, whatever the parent class
     * returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (getVisibility() == View.GONE) {
            result = false;
        }
        return result;
    }

    /**
     * The list loads its next page: the same as showLoading.
     */
    public void startLoading() {
        showLoading();
    }

    /**
     * The same as startLoading.
     */
    public void showProgress() {
        showLoading();
    }

    /**
     * The page came (or failed): the cell shows its title again, as showTitle.
     */
    public void stopLoading() {
        showTitle();
    }

    /**
     * The same as stopLoading.
     */
    public void hideLoading() {
        showTitle();
    }

    /**
     * The same as stopLoading.
     */
    public void hideProgress() {
        showTitle();
    }
}
