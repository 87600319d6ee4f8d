/*
 * Backs a RecyclerView of RoomShareItem rows, each showing a title and either an icon or a loading
 * spinner, and forwards a tap on a row to that item's onClick. setItems fills the list,
 * onCreateViewHolder inflates one row layout per holder, and onBindViewHolder hands off to
 * bindViewHolder to apply the item's state. A tap is not handled directly: onClick builds an
 * AspectJ join point and passes a ViewHolderClickClosure to RoomVisitorAspect, and that closure is
 * what calls handleClick.
 */
package com.quavatro.cyvozo.business.room.share.record;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.room.ui.adapter.RoomShareItem;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class RoomRecordShareAdapter extends RecyclerView.Adapter {
    /**
     * Filled in place by setItems and read by position both when binding and when handling a
     * click.
     */
    private ArrayList<RoomShareItem> items = new ArrayList<>();

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Built once in the static initializer and shared by every holder's click join point.
         */
        private static JoinPoint.StaticPart onClickStaticPart;
        /**
         * Set to the row's item on each click that resolves a position, just before that item's
         * onClick runs.
         */
        RoomShareItem clickedItem;
        private ImageView icon;
        private ProgressBar loadingBar;
        private RelativeLayout shareContainer;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            this.shareContainer = (RelativeLayout) itemView.findViewById(R.id.ll_room_share_item);
            this.icon = (ImageView) itemView.findViewById(R.id.iv_room_share_item);
            this.title = (TextView) itemView.findViewById(R.id.item_title);
            this.loadingBar = (ProgressBar) itemView.findViewById(R.id.loading_bar);
            // Only the container carries the listener, so the whole row is the tap target.
            this.shareContainer.setOnClickListener(this);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // The holder serves as both this and target, and the tapped view is the single
            // argument.
            JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, v);
            RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
            // the click body runs through the visitor aspect, which invokes handleClick
            aspectOf.aroundOnClick(new ViewHolderClickClosure(new Object[]{this, v, makeJP}).linkClosureAndJoinPoint(69648));
        }

        /**
         * Runs from the aspect's closure. NO_POSITION means the holder is no longer bound to a
         * row, so the click is dropped.
         */
        static final void handleClick(ViewHolder viewHolder, View v, JoinPoint joinPoint) {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                viewHolder.clickedItem = viewHolder.getOuterAdapter().items.get(position);
                if (viewHolder.clickedItem != null) {
                    viewHolder.clickedItem.onClick();
                }
            }
        }

        /**
         * Lets the static handleClick reach the enclosing adapter's list through a holder
         * instance.
         */
        private RoomRecordShareAdapter getOuterAdapter() {
            return RoomRecordShareAdapter.this;
        }

        private static void initStaticPart() {
            Factory factory = new Factory("RoomRecordShareAdapter.java", ViewHolder.class);
            onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.share.record.RoomRecordShareAdapter$ViewHolder", "android.view.View", "v", "", "void"), 96);
        }

        static {
            // Runs at class load, so the static part exists before the first click builds a join
            // point from it.
            initStaticPart();
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because createItemViewHolder is the only place these holders are made.
        bindViewHolder((ViewHolder) holder, pos);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public void setItems(List<RoomShareItem> itmes) {
        // A null or empty list is ignored and the previous rows stay. Any other list replaces the
        // whole contents.
        if (!CollectionUtils.isEmpty(itmes)) {
            this.items.clear();
            this.items.addAll(itmes);
        }
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches row views itself; the parent
        // supplies only the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_record_share_dialog_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * State 0 and 1 show the icon and hide the spinner, and state 2 does the reverse. Any other
     * state leaves whatever a recycled holder last showed. INVISIBLE rather than GONE keeps
     * each cell's size steady.
     */
    public void bindViewHolder(ViewHolder ViewHolder, int position) {
        RoomShareItem item = this.items.get(position);
        ViewHolder.title.setText(item.getName());
        if (item.getState() == 0) {
            ViewHolder.icon.setImageResource(item.getImageId());
            ViewHolder.icon.setVisibility(View.VISIBLE);
            ViewHolder.loadingBar.setVisibility(View.INVISIBLE);
        } else if (item.getState() == 1) {
            ViewHolder.icon.setImageResource(item.getId());
            ViewHolder.icon.setVisibility(View.VISIBLE);
            ViewHolder.loadingBar.setVisibility(View.INVISIBLE);
        } else if (item.getState() == 2) {
            ViewHolder.icon.setVisibility(View.INVISIBLE);
            ViewHolder.loadingBar.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.size();
    }
}
