/*
 * Builds each row view reflectively from a given View class through its one-argument Context
 * constructor, then treats the view as a ListCell and binds the item at that position to it. A
 * recycled view skips construction and is bound again.
 */
package com.quavatro.cyvozo.base.ui.listview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.base.ui.listview.cell.NotifyPropertyChangedCell;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectiveListAdapter<T> extends ArrayListAdapter<T> {

	private Class<?> clazz;

	public ReflectiveListAdapter(Class<?> clazz) {
		super(clazz);
		//利用虚拟机反射创建listcell
		this.clazz = clazz;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			try {
				// getDeclaredConstructor also finds a non-public constructor, which setAccessible
				// then opens.
				Constructor<?> constructor = clazz.getDeclaredConstructor(Context.class);
				constructor.setAccessible(true);
				convertView = (View) constructor.newInstance(parent.getContext());
			} catch (NoSuchMethodException e) {
				throw new IllegalStateException("Cannot create row view for " + clazz, e);
			} catch (InstantiationException e) {
				throw new IllegalStateException("Cannot create row view for " + clazz, e);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException("Cannot create row view for " + clazz, e);
			} catch (IllegalArgumentException e) {
				throw new IllegalStateException("Cannot create row view for " + clazz, e);
			} catch (InvocationTargetException e) {
				// Passes on the exception the constructor itself threw, not the reflective
				// wrapper.
				throw new IllegalStateException("Cannot create row view for " + clazz, e.getCause());
			}
		}
		// Runs on recycled views too, so every cell that asks for the adapter holds it.
		if (convertView instanceof NotifyPropertyChangedCell) {
			((NotifyPropertyChangedCell) convertView).setAdapter(this);
		}

		// The class must implement ListCell; otherwise this cast throws ClassCastException.
		if (convertView != null) {
			((ListCell<T>)convertView).bind(getItem(position), position);
		}

		return convertView;
	}

}
