package com.quavatro.cyvozo.business.room.acco.view;

import java.util.List;

/**
 * A list of accompaniments: the first page replaces the data, further pages are appended.
 */
public interface AccoListView<T> {

    void setData(List<T> dataList);

    void appendData(List<T> dataList);

    default void addData(List<T> dataList) {
        appendData(dataList);
    }
}
