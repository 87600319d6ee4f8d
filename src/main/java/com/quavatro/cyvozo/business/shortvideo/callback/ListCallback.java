/*
 * Result callback that also reports list success or error and exposes its data list.
 */
package com.quavatro.cyvozo.business.shortvideo.callback;

import java.util.List;

public interface ListCallback<T, L> extends ResultCallback<T> {

    void onListSuccess(T t);

    void onListError(int errorNo, String msg);

    List<L> getDataList();

}
