/*
 * Vertical list of liked-tag groups: setLikedModels discards the current children and adds one
 * LikedItemLayout per LikedModel, after marking the last model so its divider hides and giving
 * each model a color by its position. A click on a row calls the registered
 * OnItemLikedClickListener with the row index and its model. The models are changed in place, and
 * the same list is read again when a row is clicked.
 */
package com.quavatro.cyvozo.business.user.mineliked.widget.flowlayout;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.business.user.mineliked.model.LikedModel;

import java.util.List;

/**
 * LikedAllControlLayout :  liked 的所有条目
 */

public class LikedAllControlLayout extends LinearLayout {
    /**
     * Read at click time, so a listener set after setLikedModels still receives clicks, and a null
     * listener simply drops them.
     */
    private OnItemLikedClickListener listener;

    public void setOnItemLikedClickListener(OnItemLikedClickListener onItemLikedClickListener) {
        this.listener = onItemLikedClickListener;
    }

    public LikedAllControlLayout(Context context) {
        super(context);
        initLayout();
    }

    public LikedAllControlLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LikedAllControlLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }


    public void initLayout() {
        setOrientation(LinearLayout.VERTICAL);
    }

    public void setLikedModels(boolean isEditMine, List<LikedModel> likedModels) {
        // A null list leaves the current rows in place, while an empty list clears them and adds
        // nothing.
        if (likedModels == null) return;
        removeAllViews();
        if (likedModels.isEmpty()) return;
        likedModels.get(likedModels.size() - 1).setLast(true);
        for (int j = 0; j < likedModels.size(); j++) {
            LikedModel likedModel = likedModels.get(j);
            // Indexes 0 to 6 get colors 986 through 992 in order and any later index reuses 986,
            // so with nine groups rows 7 and 8 match row 0.
            switch (j) {
                case 0:
                    // getColor resolves the resource into an ARGB int, and that int is what the
                    // model stores.
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_986));
                    break;
                case 1:
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_987));
                    break;
                case 2:
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_988));
                    break;
                case 3:
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_989));
                    break;
                case 4:
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_990));
                    break;
                case 5:
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_991));
                    break;
                case 6:
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_992));
                    break;
                default:
                    likedModel.setColorRes(getContext().getResources().getColor(R.color.inke_base_ft_color_986));
                    break;
            }
            // isEditMine decides whether each row shows its arrow and keeps its default title
            // color.
            LikedItemLayout likedItemLayout = new LikedItemLayout(getContext(), isEditMine);
            likedItemLayout.setLikedModel(likedModels.get(j));
            addView(likedItemLayout);
            // Copied to a final local so each click lambda keeps its own index, and the model is
            // looked up from the list only when the row is clicked.
            final int position = j;
            likedItemLayout.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemLiked(position, likedModels.get(position));
                }
            });

        }
    }

    public interface OnItemLikedClickListener {
        void onItemLiked(int position, LikedModel likedModel);
    }
}
