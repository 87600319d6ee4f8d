/*
 * Shows every emojicon from EmojiconData as swipeable grid pages with a page indicator, and offers
 * static helpers that insert or delete text in an EditText. After the base class inflates the
 * layout, initViews finds the pager and the indicator and posts loadEmojicons, which builds all
 * pages up front. Each page holds 20 emojicons, padded with nulls, and ends with a backspace cell.
 * Cell clicks go to the two listeners the host sets, and the host can pass them to inputEmojicon
 * and deleteEmojicon. Both listeners are dropped on detach.
 */
package com.quavatro.cyvozo.business.imchat.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.viewpager.InkeViewPager;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.common.widget.emoji.EmojiIndicatorView;
import com.quavatro.cyvozo.common.widget.emoji.data.EmojiconData;
import com.quavatro.cyvozo.common.widget.emoji.model.Emojicon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Class EmojiconView used to display a page of Emojicons.
 */
public class EmojiconView extends CustomBaseViewLinear {
    private List<Emojicon> emojicons;
    private InkeViewPager viewPager;
    private EmojiIndicatorView indicator;

    private OnEmojiconClickedListener emojiconClickedListener;
    private OnEmojiconBackspaceClickedListener backspaceListener;

    /**
     * A page has columns × rows cells, so 7 × 3 = 21: 20 for emojicons and the last for backspace.
     * getPageCount, createPage and the click handler all take their page size from these two
     * values.
     */
    private int columns = 7;
    private int rows = 3;

    /**
     * Holds every page view, built eagerly. The pager adapter holds this same list object, so
     * setupPages clears and refills it before handing it to a new adapter.
     */
    private ArrayList<View> pageViews = new ArrayList<View>();

    public EmojiconView(final Context context) {
        super(context);
    }

    public EmojiconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnEmojiconBackspaceClickedListener(final OnEmojiconBackspaceClickedListener listener) {
        this.backspaceListener = listener;
    }

    public void setOnEmojiconClickedListener(final OnEmojiconClickedListener listener) {
        emojiconClickedListener = listener;
    }

    private void loadEmojicons() {
        // Arrays.asList wraps the array in a fixed-size list, so this list must not be resized.
        emojicons = Arrays.asList(EmojiconData.EMOJICONS);
        setupPages(emojicons);
    }

