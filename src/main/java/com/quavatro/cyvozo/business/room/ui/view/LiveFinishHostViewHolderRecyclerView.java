/*
 * Renders one row of the host's more menu, showing an icon and label from a LiveFinishHostItem. A
 * tap on the row becomes an ItemSelectedEvent carrying the item id, which
 * LiveFinishHostView.onEventMainThread consumes. The icon's layout margins are captured once at
 * construction, so a reused holder can be reset. Clicks go through RoomVisitorAspect's around
 * advice before handleClick runs.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import de.greenrobot.event.EventBus;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.display.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.room.entity.LiveFinishHostItem;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.event.ItemSelectedEvent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class LiveFinishHostViewHolderRecyclerView extends BaseRecycleViewHolder implements View.OnClickListener {
    private TextView itemNameText;
    private ImageView itemImage;
    private RelativeLayout containerLayout;
    private LiveFinishHostItem item;
    /**
     * The layout's own icon margins in left, top, right, bottom order. bindItem restores them for
     * rows below position 3.
     */
    private int[] defaultIconMargins;
    private static JoinPoint.StaticPart onClickStaticPart;

    public LiveFinishHostViewHolderRecyclerView(View itemView) {
        super(itemView);
        initViews();
    }

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("LiveFinishHostViewHolderRecyclerView.java", LiveFinishHostViewHolderRecyclerView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.LiveFinishHostViewHolderRecyclerView", "android.view.View", "view", "", "void"), 64);
    }

    private void initViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.live_finish_host_item_container);
        containerLayout.setOnClickListener(this);

        itemNameText = (TextView) findViewById(R.id.item_name_txt);
        itemImage = (ImageView) findViewById(R.id.item_img);
        RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) itemImage.getLayoutParams();
        // Copied before any bind changes the margins, so it holds the inflated values.
        defaultIconMargins = new int[]{iconParams.leftMargin, iconParams.topMargin, iconParams.rightMargin, iconParams.bottomMargin};
    }

    @Override
    public void bind(Object item, int position) {
        // A non-LiveFinishHostItem argument throws ClassCastException, and a null one leaves the
        // row unbound.
        LiveFinishHostItem model = (LiveFinishHostItem) item;
        if (model != null) {
            bindItem(model);
        }
    }

    protected void bindItem(LiveFinishHostItem item) {
        //第三项之后调整图标的上边距
        int position = getAdapterPosition();
        // Rows at adapter position 3 and beyond get a 30 dp top margin on the icon. Lower positions
        // get the icon's original margins back.
        if (position > 2) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemImage.getLayoutParams();
            int dp2px = DensityUtils.dp2px(ResourceUtils.getAppContext().getApplicationContext(), 30.0f);
            params.setMargins(0, dp2px, 0, 0);
            itemImage.setLayoutParams(params);
        } else {
            // Reset is needed because recycled holders keep the 30 dp margin from an earlier bind.
            // A holder without an adapter position reports -1 and lands here.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemImage.getLayoutParams();
            params.setMargins(defaultIconMargins[0], defaultIconMargins[1], defaultIconMargins[2], defaultIconMargins[3]);
            itemImage.setLayoutParams(params);
        }
        // Stored so handleClick can post this row's id later.
        this.item = item;
        itemNameText.setText(item.item_name);
        itemImage.setImageResource(item.item_img_id);
    }

    static final void handleClick(LiveFinishHostViewHolderRecyclerView liveFinishHostViewHolderRecyclerView, View view, JoinPoint joinPoint) {
        // Posts only for taps on the container after a bind has stored an item.
        if (view == liveFinishHostViewHolderRecyclerView.containerLayout && liveFinishHostViewHolderRecyclerView.item != null) {
            EventBus.getDefault().post(new ItemSelectedEvent(liveFinishHostViewHolderRecyclerView.item.item_id));
        }
    }

    @Override
    public void onClick(View view) {
        // Like the other views, this wraps the holder, the view and the join point for
        // RoomVisitorAspect.aroundOnClick.
        JoinPoint makeJP = Factory.makeJP(onClickStaticPart, this, this, view);
        RoomVisitorAspect aspectOf = RoomVisitorAspect.getInstance();
        ProceedingJoinPoint linkClosureAndJoinPoint = new LiveFinishHostViewHolderRecyclerViewClickClosure(new Object[]{this, view, makeJP}).linkClosureAndJoinPoint(69648);
        aspectOf.aroundOnClick(linkClosureAndJoinPoint);
    }
}
