/*
 * Channel-list popup in which MyAdapter binds each LiveModelWrapper into a card. Each card shows
 * the creator's portrait, a border when the item is selected, a name and a formatted audience
 * count, and its click goes to ChannelItemClickListener. A click on channel_all packs this
 * window's resource and tab fields into an AudioNewChannelActivity.Param, posts two visibility
 * events, starts that activity and dismisses the popup. refreshList and onChannelSelected override
 * the base class hooks for redrawing all items and scrolling to one.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.business.audio.channel.AudioNewChannelActivity;
import com.quavatro.cyvozo.business.room.ui.bean.LiveModelWrapper;
import com.quavatro.cyvozo.business.room.ui.params.VisibilityFlags;
import com.quavatro.cyvozo.business.room.ui.params.ViewFlags;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioChannelPopupWindow extends AbstractChannelPopupWindow implements View.OnClickListener {

    String channelTabKey;
    private String resourceBg;
    private String resourceBgColor;
    private ArrayList<String> gradientColor;
    private String resourceIcon;
    private String resourceText;
    private String recommendTabKey;    //用于跳转到新频道界面时，向其中传递的tab参数

    private LiveModel currentLiveInfo; //用于跳转到新频道界面时，向其中传递currentlive属性

    /**
     * The three border fields are read when each view holder is created, so changing them later
     * only affects holders made afterwards.
     */
    private int borderColor;    //边框颜色
    private int borderWidth;
    private int borderRadius;
    private int maxItems;

    String trackSubSource;
    String trackSource;

    private MyAdapter adapter;

    /**
     * Supplies maxItems to the base class as its maximum height value.
     */
    @Override
    protected int getMaxHeight(){
        return maxItems;
    }

    class MyAdapter extends RecyclerView.Adapter {

        private List<LiveModelWrapper> channels;

        private LayoutInflater inflater;

        AudioChannelPopupWindow owner;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannel((MyViewHolder)holder, position);
        }

        /**
         * Holds one card's views. The border style and the number typeface, loaded through
         * TypefaceCache from the activity's assets, are applied once here rather than on every
         * bind.
         */
        class MyViewHolder extends RecyclerView.ViewHolder{

            SimpleDraweeView coverView;
            BorderView borderView;
            TextView nameView;
            TextView audienceView;

            public MyViewHolder(View itemView) {
                super(itemView);
                coverView = (SimpleDraweeView)itemView.findViewById(R.id.round_imageview);
                borderView = (BorderView)itemView.findViewById(R.id.border_view);
                borderView.setColorBorder(borderColor, borderWidth, borderRadius);
                nameView = (TextView)itemView.findViewById(R.id.tv_name);
                audienceView = (TextView) itemView.findViewById(R.id.tv_audience_num);
                Typeface tf = TypefaceCache.getInstance().loadTypeface(activity.getAssets(), "DINCond-Bold-Num-Regular.ttf");
                audienceView.setTypeface(tf);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }

        /**
         * The inflater is created once from the first parent's context and reused; items are
         * inflated without a parent root.
         */
        public MyViewHolder createItemHolder(ViewGroup parent, int viewType){
            if (inflater == null) {
                inflater = LayoutInflater.from(parent.getContext());
            }
            return new MyViewHolder(inflater.inflate(R.layout.channel_item_layout, null));
        }

        /**
         * Binds one card. It shows the portrait when the creator has one, or else a fixed resource
         * image with the tag cleared. It attaches a new ChannelItemClickListener for this
         * position, sets border visibility from selected, and stores the position as the border's
         * tag, which the click handler reads back. Any Throwable is printed and swallowed, so one
         * bad item does not break the list.
         */
        public void bindChannel(MyViewHolder holder, final int position){
            try {
                if (channels != null) {
                    final LiveModelWrapper channelModel = channels.get(position);
                    if (channelModel != null
                            && channelModel.liveModel != null
                            && channelModel.liveModel.creator != null
                            && !TextUtils.isEmpty(channelModel.liveModel.creator.getPortrait())) {
                        ImageLoader2.displayBannerDp(channelModel.liveModel.creator.getPortrait(), holder.coverView, R.drawable.default_head2, 134, 134);
                    } else {
                        holder.coverView.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838198"));
                        holder.coverView.setTag(null);
                    }

                    holder.itemView.setOnClickListener(new ChannelItemClickListener(this, channelModel, holder, position));
                    if (channelModel.selected) {
                        holder.borderView.setVisibility(View.VISIBLE);
                    } else {
                        holder.borderView.setVisibility(View.GONE);
                    }
                    holder.borderView.setTag(position);
                    bindChannelInfo(holder, channelModel);
                }
            }catch (Throwable t){
                ThrowableExtension.printStackTrace(t);
            }
        }

        /**
         * The name falls back from the channel name to the creator's nick. If both are missing, or
         * if online_users is 0 or less, the text views keep whatever a recycled holder last
         * showed.
         */
        protected void bindChannelInfo(MyViewHolder holder, LiveModelWrapper channelModel){
            LiveModel model = channelModel.liveModel;
            if (model != null) {
                // 显示频道名称
                if(!TextUtils.isEmpty(model.name)){
                    holder.nameView.setText(model.name);
                }else if(model.creator != null){
                    holder.nameView.setText(model.creator.nick);
                }
                // 显示在线观众
                if(model.online_users > 0){
                    if(model.online_users < 10000){
                        holder.audienceView.setText(RichTextBuilder.of(String.valueOf(model.online_users)).build());
                    }else{
                        String l = String.format("%.1f", model.online_users * 1.0f / 10000);
                        RichTextBuilder b1 = RichTextBuilder.of(l);
                        RichTextBuilder b2 = RichTextBuilder.of(ResourceUtils.getString(R.string.unit_wan));
                        holder.audienceView.setText(RichTextBuilder.concat(b1.build(), b2.build()));
                    }
                }
            }
        }

    }

    protected AudioChannelPopupWindow(){
        super(null, null);
    }

    private static JoinPoint.StaticPart onClickPart;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("AudioChannelPopupWindow.java", AudioChannelPopupWindow.class);
        onClickPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.AudioChannelPopupWindow", "android.view.View", "view", "", "void"), 125);
    }

    /**
     * Only the channel_all button is handled. Its Param copies the tab, background, gradient,
     * icon, text and recommend-tab fields plus currentLiveInfo, takes the stream address from that
     * live when one is set, and marks the source as "live". The Param travels as a Serializable
     * under "param".
     */
    static final void handleChannelClick(AudioChannelPopupWindow view, View clickedView, JoinPoint point){

        switch (clickedView.getId()) {
            case R.id.channel_all: //频道大全
                Intent intent = new Intent(view.activity, AudioNewChannelActivity.class);
                Bundle bundle = new Bundle();

                AudioNewChannelActivity.Param param = new AudioNewChannelActivity.Param();
                param.channelTabKey = view.channelTabKey;
                param.resourceBg = view.resourceBg;
                param.resourceBgColor = view.resourceBgColor;
                param.gradientColor = view.gradientColor;
                param.resourceIcon = view.resourceIcon;
                param.resourceText = view.resourceText;
                param.recommendTabKey = view.recommendTabKey;
                param.currentLiveInfo = view.currentLiveInfo;

                if (view.currentLiveInfo != null){
                    param.streamUrl = view.currentLiveInfo.stream_addr;
                }
                param.from = "live";

                bundle.putSerializable("param", param);

                // Before the activity starts, the code posts two events on the default EventBus
                // for whatever subscribes to them: a ViewFlags event with visible set to true, and
                // a VisibilityFlags event with enabled true and visible false.
                ViewFlags viewFlagsVisibility = new ViewFlags();
                viewFlagsVisibility.visible = true;
                EventBus.getDefault().post(viewFlagsVisibility);

                VisibilityFlags channelViewEvent = new VisibilityFlags();
                channelViewEvent.enabled = true;
                channelViewEvent.visible = false;
                EventBus.getDefault().post(channelViewEvent);

                intent.putExtras(bundle);
                ActivityStarter.startActivity(view.activity, intent);
                view.dismiss();
                view.cancelDismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Clicks run inside RoomVisitorAspect.aroundOnClick. The closure carries this window, the
     * clicked view and the join point, the same arguments handleChannelClick takes.
     */
    @Override
    public void onClick(View view) {
        JoinPoint point = Factory.makeJP(onClickPart, this, this, view);
        RoomVisitorAspect.getInstance().aroundOnClick(new AudioChannelPopupWindowClickClosure(new Object[]{this, view, point}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Rebinds every card, so border visibility and counts follow the current data.
     */
    @Override
    protected void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Smooth-scrolls the list so the selected position comes into view.
     */
    @Override
    protected void onChannelSelected(int position) {
        recyclerView.smoothScrollToPosition(position);
    }
}
