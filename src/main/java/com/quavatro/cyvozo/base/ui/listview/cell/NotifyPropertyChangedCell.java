package com.quavatro.cyvozo.base.ui.listview.cell;

import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;

/**
 * A list row that is handed its adapter, so that it can tell the list when its item changed.
 */
public interface NotifyPropertyChangedCell<T> extends ListCell<T> {

    void setAdapter(ReflectiveListAdapter<?> adapter);
}
