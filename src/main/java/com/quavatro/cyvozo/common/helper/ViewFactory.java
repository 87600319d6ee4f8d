/*
 * Builds a view object by reflection from a class that declares a constructor taking a single
 * Context, hands it the ViewParam and then calls init before returning it. The two methods follow
 * identical steps and differ only in the type the new instance is cast to and returned as.
 */
package com.quavatro.cyvozo.common.helper;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.common.widget.ViewParam;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ViewFactory {
    /**
     * The class passed in must declare its own one-argument Context constructor of any visibility;
     * a ClassCastException from the cast below is not among the caught exceptions and propagates
     * to the caller.
     */
    @SuppressWarnings("rawtypes")
    public static CyvoZoBaseView createView(Context ctx,Class<?> c,ViewParam param){
    	CyvoZoBaseView  object = null;
		try {
			Constructor android = c.getDeclaredConstructor(new Class[]{Context.class});
			android.setAccessible(true);
			object = (CyvoZoBaseView) android.newInstance(ctx);
		} catch (NoSuchMethodException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IllegalArgumentException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (InstantiationException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (InvocationTargetException e) {
			ThrowableExtension.printStackTrace(e);
		}
		// The param is set before init so that it is already in place when init runs.
		object.setViewParam(param);
		object.init();
		return object;
    }

	/**
	 * Same steps as createView, with the instance cast to BaseTabView instead.
	 */
	public static BaseTabView createTabView(Context ctx, Class<?> c, ViewParam param) {
		BaseTabView object = null;
		try {
			Constructor android = c.getDeclaredConstructor(new Class[] { Context.class });
			android.setAccessible(true);
			object = (BaseTabView) android.newInstance(ctx);
		} catch (NoSuchMethodException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IllegalArgumentException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (InstantiationException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IllegalAccessException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (InvocationTargetException e) {
			ThrowableExtension.printStackTrace(e);
		}
		object.setViewParam(param);
		object.init();
		return object;
	}
}
