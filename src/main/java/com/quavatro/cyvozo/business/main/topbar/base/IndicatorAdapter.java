/*
 * Base adapter that supplies the tab count, a title view per index and the indicator, with change
 * notification through an Android DataSetObservable. notifyDataSetChanged calls onChanged on each
 * registered observer.
 */
package com.quavatro.cyvozo.business.main.topbar.base;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

public abstract class IndicatorAdapter {
    private final DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract PagerTitleView getTitleView(Context context, int index);

    public abstract PagerIndicator getIndicator(Context context);

    /**
     * Defaults to 1 for every index.
     */
    public float getPageWidth(Context context, int index) {
        return 1;
    }

    public final void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public final void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public final void notifyDataSetChanged() {
        dataSetObservable.notifyChanged();
    }
}
