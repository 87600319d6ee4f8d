/*
 * Shows a list of strings in a RecyclerView, one easter_item row per entry, with the row's tv_item
 * text set to the string at that position. The list passed to the constructor replaces the initial
 * empty one and is read directly, so later changes to it appear once the caller notifies the
 * adapter.
 */
package com.quavatro.cyvozo.business.shortvideo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 彩蛋页面列表适配器
 */
public class SdkInfoRecycleAdapter extends RecyclerView.Adapter {
    private List<String> dataList = new ArrayList<>();
    private LayoutInflater inflater;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemView((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public SdkInfoRecycleAdapter(List<String> mdatas) {
        dataList = mdatas;

    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Taken from the parent's context on every call; the field is reassigned each time, not
        // created once.
        inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.easter_item, null);
        return new ViewHolder(view);
    }


    public void bindItemView(ViewHolder holder, int position) {
        // The position must fall within the list given to the constructor, otherwise get throws.
        holder.text.setText(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.tv_item);
        }
    }
}
