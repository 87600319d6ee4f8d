/*
 * Holds one process-wide set of filter and beauty options for the short-video editor, with a
 * selected index for each list and an edit mode that decides which list a slider's progress goes
 * to. The private constructor fills both lists once through init, and getInstance creates the
 * single object lazily with double-checked locking. Callers read the live lists, move a selection
 * with the setters, which wrap out-of-range indices and keep every item's isSelected flag in step,
 * and convert between list positions and beauty API codes with toBeautyApi and fromBeautyApi.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.beauty;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.shortvideo.entity.BeautyFilterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 单例  用于统一管理美化滤镜效果
 */
public class BeautyManager {

    /**
     * Declared volatile so that a thread reading instance outside the lock in getInstance sees a
     * fully constructed object.
     */
    private static volatile BeautyManager instance = null;

    // 美化枚举
    private String[] beautyNames = {"重置", "美白", "磨皮", "大眼", "瘦脸", "小脸"};
    // 美化的图标
    private int[] beautyIcons = {
            R.drawable.beauty_reset_icon,
            R.drawable.beauty_white_icon,
            R.drawable.beauty_smooth_icon,
            R.drawable.beauty_big_eye_icon,
            R.drawable.beauty_face_icon,
            R.drawable.small_smooth_icon,
    };

    // 各美化项的默认值
    private static float[] defaultValues = {0f, 0.2f, 0.5f, 0.05f, 0.05f, 0.05f};
    /**
     * Parallel to beautyNames, defaultValues and beautyIcons: init reads all four by the same
     * index, so any of them being shorter than beautyNames throws ArrayIndexOutOfBoundsException
     * there.
     */
    private float[] defaultProgress = {0, 1, 1, 0.35f, 1, 0.5f};

    // 美化滤镜列表
    private final List<BeautyFilterBean> filters;
    // 美化列表
    private final List<BeautyFilterBean> beauties;
    // 选中位置
    private int selectedFilterIndex = 0;
    /**
     * Both selection indices are kept inside their list bounds by the setters, which
     * getSelectedFilter and getSelectedBeauty rely on.
     */
    private int selectedBeautyIndex = 0;

    // 编辑模式 0滤镜 1美颜
    private int editMode = 0;

    /**
     * The lists must exist before init runs, because init adds to them; being private, this runs
     * only through getInstance.
     */
    private BeautyManager() {
        filters = new ArrayList<>();
        beauties = new ArrayList<>();
        init();
    }

    /**
     * The outer null check skips the lock once the object exists; the inner check stops a thread
     * that waited on the lock from building a second instance.
     */
    public static BeautyManager getInstance() {
        if (instance == null) {
            synchronized (BeautyManager.class) {
                if (instance == null) {
                    instance = new BeautyManager();
                }
            }
        }

        return instance;
    }

    /**
     * Seeds thirteen filters, where the first is the only one built selected and with an empty
     * effect string, then one beauty item per beautyNames entry, with item 0 marked selected.
     */
    private void init() {
        selectedFilterIndex = 0;
        selectedBeautyIndex = 0;

        editMode = 0;

        filters.add(new BeautyFilterBean(R.drawable.video_filter_yuantu, "原图",true,"",0,0));

        // Each further filter carries an effect string plus two numbers for BeautyFilterBean; the
        // order of these adds fixes the index that selectedFilterIndex refers to.
        filters.add(new BeautyFilterBean(R.drawable.video_filter_ziran,"自然",false,"assets:/44A4EF26-ADEF-44EB-ACCC-98615F0D2677.1.videofx",1,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_qingix,"清晰",false,"Maid",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_feiyan,"霏颜",false,"assets:/978E899A-92C2-4257-9E78-CDB7E20E97CF.5.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_dapian,"大片",false,"assets:/FAE50247-F14C-40CE-AD43-29CA3E604838.2.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_fugu,"复古",false,"assets:/6A226E39-A423-4F4F-92EF-9275D0CDD2EF.6.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_naiyou,"奶油",false,"assets:/6439CF7E-42D5-4239-8187-358323292FF4.1.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_pailide,"拍立得",false,"assets:/8B7B313-FF9C-414F-9307-0B284BF17893.3.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_jinshu,"金属",false,"assets:/40818EF7-C4BD-4152-9974-EFF22544EC44.2.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_danqing,"淡青",false,"assets:/CE535DD7-91A3-4AC2-89DE-2BA94C32BFB2.3.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_yike,"一刻",false,"assets:/1E93E9CE-7EE4-4BF8-8358-EB01B3A85CC9.2.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_jiguang,"激光",false,"assets:/9323F172-7B2E-4D8F-BE74-5FE8934E6046.2.videofx",0.6f,1));
        filters.add(new BeautyFilterBean(R.drawable.video_filter_manhua,"漫画",false,"assets:/2DB2FE38-02BF-4D25-BE25-78A1B2771142.2.videofx",0.6f,1));

        for (int i = 0; i < beautyNames.length; i++) {
            beauties.add(new BeautyFilterBean(0, beautyNames[i], false, "", defaultValues[i], defaultProgress[i]));
            // The bean is constructed with icon 0 and its icon is then assigned directly through
            // the resIcon field.
            beauties.get(i).resIcon = beautyIcons[i];
        }
        // Matches selectedBeautyIndex set to 0 above, so the flag and the index agree from the
        // start.
        beauties.get(0).isSelected = true;
    }

