/*
 * Implemented by AccoBaseListView, where setData replaces the items and appendData adds a page.
 */
package com.quavatro.cyvozo.business.room.acco.ui;

import java.util.List;

/**
 * 伴奏列表的视图接口
 *
 * @param <T>
 */
public interface AccoDataSink<T> {
	void setData(List<T> theData);

	void appendData(List<T> moreData);
}
