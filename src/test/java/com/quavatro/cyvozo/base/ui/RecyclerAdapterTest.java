/*
 * Builds small adapters and holders on the recycler base classes and attaches them to a
 * RecyclerView laid out at a fixed 480 by 800 pixels. It then reads the child views to see which
 * rows were bound and with what text. The tests cover binding through either holder hook name, the
 * size listener, click reporting, paging through the data-list calls, and a holder opting out of
 * row clicks. Measure and layout are forced after each data change, because the assertions read
 * child views, which only change after a layout pass.
 */
package com.quavatro.cyvozo.base.ui;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ItemClickListener;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The recycler base binds each row's data through the holder's bind (each override once, whichever
 * name the adapter calls), tells the size listener the count after each change, and reports a
 * click on a row with its position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecyclerAdapterTest {

    /**
     * Writes the position and the data into the row, so each row's text shows both, for example
     * 0:a.
     */
    static class TextHolder extends BaseRecycleViewHolder<Object> {
        TextHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data, int position) {
            ((TextView) itemView).setText(position + ":" + data);
        }
    }

    static class TextAdapter extends InkeBaseRecyclerAdapter {
        TextAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            TextView view = new TextView(parent.getContext());
            // Each row is a fixed 50 px tall, so the 800 px list has room for 16 rows and every
            // item in these tests becomes a child.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            return new TextHolder(view);
        }
    }

    @Test
    public void bindsRowsReportsSizeAndClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);

        TextAdapter adapter = new TextAdapter(activity);
        final List<Integer> sizes = new ArrayList<>();
        // Records every count it is told; the test reads only the first and last values.
        adapter.setOnListSizeChangedListener(new BaseRecyclerAdapter.SizeChangedListener() {
            @Override
            public void onSizeChanged(int size) {
                sizes.add(size);
            }
        });
        // A one-element array lets the anonymous listener write the position; -1 means no click
        // has happened yet.
        final int[] clicked = {-1};
        adapter.setOnItemClick(new ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder holder, int position) {
                clicked[0] = position;
            }
        });
        List<RecyclerItemModel> items = new ArrayList<>();
        items.add(new RecyclerItemModel<>(0, "a"));
        // One item is set before the adapter is attached and another is added after, so both paths
        // must end up as rows.
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        adapter.addItem(new RecyclerItemModel<>(0, "b"));
        // Lays out by hand so that the row added after attaching exists as a child before the
        // assertions read it.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);

        assertEquals(2, recyclerView.getChildCount());
        assertEquals("0:a", ((TextView) recyclerView.getChildAt(0)).getText().toString());
        assertEquals("1:b", ((TextView) recyclerView.getChildAt(1)).getText().toString());

        // Clicking the second child should report position 1, the index of b.
        recyclerView.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);

        // The test expects 2 as the first reported count, from addItem after a, and 1 as the last
        // count, from this removal.
        adapter.removeItem(0);
        assertEquals(2, (int) sizes.get(0));
        assertEquals(1, (int) sizes.get(sizes.size() - 1));
    }

    /**
     * Counts how often each hook runs. Both overrides call super, so the base class can pass a
     * call on to the other name.
     */
    static class CountingHolder extends BaseRecycleViewHolder<Object> {
        int binds;
        int dataBinds;

        CountingHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object data, int position) {
            super.bind(data, position);
            binds++;
        }

        @Override
        public void bindData(Object data, int position) {
            super.bindData(data, position);
            dataBinds++;
        }
    }

    @Test
    public void eachBindOverrideRunsOnceWhicheverNameIsCalled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CountingHolder holder = new CountingHolder(new TextView(activity));
        // One call to bind runs both overrides once. After bindData and onBind as well, each
        // counter reads 3, so no path runs a hook twice.
        holder.bind("x", 0);
        assertEquals(1, holder.binds);
        assertEquals(1, holder.dataBinds);
        holder.bindData("x", 0);
        holder.onBind("x", 0);
        assertEquals(3, holder.binds);
        assertEquals(3, holder.dataBinds);
    }

    /**
     * A row whose text view the holder looks up by id with findView, as the list holders do.
     */
    static class LabelHolder extends BaseRecycleViewHolder<Object> {
        /**
         * Field initializers run after super(itemView) returns, so itemView is already set when
         * findView searches it.
         */
        private final TextView label = findView(android.R.id.text1);

        LabelHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindData(Object data, int position) {
            label.setText(String.valueOf(data));
        }
    }

    /**
     * Makes its holders under the hook's other name, onCreateItemHolder.
     */
    static class LabelAdapter extends InkeBaseRecyclerAdapter {
        LabelAdapter(Activity activity) {
            super(activity);
        }

        @Override
        public BaseRecycleViewHolder onCreateItemHolder(ViewGroup parent, int viewType) {
            // The label sits inside a FrameLayout, so rowText must find it by id rather than cast
            // the child itself.
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            TextView label = new TextView(parent.getContext());
            // This is the id that LabelHolder's findView looks for.
            label.setId(android.R.id.text1);
            row.addView(label);
            return new LabelHolder(row);
        }
    }

    /**
     * Sets the RecyclerView as the activity's content, attaches the adapter and lays it out once,
     * so child views exist when it returns.
     */
    private static RecyclerView laidOut(Activity activity, RecyclerView.Adapter adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(recyclerView);
        recyclerView.setAdapter(adapter);
        layout(recyclerView);
        return recyclerView;
    }

    /**
     * Uses the same exact 480 by 800 size every time, which leaves room for 16 rows of 50 px.
     */
    private static void layout(RecyclerView recyclerView) {
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
    }

    /**
     * Reads the label inside the child at this index; in a vertical linear layout, children run in
     * adapter order from the top.
     */
    private static String rowText(RecyclerView recyclerView, int index) {
        return ((TextView) recyclerView.getChildAt(index).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listItemPagesShowThroughTheDataListCalls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LabelAdapter adapter = new LabelAdapter(activity);
        ArrayList<ListItem> firstPage = new ArrayList<>();
        firstPage.add(new ListItem(0, "hot"));
        // ListItem rows go in through setItems in the same way as model rows.
        adapter.setItems(firstPage);
        RecyclerView recyclerView = laidOut(activity, adapter);
        assertEquals("hot", rowText(recyclerView, 0));

        ArrayList<ListItem> nextPage = new ArrayList<>();
        nextPage.add(new ListItem(0, "near"));
        nextPage.add(new ListItem(0, "new"));
        // Appends after the existing row, so the positions run hot, near, new.
        adapter.addDataList(nextPage);
        // A second layout pass is needed for the two new rows to become children.
        layout(recyclerView);
        assertEquals(3, adapter.getDataCount());
        assertEquals(3, recyclerView.getChildCount());
        assertEquals("new", rowText(recyclerView, 2));
        // getDataList returns the item objects in order; index 1 is the first row of the second
        // page.
        assertEquals("near", ((ListItem) adapter.getDataList().get(1)).getData());

        // After clearing, the next layout pass removes every child.
        adapter.clearData();
        layout(recyclerView);
        assertEquals(0, adapter.getDataCount());
        assertEquals(0, recyclerView.getChildCount());
    }

    /**
     * Opts out of row clicks by returning false from isItemClickable.
     */
    static class BannerRowHolder extends BaseRecycleViewHolder<Object> {
        BannerRowHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean isItemClickable() {
            return false;
        }
    }

    @Test
    public void rowClicksSkipHoldersWhoseViewKeepsItsOwnClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ItemClickListener listener = new ItemClickListener() {
            @Override
            public void onItemClick(View view, BaseRecycleViewHolder holder, int position) {
            }
        };
        // A plain base holder, whose default lets setOnItemClickListener attach a click listener
        // to the item view.
        BaseRecycleViewHolder<Object> row = new BaseRecycleViewHolder<>(new TextView(activity));
        row.setOnItemClickListener(listener);
        assertTrue(row.itemView.hasOnClickListeners());

        BannerRowHolder banner = new BannerRowHolder(new TextView(activity));
        banner.setOnItemClickListener(listener);
        // With the opt-out in place, no listener is attached, which leaves the item view free to
        // handle its own clicks.
        assertFalse(banner.itemView.hasOnClickListeners());
    }
}
