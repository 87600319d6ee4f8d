/*
 * Clicks the share panel entry whose label equals a string resource. It first searches every
 * RecyclerView and AdapterView in the dialog for a cell labelled tv_room_share_item, then falls
 * back to any TextView with that text. tap is the only entry point. collectLists gathers the lists
 * depth first, findInRows and findInGrid walk each adapter by position, and labelled compares a
 * cell's label. The main looper is idled before the search and after the click.
 */
package com.quavatro.cyvozo.mechanism.newshare;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps an item of a share panel by its label, as a user does: the panels list their items in
 * grids and rows whose cells hold the label (tv_room_share_item) and the tapped area
 * (ll_room_share_item), each list walked item by item whether or not the item is on screen; other
 * panels have a button per item that carries its label.
 */
final class SharePanels {

    private SharePanels() {
    }

    /**
     * Throws an AssertionError naming the text when neither a list cell nor a label matches, so a
     * missing entry fails with its label.
     */
    static void tap(Dialog panel, int label) {
        // Idling first lets the dialog finish showing and its adapters bind before the search.
        ShadowLooper.idleMainLooper();
        String text = panel.getContext().getString(label);
        List<View> lists = new ArrayList<>();
        collectLists(panel.getWindow().getDecorView(), lists);
        for (View list : lists) {
            // Lists are tried in the order collectLists found them, and the first list with a
            // matching cell is used.
            View cell = list instanceof RecyclerView ? findInRows((RecyclerView) list, text)
                    : findInGrid((AdapterView<?>) list, text);
            if (cell != null) {
                // Clicks the cell's tapped area. For a grid cell, this view was built by getView
                // rather than taken from the screen.
                cell.findViewById(R.id.ll_room_share_item).performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // panels whose buttons are plain views: the labelled view, or the nearest view around it that takes taps
        View labelView = findLabel(panel.getWindow().getDecorView(), text);
        if (labelView != null) {
            View button = labelView;
            // Climbs from the label to the first ancestor with a click listener. If none has one,
            // the root view is clicked.
            while (!button.hasOnClickListeners() && button.getParent() instanceof View) {
                button = (View) button.getParent();
            }
            button.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new AssertionError("no share item " + text);
    }

    private static View findLabel(View view, String text) {
        // contentEquals compares characters with the CharSequence, so styled text still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first with children in order, so the first match in that order wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findLabel(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findInRows(RecyclerView row, String text) {
        for (int position = 0; row.getAdapter() != null && position < row.getAdapter().getItemCount(); position++) {
            // Scrolling, then forcing a measure and layout at the list's current size, makes the
            // RecyclerView bind a holder for this position, so items off screen are checked too.
            row.scrollToPosition(position);
            row.measure(View.MeasureSpec.makeMeasureSpec(row.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(row.getHeight(), View.MeasureSpec.EXACTLY));
            row.layout(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
            // Null when the position still has no holder; the loop then moves to the next
            // position.
            RecyclerView.ViewHolder holder = row.findViewHolderForAdapterPosition(position);
            if (holder != null && labelled(holder.itemView, text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    private static View findInGrid(AdapterView<?> grid, String text) {
        for (int position = 0; grid.getAdapter() != null && position < grid.getAdapter().getCount(); position++) {
            // getView with no convert view inflates a new cell for each position, so off-screen
            // items are found. The cell it returns is not attached to the grid.
            View cell = grid.getAdapter().getView(position, null, grid);
            if (labelled(cell, text)) {
                return cell;
            }
        }
        return null;
    }

    private static boolean labelled(View cell, String text) {
        // Cells without the label id never match.
        TextView name = (TextView) cell.findViewById(R.id.tv_room_share_item);
        return name != null && text.contentEquals(name.getText());
    }

    private static void collectLists(View view, List<View> lists) {
        // A list nested inside another list's cell is collected too, after its parent.
        if (view instanceof RecyclerView || view instanceof AdapterView) {
            lists.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectLists(group.getChildAt(i), lists);
            }
        }
    }
}
