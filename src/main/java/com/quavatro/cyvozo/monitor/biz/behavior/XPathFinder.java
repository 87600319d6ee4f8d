/*
 * Builds string paths that locate a view in its window's hierarchy. getXpath walks up from the
 * view's parent until it meets the view named android:id/content, then writes the collected
 * ancestors and the view root-first. Each step is its class name and child index, and the path
 * ends with the innermost list-item position and the view's resource name. getXpathFull walks
 * every ancestor with no cut-off and adds each node's id and resource name. Both prefix the
 * context's class name and share getViewResName, which swaps '/' for '^' so names cannot be read
 * as path steps.
 */
package com.quavatro.cyvozo.monitor.biz.behavior;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.quavatro.cyvozo.monitor.utils.MonitorLogger;

import java.util.ArrayList;
import java.util.List;

public class XPathFinder {

	public static final String TAG = "XPathFinder";

	public static String ANDROID_CONTENT_ID = "android:id/content";

	/**
	 * Returns ancestors nearest-first, excluding the content root and everything above it, or the
	 * whole chain if no content root is met; empty when the parent is null or is the content root
	 * itself.
	 */
	private static List<ViewParent> collectViews(View origin) {

		if (origin == null) return null;
		List<ViewParent> list = new ArrayList<ViewParent>();

		ViewParent walker = origin.getParent();
		while (walker != null) {

			// stop at the activity's content root
			if (walker instanceof View) {
				View vw = (View) walker;
				int id = vw.getId();
				String des = null;
				if (id != View.NO_ID ) {
					// An id with no resource entry makes the lookup throw; des stays null and the
					// walk goes on.
					try {
						des = vw.getResources().getResourceName(id);
					} catch (Throwable e) {
						MonitorLogger.e(e.toString());
					}
					if (ANDROID_CONTENT_ID.equals(des)) {
						return list;
					}
				}
			}

			list.add(walker);
			walker = walker.getParent();
		}

		return list;
	}

	/**
	 * Unlike collectViews this keeps the topmost parent, which need not be a View, so callers
	 * check instanceof before reading id or name.
	 */
	private static List<ViewParent> collectViewsFull(View origin) {

		if (origin == null) return null;
		List<ViewParent> list = new ArrayList<ViewParent>();

		ViewParent walker = origin.getParent();
		while (walker != null) {
			list.add(walker);
			walker = walker.getParent();
		}

		return list;
	}

	public static String getXpath(View view) {
		if (view == null) return null;

		List<ViewParent> list = collectViews(view);
		// A view whose direct parent is the content root gets an empty list and so no path.
		if (list == null || list.isEmpty()) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		int len = list.size();
		// Overwritten at each list level, so the innermost adapter position wins; it stays -1 when
		// no level sits in a list.
		int indexInAdapterV = -1;
		String clazzName = "";
		for (int i = len - 1; i >= 0; i--) {
			int indexInParent = 0;
			ViewParent node = list.get(i);
			ViewParent nodeParent = node.getParent();
			if (nodeParent != null && nodeParent instanceof ViewGroup) {
				indexInParent = ((ViewGroup) nodeParent).indexOfChild((View) node);
			}

			// indexOfChild counts only the children on screen, so the item's position is the first
			// visible position plus that index: 10 plus child 3 gives 13. The step carries no
			// index, since it moves with scrolling.
			if (nodeParent != null && nodeParent instanceof AdapterView){
				int firstVisualPosition = ((AdapterView) nodeParent).getFirstVisiblePosition();
				indexInAdapterV = firstVisualPosition + indexInParent;
				clazzName = node.getClass().getSimpleName();
				builder.append("/").append(clazzName);
			}else if (nodeParent != null && nodeParent instanceof RecyclerView){
				if (node instanceof View){
					try{
						// This gives the adapter position directly; if it throws, the value from
						// an outer list is kept.
						indexInAdapterV = ((RecyclerView)nodeParent).getChildAdapterPosition((View)node);
					}catch (Throwable t){
						MonitorLogger.e(t.toString());
					}
				}else{
					MonitorLogger.i("node is not view");
				}

				clazzName = node.getClass().getSimpleName();
				builder.append("/").append(clazzName);
			}else {
				clazzName = node.getClass().getSimpleName();
				builder.append("/").append(clazzName + "[" + indexInParent + "]");
			}
		}

		// The view itself gets the same treatment; without a ViewGroup parent it is written with
		// no index.
		int indexInParent = 0;
		ViewParent pNode = view.getParent();
		if (pNode != null && pNode instanceof ViewGroup) {
			indexInParent = ((ViewGroup) pNode).indexOfChild(view);
			if (pNode instanceof AdapterView){
				int firstVisualPosition = ((AdapterView) pNode).getFirstVisiblePosition();
				indexInAdapterV = firstVisualPosition + indexInParent;
				clazzName = view.getClass().getSimpleName();
				builder.append("/").append(clazzName);
			}else if (pNode instanceof RecyclerView){
				if (view instanceof View){
					try{
						indexInAdapterV = ((RecyclerView)pNode).getChildAdapterPosition(view);
					}catch (Throwable t){
						MonitorLogger.e(t.toString());
					}
				}else{
					MonitorLogger.i("node is not view");
				}

				clazzName = view.getClass().getSimpleName();
				builder.append("/").append(clazzName);
			}else {
				clazzName = view.getClass().getSimpleName();
				builder.append("/").append(clazzName + "[" + indexInParent + "]");
			}
		}else {
			clazzName = view.getClass().getSimpleName();
			builder.append("/").append(clazzName);
		}

		String check = "";

		if (!TextUtils.isEmpty(check)) {
			builder.append("|").append(check.replace("/","^"));
		}else {
			builder.append("|").append("-");
		}

		// After the path come '|'-separated fields and then '@' with the resource name, or '-'
		// when there is none.
		builder.append("|").append(indexInAdapterV);

		String viewResName = getViewResName(view);
		if (!TextUtils.isEmpty(viewResName)){
			builder.append("@").append(viewResName);
		}else{
			builder.append("@").append("-");
		}

		Context context = view.getContext();
		builder.insert(0,"//"+context.getClass().getName());

		return builder.toString();
	}


