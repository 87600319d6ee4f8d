/*
 * Shows gift items in a RecyclerView. Each row is inflated from item_user_gift into a
 * UserGiftHolder, and binding passes the item at that position to the holder. The holder shows the
 * gift image and a formatted count, and hides its right divider on every fifth item.
 */
package com.quavatro.cyvozo.user.gift.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.business.main.home.util.ViewCountFormatter;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;

public class UserGiftAdapter extends BaseRecyclerAdapter {

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((BaseRecycleViewHolder) holder, position);
    }

    public UserGiftAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseRecycleViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view itself.
        return new UserGiftHolder(inflater.inflate(R.layout.item_user_gift, parent, false));
    }

    public void bindHolder(BaseRecycleViewHolder holder, int position) {
        holder.bindData(getItems().get(position), position);
    }

    public class UserGiftHolder extends BaseRecycleViewHolder<UserGiftBean> {

        SimpleDraweeView giftIcon;

        TextView giftName;

        View rightDivider;

        public UserGiftHolder(View itemView) {
            super(itemView);
            giftIcon = (SimpleDraweeView) this.findView(R.id.iv_gift_icon);
            giftName = (TextView)this.findView(R.id.tv_gift_name);
            rightDivider = this.findView(R.id.view_right);
        }

        @Override
        public void bindData(UserGiftBean data, int positon) {
            // With null data the holder keeps whatever an earlier binding left in its views.
            if (data != null) {
                ImageLoader.loadImage(giftIcon, data.image, ImageRequest.CacheChoice.DEFAULT);
                // Shows data.num passed through ViewCountFormatter rather than any name text.
                giftName.setText(ViewCountFormatter.formatViewCount(data.num));

                // Positions are zero-based, so the divider hides at 4, 9, 14 and so on; for
                // position 4, (4 + 1) % 5 is 0.
                if (((positon + 1) % 5) == 0) {
                    rightDivider.setVisibility(View.GONE);
                } else {
                    // Set back explicitly because holders are reused: a holder that hid the
                    // divider at position 4 may next be bound at position 6.
                    rightDivider.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

}