    /**
     * Restores only each item's value from defaultValues; progress, isSelected and the selection
     * index stay as they are.
     */
    public void resetBeautyValues() {
        for (int i = 0; i < beauties.size(); i++) {
            beauties.get(i).value = defaultValues[i];
        }
    }

    /**
     * Returns the list object itself, so changes a caller makes are seen by every other user of
     * the singleton.
     */
    public List<BeautyFilterBean> getBeauties() {
        return beauties;
    }

    public List<BeautyFilterBean> getFilters() {
        return filters;
    }

    public BeautyFilterBean getSelectedFilter() {
        return filters.get(selectedFilterIndex);
    }

    public BeautyFilterBean getSelectedBeauty() {
        return beauties.get(selectedBeautyIndex);
    }

    public int getSelectedFilterIndex() {
        return selectedFilterIndex;
    }

    public int getSelectedBeautyIndex() {
        return selectedBeautyIndex;
    }

    /**
     * Wraps the index into range before storing it: with 13 filters, 13 becomes 0 and 15 becomes
     * 2, while any negative value, such as -1 or -5, becomes 12, the last filter. It then sets
     * isSelected on the chosen filter and clears it on all others.
     */
    public void setSelectedFilterIndex(int selectedFilterIndex) {
        this.selectedFilterIndex = selectedFilterIndex;

        if (this.selectedFilterIndex >= filters.size()) {
            this.selectedFilterIndex = this.selectedFilterIndex % filters.size();
        } else if (this.selectedFilterIndex < 0) {
            this.selectedFilterIndex = filters.size() - 1;
        }

        for (int index = 0; index < filters.size(); ++index) {
            filters.get(index).isSelected = (index == this.selectedFilterIndex);
        }
    }

    /**
     * Same wrapping over the six beauty items: 6 becomes 0, 8 becomes 2 and -1 becomes 5, then
     * only the chosen item keeps isSelected.
     */
    public void setSelectedBeautyIndex(int selectedBeautyIndex) {
        this.selectedBeautyIndex = selectedBeautyIndex;

        if (this.selectedBeautyIndex >= beauties.size()) {
            this.selectedBeautyIndex = this.selectedBeautyIndex % beauties.size();
        } else if (this.selectedBeautyIndex < 0) {
            this.selectedBeautyIndex = beauties.size() - 1;
        }

        for (int index = 0; index < beauties.size(); ++index) {
            beauties.get(index).isSelected = (index == this.selectedBeautyIndex);
        }
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Takes any int unchecked; applyProgress acts only on 0 for filters and 1 for beauty items and
     * ignores other values.
     */
    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }

    /**
     * Maps the current beauty selection to its API code through toBeautyApi.
     */
    public int getSelectedBeautyApi() {
        int beautyValue = toBeautyApi(selectedBeautyIndex);
        return beautyValue;
    }

    /**
     * Converts a beauty list position to its API code: position 0, the reset item, gives -1,
     * positions 1 and 2 swap to codes 2 and 1, and positions 3 to 5 keep their number. Any other
     * index returns 0.
     */
    public int toBeautyApi(int beautyIndex) {
        int beautyApi = 0;
        switch (beautyIndex) {
            case 0:
                // 重置
                beautyApi = -1;
                break;
            case 1:
                // 美白
                beautyApi = 2;
                break;
            case 2:
                // 磨皮
                beautyApi = 1;
                break;
            case 3:
                // 大眼
                beautyApi = 3;
                break;
            case 4:
                // 瘦脸
                beautyApi = 4;
                break;
            case 5:
                // 小脸
                beautyApi = 5;
                break;
        }
        return beautyApi;
    }

    /**
     * Inverse of toBeautyApi for codes 1 to 5; any other code, including -1 from the reset item,
     * yields position 0.
     */
    public int fromBeautyApi(int beautyApiIndex) {
        int index = 0;
        switch (beautyApiIndex) {
            case 1:
                // 磨皮
                index = 2;
                break;
            case 2:
                // 美白
                index = 1;
                break;
            case 3:
                // 大眼
                index = 3;
                break;
            case 4:
                // 瘦脸
                index = 4;
                break;
            case 5:
                // 小脸
                index = 5;
                break;
        }
        return index;
    }

    /**
     * Example: code 1 maps through fromBeautyApi to position 2, so this returns the smoothing
     * item's value; an unknown code reads item 0.
     */
    public float getBeautyValue(int beautyApi) {
        return getBeauties().get(fromBeautyApi(beautyApi)).value;
    }

    /**
     * Sends a slider value to the selected item of the list chosen by editMode; the bound checks
     * guard the get calls, though the setters already keep both indices in range.
     */
    public void applyProgress(int progress) {
        switch (editMode) {
            case 0:
                if (selectedFilterIndex <= filters.size() - 1) {
                    filters.get(selectedFilterIndex).setProgress(progress);
                }
                break;
            case 1:
                if (selectedBeautyIndex <= beauties.size() - 1) {
                    beauties.get(selectedBeautyIndex).setProgress(progress);
                }
                break;
            default:
                break;
        }
    }
}
