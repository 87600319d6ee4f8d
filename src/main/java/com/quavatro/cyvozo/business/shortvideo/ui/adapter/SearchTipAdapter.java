/*
 * Shows a list of search-tip strings followed by one footer row, picking the tip or footer layout
 * by view type. Binding a tip row sets its text and attaches a listener that carries that tip. The
 * footer gets a listener with no tip. Both listeners report through the OnTipClickListener
 * registered with setOnItemClickListener, and they read it from the package-level field when a
 * click happens.
 */
package com.quavatro.cyvozo.business.shortvideo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

import java.util.List;

public class SearchTipAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<String> tips;
    /**
     * Package-level so the row and footer click listeners can read it; null until
     * setOnItemClickListener is called.
     */
    OnTipClickListener tipClickListener;

    public SearchTipAdapter(Context context, List<String> tips) {
        super();
        this.tips = tips;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 is a tip row. Any other type, which getItemViewType only ever gives as 1, is the
        // footer.
        if (i == 0) {
            View v = inflater.inflate(R.layout.item_music_search_tip, viewGroup, false);
            viewHolder = new TipHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_music_search_tip_footer, viewGroup, false);
            viewHolder = new TipFooterHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof TipHolder) {
            // Only tip rows reach here, and tip positions run from 0 to size minus 1, so the
            // footer position is never used as a list index.
            String tip = tips.get(i);
            TipHolder h = (TipHolder)viewHolder;
            h.contentView.setText(tip);
            // A new listener on each bind means a recycled holder reports the tip of its current
            // row, not of an earlier one.
            h.rootView.setOnClickListener(new SearchTipAdapter$1(this, tip));

        } else if (viewHolder instanceof TipFooterHolder) {
            TipFooterHolder h = (TipFooterHolder)viewHolder;
            h.rootView.setOnClickListener(new SearchTipAdapter$2(this));
        }
    }


    @Override
    public int getItemViewType(int position) {
        if(tips == null || tips.size() == 0){
            return 0;
        }
        // The footer sits one past the last tip. With 3 tips, positions 0 to 2 are tips and
        // position 3 is the footer.
        if (position == tips.size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // An empty or null list shows nothing, not even the footer.
        if(tips == null || tips.size() == 0){
            return 0;
        }
        return tips.size() + 1;
    }


    public void setOnItemClickListener(OnTipClickListener listener) {
        tipClickListener = listener;
    }

    class TipHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public View rootView;

        TipHolder(View v) {
            super(v);
            rootView = v;
            this.findViews(v);
        }

        private void findViews(View v) {
            contentView = (TextView)v.findViewById(R.id.search_tip_content);
        }
    }

    class TipFooterHolder extends RecyclerView.ViewHolder {
        public TextView contentView;
        public View rootView;

        TipFooterHolder(View v) {
            super(v);
            rootView = v;
            this.findViews(v);
        }

        private void findViews(View v) {
            contentView = (TextView)v.findViewById(R.id.search_tip_content);
        }
    }

    public interface OnTipClickListener {
        void onTipClick(String tip, boolean all);
    }
}
