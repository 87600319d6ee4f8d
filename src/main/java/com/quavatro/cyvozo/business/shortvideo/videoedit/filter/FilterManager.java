/*
 * Process-wide singleton holding the ordered list of filter choices and which position is
 * selected. initFilters builds the list in display order, each entry pairing a type code, name,
 * default strength and thumbnail with an assets path from filterPaths, a plain name, or an empty
 * path for the original picture. switchFilter moves the selection by clearing the old flag,
 * setting the new one and updating selectedIndex, and the getSelected methods read the entry at
 * that index. reset throws the entries away, builds fresh ones and returns to position 0. Only
 * creation is synchronized; later reads and writes take no lock.
 */
package com.quavatro.cyvozo.business.shortvideo.videoedit.filter;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.videoedit.entity.VideoFilterInfo;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile FilterManager instance = null;

    private List<VideoFilterInfo> filters = null;

    /**
     * Position in filters, not a type code; position 0 is the original-picture entry.
     */
    private int selectedIndex = 0;//默认原图

    /**
     * Array order differs from list order: initFilters picks entries by index, e.g. list position
     * 1 uses filterPaths[6].
     */
    private String[] filterPaths = new String[]{
            "assets:/6439CF7E-42D5-4239-8187-358323292FF4.1.videofx",
            "assets:/FAE50247-F14C-40CE-AD43-29CA3E604838.2.videofx",
            "assets:/978E899A-92C2-4257-9E78-CDB7E20E97CF.5.videofx",
            "assets:/9323F172-7B2E-4D8F-BE74-5FE8934E6046.2.videofx",
            "assets:/6A226E39-A423-4F4F-92EF-9275D0CDD2EF.6.videofx",
            "assets:/2DB2FE38-02BF-4D25-BE25-78A1B2771142.2.videofx",
            "assets:/44A4EF26-ADEF-44EB-ACCC-98615F0D2677.1.videofx",
            "assets:/58B7B313-FF9C-414F-9307-0B284BF17893.3.videofx",
            "assets:/40818EF7-C4BD-4152-9974-EFF22544EC44.2.videofx",
            "assets:/CE535DD7-91A3-4AC2-89DE-2BA94C32BFB2.3.videofx",
            "assets:/1E93E9CE-7EE4-4BF8-8358-EB01B3A85CC9.2.videofx"};

    private FilterManager() {
        initFilters();
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each building one.
     */
    public static FilterManager getInstance() {
        if (instance == null) {
            synchronized (FilterManager.class) {
                if (instance == null) {
                    instance = new FilterManager();
                }
            }
        }
        return instance;
    }

    private void initFilters() {
        filters = new ArrayList<>();
        // List position becomes the index used by selectedIndex and switchFilter, and type codes
        // do not follow it (position 2 has type 1); only this entry starts selected, matching
        // selectedIndex 0.
        filters.add(new VideoFilterInfo(0, "原图", 0, true, R.drawable.video_filter_yuantu, ""));
        filters.add(new VideoFilterInfo(8, "自然", 50, false, R.drawable.video_filter_ziran, filterPaths[6]));
        // Takes the plain string "Maid" instead of an assets path, and a default strength of 80
        // rather than 50.
        filters.add(new VideoFilterInfo(1, "清晰", 80, false, R.drawable.video_filter_qingix, "Maid"));
        filters.add(new VideoFilterInfo(4, "霏颜", 50, false, R.drawable.video_filter_feiyan, filterPaths[2]));
        filters.add(new VideoFilterInfo(3, "大片", 50, false, R.drawable.video_filter_dapian, filterPaths[1]));
        filters.add(new VideoFilterInfo(6, "复古", 50, false, R.drawable.video_filter_fugu, filterPaths[4]));
        filters.add(new VideoFilterInfo(2, "奶油", 50, false, R.drawable.video_filter_naiyou, filterPaths[0]));
        filters.add(new VideoFilterInfo(9, "拍立得", 50, false, R.drawable.video_filter_pailide, filterPaths[7]));
        filters.add(new VideoFilterInfo(10, "金属", 50, false, R.drawable.video_filter_jinshu, filterPaths[8]));
        filters.add(new VideoFilterInfo(11, "淡青", 50, false, R.drawable.video_filter_danqing, filterPaths[9]));
        filters.add(new VideoFilterInfo(12, "一刻", 50, false, R.drawable.video_filter_yike, filterPaths[10]));
        filters.add(new VideoFilterInfo(5, "激光", 50, false, R.drawable.video_filter_jiguang, filterPaths[3]));
        filters.add(new VideoFilterInfo(7, "漫画", 50, false, R.drawable.video_filter_manhua, filterPaths[5]));

    }

    /**
     * Returns the held list itself, so changes a caller makes to it change the manager's state.
     */
    public List<VideoFilterInfo> getFilters() {
        if (filters == null) {
            initFilters();
        }
        return filters;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Moves only the index and leaves every selected flag untouched, unlike switchFilter.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * Each getSelected method reads the entry at selectedIndex, so an index outside 0 to 12 throws
     * IndexOutOfBoundsException.
     */
    public String getSelectedFilterName() {
        return filters.get(selectedIndex).getName();
    }

    public float getSelectedFilterValue() {
        return filters.get(selectedIndex).getValue();
    }

    public int getSelectedFilterType() {
        return filters.get(selectedIndex).getType();
    }

    /**
     * Turns a 0 to 100 strength into a 0 to 1 fraction: 50 gives 0.5, 80 gives 0.8; multiplying by
     * 1 leaves it unchanged.
     */
    public static float percentToRatio(float percents) {
        return (percents / 100) * 1;
    }

    /**
     * Both indexes must be valid positions; if lastSelectedIndex is not the entry currently
     * flagged, that entry stays flagged too.
     */
    public void switchFilter(int lastSelectedIndex, int currentSelectedIndex) {
        filters.get(lastSelectedIndex).setSelected(false);
        filters.get(currentSelectedIndex).setSelected(true);
        this.selectedIndex = currentSelectedIndex;
    }

    /**
     * Hands out the array itself, so writes by a caller change the paths initFilters reads on its
     * next rebuild.
     */
    public String[] getFilterPaths() {
        return filterPaths;
    }

    /**
     * This restores default values and selection flags, and selectedIndex goes back to the first entry.
     */
    public void reset() {
        // Clearing first empties the very list earlier getFilters callers may still hold, so they
        // see no entries rather than stale ones.
        if (filters != null) {
            filters.clear();
            filters = null;
        }
        initFilters();
        selectedIndex = 0;
    }

}
