/*
 * An adapter base that groups items by the title string from getItemTitle and matches them against
 * the sections array. It answers SectionIndexer lookups by linear scans over sections and items.
 * getPositionState uses these lookups to tell a pinned-title list view whether a position is the
 * last row of its section. bindHeader shows a position's title in the header view.
 */
package com.quavatro.cyvozo.common.widget.alphabetlistview;

import android.view.View;
import android.widget.AbsListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.listview.adapter.ArrayListAdapter;

public abstract class AlphabetSectionAdapter<T> extends ArrayListAdapter<T> implements
        AbsListView.OnScrollListener, SectionIndexer {
    /**
     * 属于正常 状态，不是第一个，也不是最后一个
     */
    static final int POSITION_STATE_NORMAL = 0;

    /**
     * 当第一个是当前字母开头时
     */
    static final int POSITION_STATE_FIRST = 1;

    /**
     * 当最后一个是当前字母开头的时候
     */
    static final int POSITION_STATE_LAST = 2;

    /**
     * 获取position对应的分组标题状态
     */
    public int getPositionState(int position) {
        // Negative positions and empty adapters give the normal state, which hides the header.
        if (position < 0 || getCount() == 0) {
            return POSITION_STATE_NORMAL;
        }

        // -1 here means the item's title matches no entry in sections, so no header is shown for
        // it.
        int sectionIndex = getSectionForPosition(position);

        if (sectionIndex == -1 || sectionIndex > sections.length) {
            return POSITION_STATE_NORMAL;
        }

        // 看如果已经到了最后一定要显示上一个Section Title
        int sectionLength = getSectionForPosition(position);
        // 下一个section 对应的数据的index
        int nextPositionForSection = getPositionForSection(sectionLength + 1);

        // 如果是当前分组的最后一项
        if ((nextPositionForSection != -1 && position == nextPositionForSection - 1)) {
            // Example: titles A, A, B with sections {A, B}. For position 1 the next section starts
            // at 2 and 1 == 2 - 1, so the state is last. For position 0 it is first. For position
            // 2 the lookup of section 2 gives -1, so it is first.
            return POSITION_STATE_LAST;

        } else {
            return POSITION_STATE_FIRST;
        }
    }

    /**
     * Must be assigned before any lookup, because both index methods read it without a null check.
     * Entries are compared by equals with item titles.
     */
    public String[] sections;

    @Override
    public int getPositionForSection(int sec) {
        if (sec < sections.length) {
            // 获取这个section的字母
            String secString = sections[sec];

            // 根据首字母在数组中查找
            for (int i = 0; i < items.size(); i++) {
                String pinYinKey = getItemTitle(i);

                if (secString.equals(pinYinKey)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int pos) {

        // 首先根据pos来获取数据，然后通过数据的首字母找到对应的Section的位置
        String currentPinyinKey = getItemTitle(pos);

        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(currentPinyinKey)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 获取position对应数据的分组标题
     */
    public abstract String getItemTitle(int position);

    /**
     * 用position对应的分组标题更新header的显示
     */
    public void bindHeader(View mHeader, int position) {
        // 获取headerTitle
        String headerTitle = getItemTitle(position);
        // 更新TextView
        TextView title = (TextView) mHeader;
        // The header must be a TextView, since it is cast before setText.
        title.setText(headerTitle);
    }

    protected AlphabetSectionAdapter() {
        super((Class) null);
    }
}