	/**
	 * Each step reads "Class[index]|id|name"; ids are raw integers, -1 for views without one.
	 */
	public static String getXpathFull(View view) {
		if (view == null) return null;

		List<ViewParent> list = collectViewsFull(view);
		if (list == null || list.isEmpty()) {
			return null;
		}

		StringBuilder builder = new StringBuilder();
		int len = list.size();

		for (int i = len - 1; i >= 0; i--) {
			int indexInParent = 0;
			String text = null;
			ViewParent node = list.get(i);
			ViewParent nodeParent = node.getParent();
			if (nodeParent != null && nodeParent instanceof ViewGroup) {
				indexInParent = ((ViewGroup) nodeParent).indexOfChild((View) node);
			}
			int id = View.NO_ID;
			if (node instanceof View){
				id = ((View) node).getId();
				text = getViewResName((View) node);
			}
			builder.append("/").append(node.getClass().getSimpleName() + "[" + indexInParent + "]").append("|" + id);

			if (!TextUtils.isEmpty(text)){
				builder.append("|"+text);
			}else {
				builder.append("|"+"-");
			}
		}

		// Same step format for the view itself, leaving out the index when it has no ViewGroup
		// parent.
		int indexInParent = 0;
		String text = null;
		ViewParent pNode = view.getParent();
		if (pNode != null && pNode instanceof ViewGroup) {
			indexInParent = ((ViewGroup) pNode).indexOfChild(view);
			builder.append("/").append(view.getClass().getSimpleName() + "[" + indexInParent + "]").append("|"+view.getId());
		}else {
			builder.append("/").append(view.getClass().getSimpleName()).append("|"+view.getId());
		}

		Context context = view.getContext();

		text = getViewResName(view);
		if (!TextUtils.isEmpty(text)){
			builder.append("|"+text);
		}else {
			builder.append("|"+"-");
		}

		builder.insert(0,"//"+context.getClass().getName());

		return builder.toString();
	}

	/**
	 * Returns "" for views without an id or when the lookup throws; callers write '-' for that
	 * case.
	 */
	private static String getViewResName(View view){
		String viewResName = "";
		try {
			int id = view.getId();
			if (id != View.NO_ID){
				viewResName = view.getResources().getResourceName(id);
				if (!TextUtils.isEmpty(viewResName)){
					viewResName = viewResName.replace("/","^");
				}
			}
		}catch (Throwable t){
			MonitorLogger.e(t.toString());
		}
		return viewResName;
	}
}
