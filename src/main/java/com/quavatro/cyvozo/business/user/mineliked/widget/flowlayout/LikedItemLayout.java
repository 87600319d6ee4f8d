/*
 * One liked-tag group row: initView inflates the title, tag flow, arrow and divider, showing the
 * arrow only in the owner's view and otherwise recoloring the title. setLikedModel then binds a
 * LikedModel, hiding the divider on the last group and giving the TagFlowLayout an adapter that
 * inflates one text chip per LikeItemModel, tinted with the group's color.
 */
package com.quavatro.cyvozo.business.user.mineliked.widget.flowlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.mineliked.model.LikeItemModel;
import com.quavatro.cyvozo.business.user.mineliked.model.LikedModel;

/**
 * LikedItemLayout  喜欢什么什么的条目
 */

public class LikedItemLayout extends RelativeLayout {
    private TextView titleView;
    private TagFlowLayout tagsLayout;
    private View divider;
    private LikedModel likedModel;

    public LikedItemLayout(Context context, boolean isMine) {
        super(context);
        initView(isMine);
    }

    /**
     * Rows inflated from a layout default to the non-owner look, with no arrow and the alternate
     * title color.
     */
    public LikedItemLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(false);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LikedItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(false);
    }

    public void initView(boolean isMine) {
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below resolve against them.
        LayoutInflater.from(getContext()).inflate(R.layout.liked_item_layout, this, true);
        titleView = (TextView) findViewById(R.id.liked_title);
        tagsLayout = (TagFlowLayout) findViewById(R.id.liked_items);
        View arrow = findViewById(R.id.arrow);
        divider = findViewById(R.id.line);
        if (isMine) {
            arrow.setVisibility(VISIBLE);
        } else {
            arrow.setVisibility(GONE);
        }

        if (!isMine) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.inke_color_127));
        }
    }

    public void setLikedModel(LikedModel likedModel) {
        // A null model or null contents returns early and keeps whatever was bound before.
        if (likedModel == null || likedModel.getContents() == null) {
            return;
        }
        // Kept in a field because the adapter's getView reads the color from it later, when the
        // chips are laid out.
        this.likedModel = likedModel;
        divider.setVisibility(likedModel.isLast() ? GONE : VISIBLE);
        titleView.setText(likedModel.getTitle());
        final LayoutInflater mInflater = LayoutInflater.from(getContext());
        tagsLayout.setAdapter(new TagAdapter<LikeItemModel>(likedModel.getContents()) {
            @Override
            public View getView(FlowLayout parent, int position, LikeItemModel itemModel) {
                View view = mInflater.inflate(R.layout.ik_mine_liked_text,tagsLayout, false);
                TextView tv = (TextView) view.findViewById(R.id.txt);
                tv.setText(itemModel.getContent());
                // mutate gives this chip its own drawable state, so setting its color does not
                // spread to other chips that share the same background; the cast requires the chip
                // background to be a GradientDrawable.
                GradientDrawable drawable = (GradientDrawable) tv.getBackground().mutate();
                drawable.setColor(LikedItemLayout.this.likedModel.getColorRes());
                return view;
            }
        });
    }


}
