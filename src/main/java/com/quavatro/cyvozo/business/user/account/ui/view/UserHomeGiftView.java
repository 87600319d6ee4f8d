/*
 * Shows a user's received gifts in a five-column grid that does not scroll itself, or an
 * empty-state view when there are none. loadGifts creates a GiftPresenter once and asks it for the
 * gifts of the given uid. The presenter reports back through giftListener, which swaps the visible
 * view, records giftCount and replaces the adapter's items. When more than five gifts arrive, the
 * extra control appears and toggles the list between full height and a 95 dp strip, with the arrow
 * rotated to match.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.user.gift.contract.GiftListListener;
import com.quavatro.cyvozo.user.gift.presenter.GiftPresenter;
import com.quavatro.cyvozo.user.gift.model.entity.UserGiftBean;
import com.quavatro.cyvozo.user.gift.ui.adapter.UserGiftAdapter;

import java.util.ArrayList;

public class UserHomeGiftView extends CustomBaseViewLinear implements View.OnClickListener {

    private TextView extraText;
    private TextView tipText;
    private ImageView extraArrow;
    private View noGiftView;
    private View extraView;
    private View giftView;
    private RecyclerView giftList;
    private UserGiftAdapter giftAdapter;
    private GiftPresenter giftLoader;
    private int giftCount = 0;
    /**
     * An empty or null list shows the empty view and hides the extra control. Otherwise it shows
     * the grid, resets to expanded and refills the adapter.
     */
    private GiftListListener giftListener = new GiftListListener() {
        @Override
        public void onGiftsLoaded(ArrayList<UserGiftBean> gift) {
            if (CollectionUtils.isEmpty(gift) || giftAdapter == null) {
                noGiftView.setVisibility(View.VISIBLE);
                giftView.setVisibility(View.GONE);
                hideExtraViews();

                return;
            }
            // Each new result starts expanded, to match refreshExtraView, which always applies
            // full height.
            expanded = true;
            noGiftView.setVisibility(View.GONE);
            giftView.setVisibility(View.VISIBLE);
            giftCount = gift.size();
            refreshExtraView();
            giftAdapter.clearItems();
            giftAdapter.addItems(gift);
            giftAdapter.notifyDataSetChanged();
        }
    };
    private boolean expanded = true;

    public UserHomeGiftView(Context context) {
        super(context);
    }

    public UserHomeGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_home_new_gift_view;
    }

    @Override
    protected void initViews() {
        tipText = (TextView) findViewById(R.id.tv_gift_tip);
        tipText.getPaint().setFakeBoldText(true); //加粗字体
        extraArrow = (ImageView) findViewById(R.id.iv_extra);
        extraText = (TextView) findViewById(R.id.tv_extra);
        extraView = findViewById(R.id.ll_extra);
        extraView.setOnClickListener(this);
        noGiftView = findViewById(R.id.ll_no_gift);
        giftView = findViewById(R.id.ll_gift);
        // Both states start hidden, so neither shows before the first result arrives.
        giftView.setVisibility(View.GONE);
        noGiftView.setVisibility(View.GONE);

        giftList = (RecyclerView) findViewById(R.id.rv_user_gift);
        // Five columns, so five gifts fill one row. The same 5 is the collapse threshold and the
        // first-row limit for spacing.
        UserGiftLayoutManager mUserLayoutManager = new UserGiftLayoutManager(getContext(), 5);

        giftList.setLayoutManager(mUserLayoutManager);
        giftList.addItemDecoration(new HomeGiftDecoration(getContext()));

        giftAdapter = new UserGiftAdapter(getContext());
        giftList.setAdapter(giftAdapter);


        // The extra control stays hidden until updateExtraText sees more than five gifts.
        hideExtraViews();
    }

    private void hideExtraViews() {
        extraArrow.setVisibility(View.GONE);
        extraText.setVisibility(View.GONE);
    }

    /**
     * The presenter is created on the first call and reused for later loads.
     */
    public void loadGifts(int otherUid) {
        if (giftLoader == null) {
            giftLoader = new GiftPresenter(giftListener);
        }
        giftLoader.loadGifts(otherUid);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (giftLoader != null) {
            giftLoader.detach();
        }
        giftListener = null;
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_extra:
                toggleExpanded();
                break;
            default:
                break;
        }
    }

    private void refreshExtraView() {
        updateExtraText();
        expandList();
    }

    /**
     * With five or fewer gifts everything fits in one row, so the toggle does nothing. Example:
     * with 7 gifts and expanded true, a tap sets expanded to false, rotates the arrow to 0 and
     * shrinks the list to 95 dp.
     */
    private void toggleExpanded() {
        if (giftCount <= 5) {
            return;
        }
        expanded = !expanded;
        updateExtraText();
        if (expanded) {
            expandList();
        } else {
            collapseList();
        }
    }

    private void expandList() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        giftList.setLayoutParams(layoutParams);
    }

    private void collapseList() {
        // The grid cannot scroll, so rows past this 95 dp height are clipped.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 95.0F));
        giftList.setLayoutParams(layoutParams);
    }

    /**
     * Acts only when there are more than five gifts. Otherwise the text and arrow keep the hidden
     * state set by initViews or hideExtraViews.
     */
    private void updateExtraText() {
        if (giftCount > 5) {
            extraText.setVisibility(View.VISIBLE);
            extraArrow.setVisibility(View.VISIBLE);
            if (expanded) {
                extraText.setText("");
                rotateArrow(extraArrow, true);
            } else {
                extraText.setText("");
                rotateArrow(extraArrow, false);
            }
        }
    }

    /**
     * A duration of 0 makes the animator jump straight to the end value: -180 degrees when
     * expanded, 0 when collapsed.
     */
    private ObjectAnimator rotateArrow(View view, boolean isUP) {
        int rotationStart = 0;
        int rotationend = 0;
        if (isUP) {
            rotationStart = 0;
            rotationend = -180;
        } else {
            rotationStart = -180;
            rotationend = 0;
        }

        PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", rotationStart, rotationend);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, rotation);
        ObjectAnimator objectAnimator1 = objectAnimator.setDuration(0);
        objectAnimator1.start();
        return objectAnimator1;
    }

    /**
     * Vertical scrolling is turned off, so the list's own height, set by expandList or
     * collapseList, decides how many rows show.
     */
    private class UserGiftLayoutManager extends SafeGridLayoutManager {


        public UserGiftLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public boolean canScrollVertically() {
            return false;
        }
    }

    /**
     * Adds spacing above and below each gift cell, with extra space above the first row.
     */
    private class HomeGiftDecoration extends RecyclerView.ItemDecoration {

        private int bottomSpacing;
        private int topSpacing;

        HomeGiftDecoration(Context context) {
            bottomSpacing = DensityUtils.dp2px(context, 10.0F);
            topSpacing = DensityUtils.dp2px(context, 10.0F);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (giftAdapter == null) {
                return;
            }
            int position = parent.getChildAdapterPosition(view);
            // Positions outside the adapter, such as RecyclerView.NO_POSITION (-1), get no
            // offsets.
            if (position >= 0 && position <= giftAdapter.getItemCount()) {
                // The first row of five gets the full top spacing and later rows get half. With 10
                // dp each, row one has 10 dp above it, and each gap between rows is 10 dp bottom
                // plus 5 dp top, 15 dp.
                if (position < 5) {
                    outRect.top = topSpacing;
                } else {
                    outRect.top = topSpacing / 2;
                }
                outRect.bottom = bottomSpacing;
            }
        }
    }
}
