/*
 * Lays out another user's profile list. Position 0 is the header view and position 1 a title or
 * empty row, while later positions map onto records and feed videos through index arithmetic
 * shared by getItem and getItemViewType. The view type picks the holder in onCreateViewHolder, and
 * binding passes each record to its holder together with the user given through setUser.
 * getItemCount reports a single row, so RecyclerView asks only for the header position.
 */
package com.quavatro.cyvozo.business.user.account.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.main.ui.view.cell.HomeRecordGroupHolder;
import com.quavatro.cyvozo.business.room.util.LiveModelChecks;
import com.quavatro.cyvozo.business.shortvideo.entity.FeedUserInfoModel;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageAudioRecordViewHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageRecordViewHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageVideoViewHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.home.UserHomeHeadBaseView;
import com.quavatro.cyvozo.business.user.account.ui.view.home.UserHomePageView;
import com.quavatro.cyvozo.business.user.account.ui.view.home.UserPullZoomRecyclerView;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;

public class OtherHomePageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private UserModel user;
    private Context context;
    private UserHomeHeadBaseView header;
    private UserHomePageView homePage;
    private View emptyView;
    private ArrayList<FeedUserInfoModel> feedUsers;
    private ArrayList<LiveModel> records;
    private UserPullZoomRecyclerView zoomRecyclerView;
    private int itemHeight; //item的高度为半个屏幕宽乘以1.613
    
    /**
     * The header view and the pull-zoom list are kept so that every bind can hand the header's
     * portrait views to the zoom list.
     */
    public OtherHomePageAdapter(Context context, UserHomeHeadBaseView header, UserHomePageView userHomePage, View empty,
                                UserPullZoomRecyclerView zoomRecyclerView) {
        this.user = null;
        this.feedUsers = new ArrayList<>();
        this.records = new ArrayList<>();
        this.header = header;
        this.homePage = userHomePage;
        this.emptyView = empty;
        this.context = context;
        this.zoomRecyclerView = zoomRecyclerView;
        int screeWidth = DensityUtils.getScreenWidth(context);
        this.itemHeight = (int) (screeWidth * 1.613f / 2);
    }
    
    /**
     * Record bind steps skip their work while this is still null.
     */
    public void setUser(UserModel userModel) {
        this.user = userModel;
    }

    /**
     * type为0的是头部
     * type为1的是空白占位
     * type为2的是录播
     * 3为视频，4为按人数分组的录播
     * type为5的是标题占位
     * 7为语音直播录播
     */
    @Override
    public int getItemViewType(int position) {
        // The checks run in this order, so position 1 is always reported as the title type 5
        // before the empty check is reached.
        if (this.isHeaderPosition(position))
            return 0;
        
        if (this.isTitlePosition(position))
            return 5;
        
        if (this.isEmptyPosition(position))
            return 1;
       
        // Without feed videos, every row from position 2 on is a record: type 7 when
        // LiveModelChecks.isNotAudioRoom returns true, else type 2.
        if (this.feedUsers.size() == 0) {
            Object item = getItem(position);
            if(item instanceof LiveModel){
                LiveModel liveModel = (LiveModel) item;
                if(LiveModelChecks.isNotAudioRoom(liveModel)){
                    return 7;//语音直播录屏
                }
            }

            return 2;
        } else {
            // With feed videos, position 2 is the record slot. One record shows there alone,
            // several collapse into the group type 4, and none leaves a plain video row.
            if (position == 2) {
                if (this.records.size() == 1) {

                    Object item = getItem(position);
                    if(item instanceof LiveModel){
                        LiveModel liveModel = (LiveModel) item;
                        if(LiveModelChecks.isNotAudioRoom(liveModel)){
                            return 7;//语音直播录屏
                        }
                    }

                    return 2;
                } else if (this.records.size() > 1) {
                    return 4;
                } else {
                    return 3;
                }
            }
            
            return 3;
        }
    }
    
    /**
     * Returns a LiveModel, a FeedUserInfoModel, null, or an Integer marker (0, 5, 1 or 4) for rows
     * with no model. Without feed videos, records start at position 2, so position 4 maps to
     * records.get(2). With feed videos and records, position 3 maps to feedUsers.get(1); with feed
     * videos and no records it maps to feedUsers.get(2).
     */
    private Object getItem(int position) {
        return isHeaderPosition(position) ? 0 :
                isTitlePosition(position) ? 5 :
                        isEmptyPosition(position) ? 1 :
                                this.feedUsers.size() == 0 ?
                                        this.records.size() > 0 ? this.records.get(position - 2) : null :
                                        position == 1 ? this.feedUsers.get(position - 1) :
                                                position == 2 ? (this.records.size() == 1 ?
                                                        this.records.get(0) : (this.records.size() > 1 ? 4 : this.feedUsers.get(position - 1))) :
                                                        this.records.size() > 0 ? this.feedUsers.get(position - 2) : this.feedUsers.get(position - 1);
    }
    
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0: {
                // The header row wraps the page view passed to the constructor, not a freshly
                // inflated one.
                holder = new HomePageVideoViewHolder(this.homePage, "other_uc");
                break;
            }
            case 1: {
                holder = new HomePageVideoViewHolder(emptyView, "other_uc");
                break;
            }
            case 2: {
                View viewRecord = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_page_video_record, parent, false);
                // This assumes a GridLayoutManager supplies these params. Record, group and audio
                // cells all get the shared fixed height.
                if (viewRecord != null) {
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) viewRecord.getLayoutParams();
                    glp.height = this.itemHeight;
                    viewRecord.setLayoutParams(glp);
                }
                holder = new HomePageRecordViewHolder(viewRecord, "other_uc");
                break;
            }
            
            case 4: {
                View groupView = LayoutInflater.from(this.context).inflate(R.layout.home_record_group_item, parent, false);
                if (groupView != null) {
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) groupView.getLayoutParams();
                    glp.height = this.itemHeight;

                    groupView.setLayoutParams(glp);
                }
                
                holder = new HomeRecordGroupHolder(groupView, "otheruc");
                break;
            }
            case 5: {
                // The title row reuses the same empty view as the type 1 placeholder.
                holder = new HomePageVideoViewHolder(emptyView, "other_uc");
                break;
            }
            
            case 7: {
                View audioRecordView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_page_audio_record, parent, false);
                if (audioRecordView!= null) {
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) audioRecordView.getLayoutParams();
                    glp.height = this.itemHeight;
                    audioRecordView.setLayoutParams(glp);
                }
                holder = new HomePageAudioRecordViewHolder(audioRecordView, "other_uc");
                break;
            }
            
            default: {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.home_page_video_record, parent, false);
                if (view != null) {
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    glp.height = this.itemHeight;
                    view.setLayoutParams(glp);
                }
                holder = new HomePageRecordViewHolder(view, "other_uc");
            }
        }
        
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // This runs on every bind, before the early return, so the zoom list always points at the
        // header's portrait views.
        zoomRecyclerView.setZoomView(header.portraitReal);
        zoomRecyclerView.setHeaderContainer(header.portraitContainer);
        // Header and empty rows carry no data to bind.
        if (this.isHeaderPosition(position) || this.isEmptyPosition(position) || vh == null)
            return;
        
        int type = this.getItemViewType(position);
        switch (type) {
            case 2: {
                // Binding needs both a record and the user; getItem supplies the LiveModel for
                // this position.
                if (this.records.size() > 0 && this.user != null) {
                    LiveModel recordModel = (LiveModel) this.getItem(position);
                    if (recordModel != null) {
                        HomePageRecordViewHolder recordViewHolder = ((HomePageRecordViewHolder) vh);
                        recordViewHolder.bind(recordModel, this.user);
                    }
                }
                break;
            }
            case 4: {
                if (this.user != null) {
                    HomeRecordGroupHolder groupViewHolder = ((HomeRecordGroupHolder) vh);
                    groupViewHolder.setUid(this.user.id);
                    groupViewHolder.setType(2);
                    // Here the group always receives 0 as its number.
                    int mRecordNumber = 0;
                    HomeRecordGroupHolder.RecordGroup group = new HomeRecordGroupHolder.RecordGroup(records, mRecordNumber);
                    groupViewHolder.bindData(group, position);
                }
                break;
            }
            case 7: {
                //音频录播
                if (this.records.size() > 0 && this.user != null) {
                    LiveModel recordModel = (LiveModel) this.getItem(position);
                    if (recordModel != null) {
                        HomePageAudioRecordViewHolder audioRecordViewHolder = ((HomePageAudioRecordViewHolder) vh);
                        audioRecordViewHolder.bind(recordModel, this.user);
                    }
                }
                break;
            }
            default:
        }
    }


    

    @Override
    public int getItemCount() {
        // The count is fixed at 1, so only position 0, the header, is created and bound.
        return 1;
    }
    
    public boolean isHeaderPosition(int position) {
        return position == 0;
    }
    public boolean isTitlePosition(int position){
        return position == 1;
    }
    /**
     * Position 1 is the title position, and it is also the empty position when there are no feed
     * videos and no records. getItemViewType tests for the title first.
     */
    public boolean isEmptyPosition(int position) {
        return position == 1 && CollectionUtils.isEmpty(this.feedUsers) && CollectionUtils.isEmpty(this.records) && CollectionUtils.isEmpty(this.records);
    }
}
