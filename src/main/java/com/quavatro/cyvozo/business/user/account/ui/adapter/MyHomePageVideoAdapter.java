/*
 * Builds the rows of a profile grid for the user's own content. Topics, uploading videos, feed
 * videos and recorded broadcasts are kept in separate lists, and each setter merges them through
 * rebuildItems into trendItems, where every entry carries a numeric type. getItemViewType reads
 * that type, onCreateViewHolder picks a row layout from it, and the span lookup installed on
 * attach lets some types fill two columns. When trendItems is empty the adapter shows exactly one
 * row, the empty view passed in.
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
import com.quavatro.cyvozo.business.shortvideo.entity.topic.MyTopicEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageAudioRecordViewHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageMyTopicViewHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageRecordViewHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageVideoTitleViewHolder;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.HomePageVideoViewHolder;
import com.quavatro.cyvozo.business.user.entity.UserVideoTrendModel;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持多列布局，个人主页使用
 */
public class MyHomePageVideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private UserModel user;
    private Context context;
    /**
     * These are the rows actually shown. They are rebuilt from the four source lists below by
     * every setter that refreshes, and whether this list is empty decides if the single
     * placeholder row is shown.
     */
    private List<UserVideoTrendModel> trendItems;
    private View emptyView;
    private List<ShortVideoUploadParam> uploadParams;
    private ArrayList<FeedUserInfoModel> feedUsers;
    private ArrayList<LiveModel> records;
    /**
     * This value is passed to the group row as its number. It is only read at bind time, so a new
     * value shows only after that row is bound again.
     */
    private int recordNumber = 0;
    private ArrayList<MyTopicEntity> topics;
    private int itemHeight; //item的高度为半个屏幕宽乘以1.613
    
    
    /**
     * The empty view is wrapped directly as the type 0 holder, so that one instance is reused
     * rather than inflated.
     */
    public MyHomePageVideoAdapter(Context context, View empty, UserModel userModel) {
        this.user = null;
        this.emptyView = null;
        this.trendItems = new ArrayList<>();
        this.topics = new ArrayList<>();
        this.uploadParams= new ArrayList<>();
        this.feedUsers = new ArrayList<>();
        this.records = new ArrayList<>();
        
        this.user = userModel;
        this.emptyView = empty;
        this.context = context;
        int screeWidth = DensityUtils.getScreenWidth(context);
        // Example: a screen 1080 px wide gives (int)(1080 * 1.613 / 2) = (int) 871.02 = 871 px for
        // the record, group and audio rows.
        this.itemHeight = (int) (screeWidth * 1.613f / 2);
    }

    /**
     * 0为空白占位，1为视频记录，2为录播，3为上传中的视频，4为按人数分组的录播，
     * 5为话题，6和7为话题标题，8为语音直播录播
     */
    @Override
    public int getItemViewType(int position) {
        int type;
        if (this.isEmpty()) {
            type = 0;
        } else if (trendItems == null || position >= trendItems.size()) {
            type = 1;
        } else {
            UserVideoTrendModel model = trendItems.get(position);
            type = model.getType();
        }
        return type;
    }

    public Object getItem(int position) {
        Object item = null;
        // Returns null for the placeholder row and for any position outside trendItems instead of
        // throwing.
        if (position >= 0 && position < getItemCount() && !isEmpty() && trendItems != null && position < trendItems.size()) {
            item = trendItems.get(position);
        }

        return item;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case 0: {
               
                holder = new HomePageVideoViewHolder(this.emptyView, "my_uc");
                break;
            }
            case 2: {
               
                View viewRecord = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_video_record, parent, false);
                if (viewRecord != null) {
                    // The cast assumes the list is laid out by a GridLayoutManager, which supplies
                    // these params when inflating against the parent. The fixed height gives every
                    // record cell the same size.
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) viewRecord.getLayoutParams();
                    glp.height = this.itemHeight;
                    viewRecord.setLayoutParams(glp);
                }
                holder = new HomePageRecordViewHolder(viewRecord, "my_uc");
                break;
            }
            
            case 4: {
               
                // One group cell stands in for all the records when there are more than one, and
                // it gets the same fixed height.
                View groupView = LayoutInflater.from(this.context).inflate(R.layout.home_record_group_item, parent, false);
                if (groupView != null) {
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) groupView.getLayoutParams();
                    glp.height = this.itemHeight;
                    groupView.setLayoutParams(glp);
                }
                holder = new HomeRecordGroupHolder(groupView, "uc");
                break;
            }
            
            case 5: {
                //话题
                View my_topic_view = LayoutInflater.from(this.context).inflate(R.layout.user_video_list_mytopic_item, parent, false);
                holder = new HomePageMyTopicViewHolder(my_topic_view, "my_uc");
                break;
            }
            
            // Type 6 is the row before the topics and type 7 the row after them. Both use the same
            // layout and differ only in the last constructor argument.
            case 6: {
                //标题
                View title_view2 = LayoutInflater.from(this.context).inflate(R.layout.user_video_list_title_item, parent, false);
                
                holder = new HomePageVideoTitleViewHolder(title_view2, "my_uc", 2);
                break;
                
            }
            
            case 7: {
                //标题
                View title_view = LayoutInflater.from(this.context).inflate(R.layout.user_video_list_title_item, parent, false);
                
                holder = new HomePageVideoTitleViewHolder(title_view, "my_uc", 1);
                break;
                
            }
            
            case 8: {
                //语音直播录屏
                View audioRecordView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_audio_record, parent, false);
                if (audioRecordView != null) {
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) audioRecordView.getLayoutParams();
                    glp.height = this.itemHeight;
                    audioRecordView.setLayoutParams(glp);
                }
                holder = new HomePageAudioRecordViewHolder(audioRecordView, "my_uc");
                break;
            }
            
            // Types 1 and 3, and any unknown type, get the video record layout.
            default: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_video_record, parent, false);
                if (view != null) {
                    GridLayoutManager.LayoutParams glp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                    glp.height = this.itemHeight;
                    view.setLayoutParams(glp);
                }
                holder = new HomePageRecordViewHolder(view, "my_uc");
            }
        }
        
        return holder;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = (GridLayoutManager) manager;
            // Types 0, 5, 6 and 7 (the placeholder, the topics and their two title rows) take two
            // spans, and every other type takes one. Each call goes back through getItemViewType,
            // so it follows the current trendItems.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    int i;
                    switch (type) {
                        case 0:
                        case 5:
                        case 6:
                        case 7:
                            i = 2;
                            break;
                        default:
                            i = 1;
                            break;
                    }
                    return i;
                }
                
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        // The placeholder row has nothing to bind, because its view was supplied already filled
        // in.
        if(isEmpty() || vh == null)
            return;


        int type = this.getItemViewType(position);
        switch (type) {
            case 2: {
                // Record rows bind only once the user is known, because the holder receives both
                // the record and the user.
                if (this.user != null) {
                    UserVideoTrendModel currentModel = (UserVideoTrendModel) this.getItem(position);
                    LiveModel recordModel = currentModel.getRecordModel();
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
                    // The group gets the whole records list, not a single item, together with the
                    // recordNumber last set.
                    HomeRecordGroupHolder.RecordGroup group = new HomeRecordGroupHolder.RecordGroup(records, this.recordNumber);
                    groupViewHolder.bindData(group, position);
                }
                break;
            }
            case 5: {
                UserVideoTrendModel currentModel = (UserVideoTrendModel) this.getItem(position);
                MyTopicEntity entity = currentModel.getTopicEntity();
                HomePageMyTopicViewHolder holder = ((HomePageMyTopicViewHolder) vh);
                if (entity != null) {
                    holder.bind(this.context, entity);
                }
                
                
                break;
            }
            case 8: {
                //音频录播
                if (this.user != null) {
                    UserVideoTrendModel currentModel = (UserVideoTrendModel) this.getItem(position);
                    LiveModel recordModel = currentModel.getRecordModel();
                    if (recordModel != null) {
                        HomePageAudioRecordViewHolder audioRecordViewHolder = ((HomePageAudioRecordViewHolder) vh);
                        audioRecordViewHolder.bind(recordModel, this.user);
                    }
                }
                break;
            }
            // Rows of types 1, 3, 6 and 7 receive no data here.
            default:
        }


    }

    @Override
    public int getItemCount() {
        // Example: an empty trendItems gives 1, for the placeholder row, and three entries give 3.
        return isEmpty() ? 1 : trendItems.size();
    }


    public void setFeedUsers(ArrayList<FeedUserInfoModel> data) {
       // A null list is ignored and the previous feed videos stay. An empty list clears them.
       if (data != null) {
           feedUsers.clear();
           feedUsers.addAll(data);
           rebuildItems();
       }
    }
    
    public void setUploadParams(List<ShortVideoUploadParam> data, boolean refreshData) {
        // data must be non-null, since addAll is called on it. With refreshData false the new list
        // is stored, but trendItems and the screen keep the old rows until another setter
        // rebuilds.
        uploadParams.clear();
        uploadParams.addAll(data);
        if (refreshData) {
            rebuildItems();
        }
        
    }
    
    public void setTopics(List<MyTopicEntity> data) {
        // Replaces the topics and rebuilds at once. data must be non-null.
        topics.clear();
        topics.addAll(data);
        rebuildItems();
    }
    
    public void setRecords(List<LiveModel> data) {
        records.clear();
        records.addAll(data);
        rebuildItems();
    }

    /**
     * 根据话题、上传中的视频、视频记录和录播重新组装列表
     */
    private void rebuildItems() {
        // The list starts from scratch each time, so the order below alone fixes the row
        // positions: the topic section first, then uploads, feed videos and records.
        this.trendItems.clear();
        //话题
        if(!CollectionUtils.isEmpty(topics)){
            UserVideoTrendModel model0 = new UserVideoTrendModel();
            model0.setType(6);
            this.trendItems.add(model0);

            for (int i = 0; i < topics.size(); i++) {
                UserVideoTrendModel model1 = new UserVideoTrendModel();
                model1.setType(5);
                MyTopicEntity entity = topics.get(i);
                model1.setTopicEntity(entity);
                this.trendItems.add(model1);
            }

            UserVideoTrendModel model2 = new UserVideoTrendModel();
            model2.setType(7);
            this.trendItems.add(model2);

        }

        //没有上传中的视频也没有视频记录
        if (CollectionUtils.isEmpty(uploadParams) && CollectionUtils.isEmpty(feedUsers)) {
            if(!CollectionUtils.isEmpty(records)) {
                for (int i = 0; i < records.size(); i++) {
                    UserVideoTrendModel model = new UserVideoTrendModel();
                    model.setRecordModel(records.get(i));
                    if (LiveModelChecks.isNotAudioRoom(records.get(i))) {
                        model.setType(8);//语音
                    } else {
                        model.setType(2);//视频
                    }
                    this.trendItems.add(model);
                }
            }

        } else {
            // Otherwise uploads (type 3) come first and feed videos (type 1) follow them. Records
            // are then inserted among these rows rather than appended.
            if (!CollectionUtils.isEmpty(uploadParams)) {
                for (int i = 0; i < uploadParams.size(); i++) {
                    UserVideoTrendModel model = new UserVideoTrendModel();
                    model.setFailFeedModel(uploadParams.get(i));
                    model.setType(3);
                    this.trendItems.add(model);
                }

            }
            
            if (!CollectionUtils.isEmpty(feedUsers)) {
                for (int i = 0; i < feedUsers.size(); i++) {
                    UserVideoTrendModel model = new UserVideoTrendModel();
                    model.setFeedModel(feedUsers.get(i));
                    model.setType(1);
                    this.trendItems.add(model);
                }
            }
            
            if (!CollectionUtils.isEmpty(records)) {
                //一条要放到topics后
                if (records.size() == 1) {
                    UserVideoTrendModel model = new UserVideoTrendModel();
                    model.setRecordModel(records.get(0));
                    if (LiveModelChecks.isNotAudioRoom(records.get(0))) {
                        model.setType(8);//语音
                    } else {
                        model.setType(2);//视频
                    }
                    if (!CollectionUtils.isEmpty(topics)) {
                        // If the list is shorter than that index the record row is not added at
                        // all, because an ArrayList insert past its size throws.
                        if (!(this.trendItems.size() < topics.size() + 2 + 1)) {
                            this.trendItems.add(topics.size() + 2 + 1, model);
                        }
                    } else {
                        if (this.trendItems.size() > 0) {
                            this.trendItems.add(1, model);
                        }
                    }
                } else {
                    // Two or more records collapse into one type 4 group row, placed at the same
                    // index a single record would take. The group holder reads the records list
                    // itself when bound.
                    UserVideoTrendModel model = new UserVideoTrendModel();
                    model.setType(4);
                    if (!CollectionUtils.isEmpty(topics)) {
                        if (!(this.trendItems.size() < topics.size() + 2 + 1)) {//分组
                            this.trendItems.add(topics.size() + 2 + 1, model);
                        }
                    } else {
                        if (this.trendItems.size() > 0) {
                            this.trendItems.add(1, model);//分组
                        }
                    }
                    
                }
            }

        }
        
        // Signals a full data change, so every visible row is bound again after any rebuild.
        notifyDataSetChanged();
        
    }
    
    public void setRecordNumber(int number) {
        // Only stores the value; nothing is rebuilt or notified here.
        recordNumber = number;
    }
    
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(trendItems);
    }
    
  
    
    public int getTopicSectionSize() {
        // Adds the title rows before and after the topics. Example: 3 topics give 5, and no topics
        // give 0.
        return CollectionUtils.isEmpty(topics) ? 0 : (topics.size() + 2);
    }
}
