/*
 * Subclasses give only the item count and each item's text. getItem and getEmptyItem build a view,
 * find its TextView and fill it, styling a plain TextView fully and an inflated layout only in
 * text size.
 */
package com.quavatro.cyvozo.common.widget.wheel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.common.widget.wheel.WheelViewAdapter;

/**
 * A wheel adapter whose items are texts: each item is inflated from itemResource (or is a plain
 * TextView when it is 0), and its text goes to the TextView itemTextResource names in it.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;

    /**
     * Passed to TextView.setTextSize(float), so it is read in sp.
     */
    public static final int DEFAULT_TEXT_SIZE = 24;

    protected final Context context;

    protected final LayoutInflater inflater;

    protected int itemResourceId;

    protected int itemTextResourceId;

    private int textColor = DEFAULT_TEXT_COLOR;

    private int textSize = DEFAULT_TEXT_SIZE;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, 0, 0);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Returns null outside 0..count-1; WheelView adds no row for a null item.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A supplied convertView is refilled instead of a new view being built; WheelView always
        // passes null.
        View view = convertView != null ? convertView : getView(itemResourceId, parent);
        TextView textView = getTextView(view, itemTextResourceId);
        if (textView != null) {
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // Colour, gravity, line count and typeface are set only on the adapter's own plain
            // TextView; an inflated layout keeps its XML styling except for the size.
            if (itemResourceId == 0) {
                configureTextView(textView);
            } else {
                textView.setTextSize(textSize);
            }
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : getView(itemResourceId, parent);
        // Built from the same item layout as real items, with its text cleared, so blank rows
        // match them.
        TextView textView = getTextView(view, itemTextResourceId);
        if (textView != null) {
            textView.setText("");
        }
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(textSize);
        view.setLines(1);
        view.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    private TextView getTextView(View view, int textResource) {
        // With no text id the item view must itself be a TextView; with one, the id is looked up
        // inside the view. Any other case gives null, and the item is returned without its text
        // set.
        if (textResource == 0 && view instanceof TextView) {
            return (TextView) view;
        } else if (textResource != 0) {
            View text = view.findViewById(textResource);
            return text instanceof TextView ? (TextView) text : null;
        }
        return null;
    }

    private View getView(int resource, ViewGroup parent) {
        if (resource == 0) {
            return new TextView(context);
        }
        // With attachToRoot false, the parent is used for the layout params only, and the caller
        // adds the view itself.
        return inflater.inflate(resource, parent, false);
    }
}
