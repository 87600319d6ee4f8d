/*
 * A cell that sums up a group of live recordings, showing the group's record count and up to three
 * small images from the first three LiveModel entries; tapping it opens the record list. The type
 * field chooses the image source: a value of 2 uses each recording's image, and any other value
 * uses the creator's portrait. The caller sets uid and type through setters, and type must be set
 * before bindData for it to apply. For the "uc" tab, a guide overlay is shown until the first
 * click, tracked by a stored preference flag that is shared between the constructor and onClick.
 */
package com.quavatro.cyvozo.business.main.ui.view.cell;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.BaseTwoVideoViewHolder;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.route.DMGT;

import java.util.ArrayList;

/**
 * 首页 - 直播录屏
 */
public class HomeRecordGroupHolder extends BaseTwoVideoViewHolder implements View.OnClickListener {

    private SimpleDraweeView imgOne;
    private SimpleDraweeView imgTwo;
    private SimpleDraweeView imgThree;
    private TextView numText;
    private Context context;
    private String tabKey;
    private View guideView;
    /**
     * This uid is passed to openRecordList on click and stays 0 unless setUid is called.
     */
    private int uid = 0;
    /**
     * A value of 2 selects recording images; any other value, including the default 0, selects
     * creator portraits.
     */
    private int type = 0;


    public HomeRecordGroupHolder(View itemView, String tabKey) {
        super(itemView);
        context = itemView.getContext();
        this.tabKey = tabKey;
        itemView.setOnClickListener(this);

        guideView = itemView.findViewById(R.id.guide_view);
        guideView.setVisibility(View.GONE);
        // get first show
        if (!TextUtils.isEmpty(tabKey) && tabKey.equals("uc")){
            boolean firstShow = PreferenceManager.getInstance().getBoolean("RECORD_COLLECTION_FIRST_SHOW",true);
            if (firstShow){
                guideView.setVisibility(View.VISIBLE);
            }
        }

        // The slots fill in reverse order of their names: imgThree takes entry 0, imgTwo takes
        // entry 1 and imgOne takes entry 2.
        imgOne = (SimpleDraweeView) itemView.findViewById(R.id.img_one);
        imgTwo = (SimpleDraweeView) itemView.findViewById(R.id.img_two);
        imgThree = (SimpleDraweeView) itemView.findViewById(R.id.img_three);
        numText = (TextView) itemView.findViewById(R.id.txtNum);
    }


    @Override
    public void bindData(Object item, int position) {
        if (null != item && item instanceof RecordGroup) {
            RecordGroup group = (RecordGroup) item;
            // A null or empty list leaves every view as it was, including the count.
            if (null != group.liveList && group.liveList.size() >= 1) {
                ArrayList<LiveModel> liveList = group.liveList;
                numText.setText(String.valueOf(group.recordCount));
                LiveModel liveModel = liveList.get(0);
                // In portrait mode, a null creator leaves imgThree showing whatever it loaded
                // before.
                if (type == 2){
                    String imageUrl = ImageUrlBuilder.buildSizedUrl(liveModel.image, 100, 100);
                    ImageLoader.loadImage(imgThree, imageUrl, ImageRequest.CacheChoice.SMALL);
                } else {
                    if (liveModel.creator != null) {
                        String imageUrl = ImageUrlBuilder.buildSizedUrl(liveModel.creator.getPortrait(), 100, 100);
                        ImageLoader.loadImage(imgThree, imageUrl, ImageRequest.CacheChoice.SMALL);
                    }
                }
                // For example, a list of two shows entry 0 in imgThree and entry 1 in a visible
                // imgTwo, and hides imgOne. A list of four shows only the first three entries.
                if (liveList.size() > 1) {
                    imgTwo.setVisibility(View.VISIBLE);
                    LiveModel model2 = liveList.get(1);
                    if (type == 2){
                        String imageUrl = ImageUrlBuilder.buildSizedUrl(model2.image, 100, 100);
                        ImageLoader.loadImage(imgTwo, imageUrl, ImageRequest.CacheChoice.SMALL);
                    } else {
                        if (null != model2.creator) {
                            String imageUrl = ImageUrlBuilder.buildSizedUrl(model2.creator.getPortrait(), 100, 100);
                            ImageLoader.loadImage(imgTwo, imageUrl, ImageRequest.CacheChoice.SMALL);
                        }
                    }
                } else {
                    imgTwo.setVisibility(View.GONE);
                }
                if (liveList.size() > 2) {
                    imgOne.setVisibility(View.VISIBLE);
                    LiveModel model3 = liveList.get(2);
                    if (type == 2){
                        String imageUrl = ImageUrlBuilder.buildSizedUrl(model3.image, 100, 100);
                        ImageLoader.loadImage(imgOne, imageUrl, ImageRequest.CacheChoice.SMALL);
                    } else {
                        if (null != model3.creator) {
                            String imageUrl = ImageUrlBuilder.buildSizedUrl(model3.creator.getPortrait(), 100, 100);
                            ImageLoader.loadImage(imgOne, imageUrl, ImageRequest.CacheChoice.SMALL);
                        }
                    }
                } else {
                    imgOne.setVisibility(View.GONE);
                }

            }
        }
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // The whole item view is the click target, so any tap opens the record list for this tab
        // and uid.
        if (null != context) {
            DMGT.openRecordList(context, tabKey, uid);
            if (!TextUtils.isEmpty(tabKey) && tabKey.equals("uc")){
                // The flag is read again so the guide is hidden and the preference written only
                // once. After the commit, the guide stays hidden in later holders as well.
                boolean firstShow = PreferenceManager.getInstance().getBoolean("RECORD_COLLECTION_FIRST_SHOW",true);
                if (firstShow){
                    guideView.setVisibility(View.GONE);
                    PreferenceManager.getInstance().putBoolean("RECORD_COLLECTION_FIRST_SHOW",false);
                    PreferenceManager.getInstance().commit();
                }
            }
        }
    }


    /**
     * Pairs the recordings to preview with a total count. recordCount is displayed as given and is
     * not derived from the list size.
     */
    public static class RecordGroup {
        public ArrayList<LiveModel> liveList;
        public int recordCount;

        public RecordGroup(ArrayList<LiveModel> live, int count) {
            this.liveList = live;
            this.recordCount = count;
        }
    }
}
