/*
 * Lets the user pick one recipient among a live room's linked users, shown as avatars with a check
 * mark on the selected one. The constructor and updateLinks build links the same way. They remove
 * the current user's entry, put a creator placeholder with slot -1 first when no entry has that
 * slot, add the rest and sort by slot. They then choose a selection and report it to
 * OnItemCheckListener. Row clicks pass through RoomVisitorAspect.aroundOnClick to onClickAdvised,
 * which reports the tapped link and moves the check mark. selectedPosition must match the model
 * whose isSelect is true.
 */
package com.quavatro.cyvozo.business.room.multilives.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.link.entity.LiveLinkModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SendGiftSelectAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private static JoinPoint.StaticPart clickJoinPoint;
    private Context context;
    private OnItemCheckListener listener;
    private List<LiveLinkModel> links = new ArrayList<>();

    /**
     * Last model reported to the listener. updateLinks only tries to keep the caller's checked
     * model when this is already non-null.
     */
    private LiveLinkModel selectedModel;
    /**
     * Index in links of the checked row. selectPosition clears this row's flag before marking
     * another.
     */
    private int selectedPosition;
    /**
     * Set in onAttachedToRecyclerView; onClickAdvised needs it to turn a clicked view into a
     * position.
     */
    private RecyclerView recyclerView;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SendGiftSelectAdapter.java", SendGiftSelectAdapter.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.multilives.adapter.SendGiftSelectAdapter", "android.view.View", "v", "", "void"), 245);
    }

    public interface OnItemCheckListener {
        public void onItemChecked(int position, LiveLinkModel model);
    }


    /**
     * linkUsers itself is changed, because the current user's entry is removed from the caller's
     * list. With a non-null roomModel and no slot -1 entry, input slots 1 and 0 end up as -1, 0, 1
     * with the creator first. The listener is stored before selectFirst, so the initial selection
     * is reported from inside the constructor.
     */
    public SendGiftSelectAdapter(final Context context, LiveModel roomModel, final List<LiveLinkModel> linkUsers, final OnItemCheckListener onClickListener) {
        this.context = context;
        links.clear();

        boolean createNeeded = false;
        int selfIndex = -1;
        if(!CollectionUtils.isEmpty(linkUsers)) {
            for (int i = 0; i < linkUsers.size(); i++) {
                LiveLinkModel model = linkUsers.get(i);
                // slot -1 is the room creator
                if (model.slot == -1) {
                    createNeeded = true;
                }
                if (model.user.id == UserManager.getInstance().getUid()) {
                    selfIndex = i;
                }
            }
        }
        // Only one entry is removed: the last one whose user id matched the current uid.
        if (selfIndex > -1) {
            linkUsers.remove(selfIndex);
        }

        if (roomModel != null && !createNeeded ) {
            LiveLinkModel linkModel = new LiveLinkModel();
            linkModel.user = roomModel.creator;
            linkModel.slot = -1;
            linkModel.link_id = "-1";
            links.add(0, linkModel);
        }

        sortLinks(linkUsers);

        this.listener = onClickListener;

        selectFirst(links);
    }

    /**
     * Clears every isSelect flag and marks index 0. With an empty list nothing is marked, yet the
     * listener still receives position 0 with the current selectedModel, which is null during
     * construction.
     */
    private void selectFirst(List<LiveLinkModel> mDatas){
        for (int i = 0;i < mDatas.size(); i ++){
            LiveLinkModel linkModel = mDatas.get(i);
            if(linkModel.isSelect){
                linkModel.isSelect = false;
            }
            if(i == 0){
                selectedModel = linkModel;
                selectedModel.isSelect = true;
                selectedPosition = 0;
            }
        }
        if (listener != null) {
            listener.onItemChecked(selectedPosition, selectedModel);
        }
    }

    /**
     * Appends linkUsers after any creator placeholder and sorts all of links by slot in ascending
     * order, so slot -1 leads; slots 3, -1, 1 become -1, 1, 3. Nothing is added for empty input.
     */
    private void sortLinks(List<LiveLinkModel> linkUsers) {
        if (links != null && !CollectionUtils.isEmpty(linkUsers)) {
            links.addAll(linkUsers);
            Collections.sort(links, new Comparator() {
                public int compareSlots(LiveLinkModel link, LiveLinkModel link1) {
                    return (new Integer(link.slot)).compareTo(new Integer(link1.slot));
                }

                public int compare(Object o, Object o1) {
                    return  compareSlots((LiveLinkModel) o, (LiveLinkModel) o1);
                }

            });
        }
    }

    /**
     * A null linkUsers changes nothing. Otherwise links is rebuilt as in the constructor. check
     * stays selected if a prior selection exists and links contains it by equals; if not, index 0
     * is chosen. The listener is then told and every row redrawn.
     */
    public void updateLinks(LiveModel roomModel, List<LiveLinkModel> linkUsers, LiveLinkModel check) {
        if (linkUsers != null) {
            if (links == null) {
                links = new ArrayList<>();
            }
            links.clear();

            boolean createNeeded = false;
            int selfIndex = -1;
            for (int i = 0; i < linkUsers.size(); i++) {
                LiveLinkModel model = linkUsers.get(i);
                if (model.slot == -1) {
                    createNeeded = true;
                }
                if (model.user.id == UserManager.getInstance().getUid()) {
                    selfIndex = i;
                }
            }
            if (selfIndex > -1) {
                linkUsers.remove(selfIndex);
            }

            if (roomModel != null && links != null && !createNeeded) {
                LiveLinkModel linkModel = new LiveLinkModel();
                linkModel.user = roomModel.creator;
                linkModel.slot = -1;
                linkModel.link_id = "-1";
                links.add(0, linkModel);
            }

            sortLinks(linkUsers);

            // Incoming models may still carry isSelect from an earlier pick, so all flags are
            // cleared before one is set.
            for(int i= 0;i < links.size();i++){
                LiveLinkModel linkModel = links.get(i);
                if(linkModel.isSelect){
                    linkModel.isSelect = false;
                }
            }

            if(selectedModel != null && links.contains(check)){
                int linkIndex = links.indexOf(check);
                // The element taken from links, not check itself, gets the flag, so the bound
                // object shows it.
                selectedModel = links.get(linkIndex);
                selectedModel.isSelect = true;
                selectedPosition = linkIndex;
            }
            else if(links.size() > 0){
                selectedModel = links.get(0);
                selectedModel.isSelect = true;
                selectedPosition = 0;
            }

            if(listener != null){
                listener.onItemChecked(selectedPosition, selectedModel);
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.multi_gift_select_item, viewGroup, false);
        // The adapter is the single listener for all rows; onClickAdvised works out which row was
        // tapped.
        itemView.setOnClickListener(this);
        // Child views are found here and kept on the holder, since the ViewHolder constructor only
        // calls super.
        RecyclerView.ViewHolder holder = new ViewHolder(itemView);
        ((ViewHolder)holder).checkView = itemView.findViewById(R.id.check);
        ((ViewHolder)holder).circleView = itemView.findViewById(R.id.circle);
        ((ViewHolder)holder).avatarImage = (SimpleDraweeView) itemView.findViewById(R.id.img_avatar);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof  ViewHolder) {
            LiveLinkModel model = links.get(holder.getAdapterPosition());
            // Circle and check show or hide together. Both branches set visibility because holders
            // are recycled.
            if (model.isSelect) {
                ((ViewHolder) holder).circleView.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).checkView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).circleView.setVisibility(View.GONE);
                ((ViewHolder) holder).checkView.setVisibility(View.GONE);
            }

            // The avatar is requested at 50 by 50 through the default image cache.
            String url = ImageUrlBuilder.buildSizedUrl(model.user.getPortrait(), 50, 50);
            ImageLoader.loadImage(((ViewHolder) holder).avatarImage, url, ImageRequest.CacheChoice.DEFAULT);
        }
    }

    /**
     * Clears the old row's flag, sets the new one and redraws just those two rows. Tapping the
     * already checked row changes nothing.
     */
    private void selectPosition(int nowPosition){
        if(links != null && nowPosition != selectedPosition && selectedPosition >= 0 && nowPosition >= 0
                && selectedPosition <= links.size() && nowPosition <= links.size())
        {
            links.get(selectedPosition).isSelect = false;
            links.get(nowPosition).isSelect = true;
            notifyItemChanged(selectedPosition);
            notifyItemChanged(nowPosition);
            selectedPosition = nowPosition;
        }
    }

    public int getItemCount() {
        return links != null ? links.size() : 0;
    }

    // Routes the click through the visitor aspect before running the click body
    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect.getInstance().aroundOnClick(new SendGiftClickClosure(new Object[]{this, v, joinPoint}).linkClosureAndJoinPoint(69648));
    }

    /**
     * Ignored without a listener, or when the view has no adapter position (-1). The listener
     * hears of the new choice before selectPosition moves the check mark, while selectedPosition
     * still names the old row.
     */
    static final void onClickAdvised(SendGiftSelectAdapter adapter, View v, JoinPoint joinPoint) {
        if(adapter.listener != null) {
            int position = adapter.recyclerView.getChildAdapterPosition(v);
            if (adapter.links != null && position >= 0 && position < adapter.links.size()) {
                adapter.selectedModel = adapter.links.get(position);
                adapter.listener.onItemChecked(position, adapter.selectedModel);
                adapter.selectPosition(position);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView avatarImage;
        View checkView;
        View circleView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
