/*
 * Shows a popup list of live channels in a RecyclerView, each row with the creator portrait, an
 * optional channel tag, a name, an audience count and a border on the selected entry. The
 * constructor stores the styling and tab keys, sizes the popup, and wires the "all" button,
 * adapter, item spacing, scroll tracking and a show report. Item clicks and "all" clicks both go
 * to RoomVisitorAspect.aroundOnClick as a closure carrying the target, the view and a join point,
 * which runs the matching static handleClick. An item click posts a LivePosition event and reports
 * a view; the "all" click opens NewChannelActivity with a Param copied from the stored fields.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dimens.DensityUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.RichTextBuilder;
import com.quavatro.cyvozo.business.room.ui.activity.NewChannelActivity;
import com.quavatro.cyvozo.business.room.ui.bean.LiveModelWrapper;
import com.quavatro.cyvozo.business.room.ui.params.LivePosition;
import com.quavatro.cyvozo.business.room.ui.params.VisibilityFlags;
import com.quavatro.cyvozo.business.room.ui.params.ViewFlags;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.font.TypefaceCache;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.intent.ActivityStarter;
import com.quavatro.cyvozo.mechanism.log.LiveTrackReporter;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ChannelPopupWindow extends AbstractChannelPopupWindow implements View.OnClickListener {

    /**
     * Package-private because ChannelItemClickListener reads it through its popup reference to
     * build the track label "live_channel_" plus this key; it is also copied into the
     * NewChannelActivity Param.
     */
    String channelTabKey;
    private String recommendTabKey;
    private String resourceBg;
    private String resourceBgColor;
    private ArrayList<String> gradientColor;
    private String resourceText;
    private String resourceIcon;
    private View allButton;
    private LiveModel currentLiveInfo;
    /**
     * Raw height passed to the constructor, returned unchanged by getMaxHeight even when it is
     * zero or negative and the popup itself wraps its content.
     */
    private final int popupHeight;
    private MyAdapter adapter;

    /**
     * Overwritten in the constructor by parseBgColor(resourceBgColor); together with borderWidth
     * and cornerRadius it is read only when a MyViewHolder is created, so changing it later does
     * not restyle existing rows.
     */
    private int borderColor = Color.WHITE;
    private int borderWidth;
    private int cornerRadius;

    /**
     * Built once in the static initializer and combined with each clicked view by Factory.makeJP
     * in onClick.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ChannelPopupWindow.java", ChannelPopupWindow.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.ChannelPopupWindow", "android.view.View", "view", "", "void"), 136);
    }

    /**
     * contentView, recyclerView, layoutManager, activity and channelList are inherited from
     * AbstractChannelPopupWindow. The border fields are assigned before the adapter is created
     * because every MyViewHolder reads them when it is built.
     */
    public ChannelPopupWindow(Activity activity, ArrayList<LiveModelWrapper> channelModels, LiveModel liveModel, String channelTabKey, String resourceBg, String resourceBgColor, ArrayList<String> gradientColor, String resourceIcon, String resourceText, String tabKey, int height, boolean autoDismiss) {
        super(activity, channelModels);
        this.channelTabKey = channelTabKey;
        this.recommendTabKey = tabKey;
        this.resourceBg = resourceBg;
        this.resourceBgColor = resourceBgColor;
        this.gradientColor = gradientColor;
        // 2 dp border and 4 dp corners, converted to pixels for the device density.
        borderWidth = DensityUtils.dpToPx(ResourceUtils.getContext(), 2.0F);
        cornerRadius = DensityUtils.dpToPx(ResourceUtils.getContext(), 4.0F);
        borderColor = parseBgColor(this.resourceBgColor);
        this.resourceIcon = resourceIcon;
        this.resourceText = resourceText;
        this.currentLiveInfo = liveModel;
        channelList = channelModels;

        setContentView(contentView);
        setWidth(FrameLayout.LayoutParams.WRAP_CONTENT);
        // For example, a height of 600 sets a fixed 600 px popup and getMaxHeight returns 600,
        // while 0 gives WRAP_CONTENT and getMaxHeight returns 0.
        if (height > 0) {
            setHeight(height);
        } else {
            setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        popupHeight = height;

        allButton = contentView.findViewById(R.id.channel_all);
        allButton.setOnClickListener(this);
        // The "all" button appears only when the inherited isOverflowing check is true; INVISIBLE
        // rather than GONE keeps its space in the layout.
        allButton.setVisibility(isOverflowing() ? View.VISIBLE : View.INVISIBLE);

        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter holds the same list reference as channelList, so refreshList only needs
        // notifyDataSetChanged after that list is changed in place.
        adapter = new MyAdapter(this.activity, channelModels);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpaceItemDecoration());
        recyclerView.setOnScrollListener(new ChannelOnScrollListener(liveModel, channelTabKey));
        trackShow(liveModel, this.channelTabKey);
        setAutoDismiss(autoDismiss);
        setTouchInterceptor(new OutsideTouchListener());
    }

    @Override
    protected int getMaxHeight() {
        return popupHeight;
    }

    @Override
    protected void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onChannelSelected(int position) {
        recyclerView.smoothScrollToPosition(position);
    }

    /**
     * Replaces the list in both the inherited channelList and the adapter so that the two keep
     * pointing at the same data before the redraw.
     */
    public void setModels(ArrayList<LiveModelWrapper> channelModels) {
        channelList = channelModels;
        adapter.setData(channelList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Binds LiveModelWrapper entries to channel_item_layout rows and shows the selection border
     * from each wrapper's selected flag.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<LiveModelWrapper> datas;
        private LayoutInflater inflater;

        public MyAdapter(Context context, List<LiveModelWrapper> list) {
            this.inflater = LayoutInflater.from(context);
            this.datas = list;
        }

        public void setData(List<LiveModelWrapper> data) {
            this.datas = data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the root layout_ attributes in the item XML are
            // not applied against the RecyclerView.
            return new MyViewHolder(this.inflater.inflate(R.layout.channel_item_layout, null));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Exceptions thrown while binding are caught here and handed to
            // ThrowableExtension.printStackTrace instead of leaving onBindViewHolder.
            try {
                if (null != datas) {
                    final LiveModelWrapper channelModel = datas.get(position);
                    // Rows are recycled, so the shader is hidden first and shown again only after
                    // the portrait has loaded for a model with a channel_tag.
                    if (holder.channelNameShader != null) {
                        holder.channelNameShader.setVisibility(View.GONE);
                    }
                    // Any missing link (wrapper, liveModel, creator) or an empty portrait falls
                    // back to a fixed bundled resource URI instead of a network load.
                    if (channelModel == null || channelModel.liveModel == null || channelModel.liveModel.creator == null || TextUtils.isEmpty(channelModel.liveModel.creator.getPortrait())) {
                        holder.image.setImageURI(Uri.parse("res://com.quavatro.cyvozo/2130838198"));
                    } else {
                        // The listener runs after the image request finishes; success shows the
                        // shader only when a tag exists, and failure hides it.
                        ImageLoader.loadImage(holder.image, channelModel.liveModel.creator.getPortrait(), ImageRequest.CacheChoice.DEFAULT, new BaseControllerListener() {
                            @Override
                            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                                showChannelTag(id, (ImageInfo) imageInfo, animatable);
                            }

                            private void showChannelTag(String id, ImageInfo imageInfo, Animatable animatable) {
                                if (holder.channelNameShader != null && channelModel.liveModel != null && !TextUtils.isEmpty(channelModel.liveModel.channel_tag)) {
                                    holder.channelNameShader.setVisibility(View.VISIBLE);
                                }
                            }

                            @Override
                            public void onFailure(String id, Throwable throwable) {
                                if (holder.channelNameShader != null) {
                                    holder.channelNameShader.setVisibility(View.GONE);
                                }
                            }
                        });
                    }

                    // The position captured here is the one reported (plus one) when this row is
                    // clicked.
                    holder.itemView.setOnClickListener(new ChannelItemClickListener(ChannelPopupWindow.this, channelModel, holder, position));
                    if (channelModel.liveModel != null && !TextUtils.isEmpty(channelModel.liveModel.channel_tag)) {
                        holder.channelNameText.setVisibility(View.VISIBLE);
                        holder.channelNameText.setText(channelModel.liveModel.channel_tag);
                    } else {
                        holder.channelNameText.setVisibility(View.GONE);
                    }
                    if (channelModel.selected) {
                        holder.borderView.setVisibility(View.VISIBLE);
                    } else {
                        holder.borderView.setVisibility(View.GONE);
                    }
                    // handleClick reads this tag back as the position sent in LivePosition, so it
                    // must be rewritten on every bind.
                    holder.borderView.setTag(position);

                    bindInfo(holder, channelModel);
                }
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            BorderView borderView;
            SimpleDraweeView image;
            TextView channelNameText;
            ImageView channelNameShader;
            TextView audienceNumText;
            TextView nameText;

            /**
             * Each holder applies the popup's border style once and loads the numeric font from
             * assets through TypefaceCache.
             */
            public MyViewHolder(View itemView) {
                super(itemView);
                image = (SimpleDraweeView) itemView.findViewById(R.id.round_imageview);
                channelNameShader = (ImageView) itemView.findViewById(R.id.channel_name_shader);
                borderView = (BorderView) itemView.findViewById(R.id.border_view);
                channelNameText = (TextView) itemView.findViewById(R.id.channel_name_tv);
                borderView.setColorBorder(borderColor, borderWidth, cornerRadius);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                audienceNumText = (TextView) itemView.findViewById(R.id.tv_audience_num);
                Typeface typeface = TypefaceCache.getInstance().loadTypeface(activity.getAssets(), "DINCond-Bold-Num-Regular.ttf");
                audienceNumText.setTypeface(typeface);
            }
        }

        /**
         * Uses the live name, or the creator nick when the name is empty; if both are unavailable,
         * or online_users is not above zero, the matching text is left as it was.
         */
        protected void bindInfo(MyViewHolder holder, LiveModelWrapper wrapper) {
            LiveModel liveModel = wrapper.liveModel;
            if (null != liveModel) {
                if (!TextUtils.isEmpty(liveModel.name)) {
                    holder.nameText.setText(liveModel.name);
                } else {
                    if (liveModel.creator != null) {
                        holder.nameText.setText(liveModel.creator.nick);
                    }
                }
                if (liveModel.online_users > 0) {
                    // Counts below 10000 show as plain digits, such as 9876; larger counts are
                    // divided by 10000 to one decimal and followed by the unit_wan string, so
                    // 12345 becomes "1.2" plus the unit. String.format uses the default locale, so
                    // the decimal separator follows it.
                    if (liveModel.online_users < 10000) {
                        holder.audienceNumText.setText(RichTextBuilder.of(String.valueOf(liveModel.online_users)).build());
                    } else {
                        String num = String.format("%.1f", liveModel.online_users * 1.0F / 10000);
                        RichTextBuilder numBuilder = RichTextBuilder.of(num);
                        RichTextBuilder unitBuilder = RichTextBuilder.of(ResourceUtils.getString(R.string.unit_wan));
                        holder.audienceNumText.setText(RichTextBuilder.concat(numBuilder.build(), unitBuilder.build()));
                    }
                }
            }
        }
    }

    /**
     * Click listener of a channel item; like {@link #onClick(View)}, the click is routed through the visitor aspect.
     */
    static class ChannelItemClickListener implements View.OnClickListener {
        /**
         * Join point for item clicks, built once per class load.
         */
        private static JoinPoint.StaticPart onClickJoinPoint;
        final ChannelPopupWindow popup;
        final LiveModelWrapper channelModel;
        final MyAdapter.MyViewHolder holder;
        final int position;

        static {
            initJoinPoints();
        }

        private static void initJoinPoints() {
            Factory factory = new Factory("ChannelPopupWindow.java", ChannelItemClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.ChannelPopupWindow$MyAdapter$2", "android.view.View", "v", "", "void"), 232);
        }

        ChannelItemClickListener(ChannelPopupWindow popup, LiveModelWrapper channelModel, MyAdapter.MyViewHolder holder, int position) {
            this.popup = popup;
            this.channelModel = channelModel;
            this.holder = holder;
            this.position = position;
        }

        /**
         * Dereferences liveModel and its creator without checks, so both must be non-null for a
         * clicked row. The rank sent to LiveTrackReporter is one-based, position + 1.
         * cancelDismiss is called last.
         */
        static final void handleClick(ChannelItemClickListener listener, View v, JoinPoint joinPoint) {
            EventBus.getDefault().post(new LivePosition(listener.channelModel.liveModel, (Integer) listener.holder.borderView.getTag()));
            LiveTrackReporter.sendLiveViewDefault(listener.channelModel.liveModel.id, listener.channelModel.liveModel.creator.id, "live_channel_" + listener.popup.channelTabKey, String.valueOf(listener.position + 1), listener.channelModel.liveModel.online_users, "", listener.channelModel.liveModel.distance, "click", listener.channelModel.liveModel.token, "");
            listener.popup.cancelDismiss();
        }

        @Override
        public void onClick(View v) {
            // The listener is both this and target of the join point, and the clicked view is its
            // single argument; the args array order matches what the closure passes to
            // handleClick.
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
            Object[] args = {this, v, joinPoint};
            aspect.aroundOnClick(new ChannelItemClickClosure(args).linkClosureAndJoinPoint(69648));
        }
    }

    /**
     * Only the channel_all id is handled; clicks from any other view fall through and do nothing.
     */
    static final void handleClick(ChannelPopupWindow host, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.channel_all:
                Intent intent = new Intent(host.activity, NewChannelActivity.class);
                Bundle bundle = new Bundle();
                NewChannelActivity.Param param = new NewChannelActivity.Param();
                param.channelTabKey = host.channelTabKey;
                param.resourceBg = host.resourceBg;
                param.resourceBgColor = host.resourceBgColor;
                param.gradientColor = host.gradientColor;
                param.resourceIcon = host.resourceIcon;
                param.resourceText = host.resourceText;
                param.recommendTabKey = host.recommendTabKey;
                param.currentLiveInfo = host.currentLiveInfo;
                // streamUrl is filled only when a current live model is known; otherwise the Param
                // is sent without it.
                if (null != host.currentLiveInfo) {
                    param.streamUrl = host.currentLiveInfo.stream_addr;
                }
                param.from = "live";
                bundle.putSerializable("param", param);

                // Both flag events are posted before the activity starts, so subscribers update
                // their views first.
                final ViewFlags event = new ViewFlags();
                event.visible = true;
                EventBus.getDefault().post(event);

                VisibilityFlags channelViewEvent = new VisibilityFlags();
                channelViewEvent.enabled = true;
                channelViewEvent.visible = false;
                EventBus.getDefault().post(channelViewEvent);

                intent.putExtras(bundle);
                ActivityStarter.startActivity(host.activity, intent);
                // dismiss and cancelDismiss run after the activity is launched.
                host.dismiss();
                host.cancelDismiss();
                break;
        }
    }

    // The click is routed through the visitor aspect, which runs handleClick.
    @Override
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, view);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, view, joinPoint};
        aspect.aroundOnClick(new ChannelPopupWindowClickClosure(args).linkClosureAndJoinPoint(69648));
    }

    /**
     * The next "all" click copies this model, and its stream_addr, into the NewChannelActivity
     * Param.
     */
    public void setCurrentLiveInfo(LiveModel currentLiveInfo) {
        this.currentLiveInfo = currentLiveInfo;
    }

}
