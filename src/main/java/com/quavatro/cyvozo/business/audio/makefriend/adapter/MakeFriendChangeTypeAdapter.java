/*
 * RecyclerView adapter for change-type items, each row showing a picture, a name and a check mark
 * when the item's selected flag is 1. onBindViewHolder delegates to bindHolder, which checks the
 * position against getItems() and skips null entries before CellHolder.bindData fills the row.
 * Each bind installs a new click listener carrying that row's item, and clicks reach the single
 * OnItemClickListener set through setOnItemClickListener.
 */
package com.quavatro.cyvozo.business.audio.makefriend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.audio.makefriend.model.MakeFriendChangeTypeModel;
import com.quavatro.cyvozo.mechanism.image.ImageLoader2;

import java.util.List;

public class MakeFriendChangeTypeAdapter extends BaseRecyclerAdapter
{
    /**
     * Package-visible so the row click listener can read it at click time; while null, row clicks
     * do nothing.
     */
    OnItemClickListener listener;
    public interface OnItemClickListener{
        public void onItemClick(MakeFriendChangeTypeModel.Item model);
    }
    /**
     * Inner class so getAdapter can return the enclosing adapter instance.
     */
    class CellHolder extends BaseRecycleViewHolder<MakeFriendChangeTypeModel.Item>
    {
        SimpleDraweeView icon;
        TextView title;
        ImageView selectedIcon;
        public CellHolder(View itemView) {
            super(itemView);
            icon=(SimpleDraweeView)itemView.findViewById(R.id.icon);
            title=(TextView)itemView.findViewById(R.id.tv_title);
            selectedIcon=(ImageView)itemView.findViewById(R.id.iv_selected);
        }

        // Outer adapter, read by the click listener
        MakeFriendChangeTypeAdapter getAdapter() {
            return MakeFriendChangeTypeAdapter.this;
        }

        @Override
        public void bindData(MakeFriendChangeTypeModel.Item model, int pos) {

            if(model!=null)
            {
                ImageLoader2.displayBannerDp(model.pic,icon,R.drawable.default_head,50,50);
                title.setText(model.name);
                // Only the value 1 shows the mark; any other value hides it with GONE, so it takes
                // no space in the row.
                if(model.selected==1)
                {
                    selectedIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    selectedIcon.setVisibility(View.GONE);
                }
                // RecyclerView reuses holders, so a fresh listener on every bind keeps clicks tied
                // to the item now displayed.
                itemView.setOnClickListener(new MakeFriendChangeTypeAdapter$CellHolder$1(this, model));
            }
        }
    }
    public MakeFriendChangeTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.make_friend_change_type_item,parent,false);
        return new CellHolder(view);
    }

    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        List list= getItems();
        // Example: with 3 items, position 3 gives 3>(3-1) and binds nothing; a null or empty list
        // also returns early.
        if(list==null || list.size()==0 || position>(list.size()-1))
        {
            return;
        }
        MakeFriendChangeTypeModel.Item model=(MakeFriendChangeTypeModel.Item)list.get(position);
        if(model==null)
            return;
        holder.bindData(model,position);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so all come from the single layout inflated in
        // createItemViewHolder.
        return 0;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast assumes every holder came from createItemViewHolder, which always returns a
        // BaseRecycleViewHolder.
        bindHolder((BaseRecycleViewHolder)holder,position);
    }

    /**
     * Replaces any earlier listener; passing null turns row clicks into no-ops.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }
}
