package com.quavatro.cyvozo.base.ui.recycleview.helper;

import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.base.ui.R;

/**
 * The loading-more row at the end of a list; shows the text of its {@link ListItem}.
 */
public class LoadingMoreHolderRecycle extends BaseRecycleViewHolder {

    private TextView loadingText;

    public LoadingMoreHolderRecycle(View itemView) {
        super(itemView);
        loadingText = (TextView) itemView.findViewById(R.id.txt_loading_more);
    }

    @Override
    public void bindData(Object data, int position) {
        if (loadingText != null && data != null) {
            loadingText.setText(data.toString());
        }
    }
}