    private void setupPages(List<Emojicon> data) {
        // The indicator gets the page count before any page is built, so it matches the count the
        // adapter will report.
        updateIndicator(data);
        this.pageViews.clear();
        for (int i = 0; i < getPageCount(data); i++) {
            this.pageViews.add(createPage(i, data));
        }


        final FaceVPAdapter mVpAdapter = new FaceVPAdapter(this.pageViews);
        viewPager.setAdapter(mVpAdapter);
        // A new listener is set on each call, so its currentPage starts at 0, matching the pager's
        // first page. The indicator is told both the old and the new index so it can move its
        // highlight.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            int currentPage = 0;

            @Override
            public void onPageSelected(int position) {
                indicator.setPageSelected(currentPage, position);
                currentPage = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    private void updateIndicator(List<Emojicon> data) {
        indicator.setPageCount(getPageCount(data));
    }

    /**
     * Ceiling division by the 20 emojicons per page. 45 emojicons give 45 / 20 = 2 with remainder
     * 5, so 3 pages, and 40 give exactly 2. An empty list gives 0 pages, so no grid is built.
     */
    private int getPageCount(List<Emojicon> data) {
        int count = data.size();
        int pageCount = count % (columns * rows - 1) == 0 ? count / (columns * rows - 1) : count / (columns * rows - 1) + 1;
        return pageCount;
    }

    /**
     * Builds one grid page; the last cell of every page is the backspace button.
     */
    @SuppressLint("InflateParams")
    private View createPage(int position, List<Emojicon> data) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chat_emoji_page_grid, null);
        GridView gridview = (GridView) view.findViewById(R.id.chart_face_gv);

        List<Emojicon> subData = new ArrayList<Emojicon>();
        // Slices this page's range and caps the end at the list size; for page 2 of 45 emojicons
        // that is subList(40, 45), five entries.
        subData.addAll(data.subList(position * (columns * rows - 1), (columns * rows - 1) * (position + 1) > data.size() ? data.size() : (columns * rows - 1) * (position + 1)));

        // A short last page is padded with nulls up to 20 entries, so backspace always lands in
        // cell 20, bottom right. The page above gets 15 nulls.
        if (subData.size() < (columns * rows - 1)) {
            for (int i = subData.size(); i < (columns * rows - 1); i++) {
                subData.add(null);
            }
        }

        // A blank Emojicon flagged isDelete is the backspace marker, which EmojiGridAdapter draws
        // as the delete icon.
        Emojicon deleteEmoji = new Emojicon();
        deleteEmoji.isDelete = true;
        subData.add(deleteEmoji);

        EmojiGridAdapter gridAdapter = new EmojiGridAdapter(subData, this.context);
        gridview.setAdapter(gridAdapter);

        gridview.setNumColumns(columns);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here position is the cell index in the grid, not the page index, and cell 20 is
                // backspace. Padding cells reach the emojicon listener with a null item, which
                // inputEmojicon ignores.
                if (position == columns * rows - 1) {
                    if (backspaceListener != null) {
                        backspaceListener.onBackspaceClicked();
                    }
                } else {
                    if (emojiconClickedListener != null) {
                        emojiconClickedListener.onEmojiconClicked((Emojicon) parent.getItemAtPosition(position));

                    }
                }
            }
        });
        return gridview;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Once detached, a host that reattaches the view must set both listeners again, or clicks
        // are ignored.
        this.backspaceListener = null;
        this.emojiconClickedListener = null;
    }

    /**
     * Inserts the emojicon at the cursor, replacing any selection.
     */
    public static void inputEmojicon(EditText editText, Emojicon emojicon) {
        if (editText == null || emojicon == null) {
            return;
        }

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // A negative selection start means the field has no cursor, so the emoji is added at the
        // end.
        if (start < 0) {
            editText.append(emojicon.getEmoji());
        } else {
            // min and max order the bounds, so a selection made backwards still replaces the right
            // range. When start equals end this is a plain insert at the cursor.
            editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
        }
    }

    /**
     * Sends a delete key event to the edit text.
     */
    public static void deleteEmojicon(EditText editText) {
        // A key-down only; no key-up is dispatched. Unlike inputEmojicon, editText must not be
        // null here.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        editText.dispatchKeyEvent(event);
    }

    /**
     * The listener interface for receiving clicks on an emojicon.
     */
    public interface OnEmojiconClickedListener {

        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * The listener interface for receiving clicks on the backspace cell.
     */
    public interface OnEmojiconBackspaceClickedListener {

        void onBackspaceClicked();
    }

    /**
     * The Class EmojiGridAdapter.
     */
    @SuppressLint("InflateParams")
    class EmojiGridAdapter extends BaseAdapter {

        /**
         * The emojicons.
         */
        private List<Emojicon> emojicons;

        /**
         * The context.
         */
        private Context context;

        /**
         * Instantiates a new emoji grid adapter.
         *
         * @param emojicons the emojicons
         * @param context   the context
         */
        public EmojiGridAdapter(final List<Emojicon> emojicons, final Context context) {
            this.emojicons = emojicons;
            this.context = context;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            // For pages from createPage this is always 21: 20 emojicon or null slots plus the
            // backspace.
            return this.emojicons.size();
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return this.emojicons.get(position);
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /* (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder2;
            // A recycled cell keeps its holder in the view tag, so the two child lookups run once
            // per inflated cell.
            if (convertView == null) {
                holder2 = new ViewHolder2();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.chat_emojicon_item, null);
                holder2.emojiText = (TextView) convertView.findViewById(R.id.emojicon_icon);
                holder2.deleteIcon = (ImageView) convertView.findViewById(R.id.emojicon_delete);

                convertView.setTag(holder2);
            } else {
                holder2 = (ViewHolder2) convertView.getTag();
            }

            Emojicon emojicon = this.emojicons.get(position);
            if (emojicon != null) {
                if (emojicon.isDelete) {
                    holder2.deleteIcon.setVisibility(View.VISIBLE);
                    holder2.emojiText.setVisibility(View.GONE);
                } else {
                    holder2.deleteIcon.setVisibility(View.GONE);
                    holder2.emojiText.setVisibility(View.VISIBLE);
                    holder2.emojiText.setText(emojicon.getEmoji());
                }
            }
            return convertView;
        }

        /**
         * The Class ViewHolder2.
         */
        class ViewHolder2 {

            /**
             * The emoji text.
             */
            TextView emojiText;

            /**
             * The delete icon.
             */
            ImageView deleteIcon;
        }
    }

    /**
     * Serves the prebuilt pages. instantiateItem adds the stored view to the pager and returns
     * that same view as the page key, which isViewFromObject matches by identity. destroyItem only
     * removes the view from the pager, so it stays in the list for reuse.
     */
    class FaceVPAdapter extends PagerAdapter {
        private List<View> pageViews;

        public FaceVPAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((View) arg2);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageViews.get(arg1));
            return pageViews.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.chat_emojicon;
    }

    @Override
    protected void initViews() {
        viewPager = (InkeViewPager) findViewById(R.id.face_viewPager);
        indicator = (EmojiIndicatorView) findViewById(R.id.face_indicator);

        // Loading is posted to run on the main thread after initViews returns, and it relies on
        // viewPager and indicator being found just above.
        post(new Runnable() {
            @Override
            public void run() {
                loadEmojicons();
            }
        });
    }


}
