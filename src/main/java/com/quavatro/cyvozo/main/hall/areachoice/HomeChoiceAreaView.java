/*
 * Full-screen picker where the user chooses a hall area or a sex, laid out as a three-column grid.
 * initView builds the title bar and then calls setupViews, which binds the adapter and asks the
 * presenter to refresh; the presenter calls back setAdapterDataList to fill the rows. A selection
 * is saved through the presenter, tracked, and then the hosting CyvoZoBaseActivity is finished.
 * While attached, the view reloads on two chat events, and its clicks go through RoomVisitorAspect
 * inside an AspectJ closure.
 */
package com.quavatro.cyvozo.main.hall.areachoice;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.FlingSpeedRecycleView;
import com.quavatro.cyvozo.base.ui.recycleview.SafeGridLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.RecyclerItemModel;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.event.ChatEvent;
import com.quavatro.cyvozo.business.main.model.HallAreaModel;
import com.quavatro.cyvozo.business.main.model.HallHotCityModel;
import com.quavatro.cyvozo.business.main.recommend.view.HomeHallRecView;
import com.quavatro.cyvozo.business.main.ui.listener.AreaDataView;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackHallTabVisit;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class HomeChoiceAreaView extends CyvoZoBaseView implements View.OnClickListener, AreaDataView, ChoiceAreaAdapter.SelectItemListener {
    private GlobalTitleBar titleBar;

    //region 选择地区

    private FlingSpeedRecycleView recyclerView;
    private SafeGridLayoutManager layoutManager;
    private ChoiceAreaAdapter adapter;
    /**
     * Handed to the adapter once; setAdapterDataList refills this same list in place rather than
     * replacing it.
     */
    private ArrayList<RecyclerItemModel> dataList;
    private String from = "";
    /**
     * Created during field initialization, so it exists before initView; its refresh must still
     * wait until setupViews has built the adapter and the list.
     */
    private AreaChoicePresenter presenter = new AreaChoicePresenter(this);

    public HomeChoiceAreaView(Context context) {
        super(context);
    }

    public HomeChoiceAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.choice_area);
        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setStyle(0);
        titleBar.setOnClick(new GlobalTitleBar.TitleBarClickListener() {
            @Override
            public void onBackClick() {
                ((CyvoZoBaseActivity) getContext()).finish();
            }
        });

        Bundle bundle = super.getViewParam().extras;
        if (bundle != null) {
            from = bundle.getString("FROM");
        }

        setupViews();
    }

    private void setupViews() {
        String currenArea = PreferenceManager.getInstance().getString("CHOICE_AREA_NAME", ResourceUtils.getString(R.string.hall_hot));
        // Falls back to the all-country label when no area name is stored or the stored name is
        // the hot or recommended label; the hall_hot default also lands here, so a first launch
        // shows all country.
        if (TextUtils.isEmpty(currenArea) ||
                ResourceUtils.getString(R.string.hall_hot).equals(currenArea) ||
                ResourceUtils.getString(R.string.hall_rec).equals(currenArea)) {
            currenArea = ResourceUtils.getString(R.string.allcountry);
        }

        titleBar.setTitle(ResourceUtils.getFormattedString(R.string.home_choose_area_title, currenArea));//设置标题

        recyclerView = (FlingSpeedRecycleView) findViewById(R.id.recyclerView);
        recyclerView.setFlingSpeedY(0.7);
        recyclerView.setHasFixedSize(true);

        // Rows of view type 4 (area cells) take one of the three columns and every other type
        // fills the whole row, so nine areas lay out as three rows of three under full-width
        // headers.
        layoutManager = new SafeGridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getSpanSize4(position);
            }
        });
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Change animations are switched off so refreshed rows update in place without animating.
        recyclerView.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new ChoiceAreaAdapter(getContext());
        adapter.setSelectItemListener(this);
        dataList = new ArrayList<RecyclerItemModel>();
        adapter.setItems(dataList);
        recyclerView.setAdapter(adapter);

        // Must come last: the presenter calls setAdapterDataList, which needs dataList and the
        // adapter to exist.
        presenter.refresh();
    }


    private int getSpanSize4(int position) {
        int spanSize = 3;
        if (adapter != null) {
            switch (adapter.getItemViewType(position)) {
                case 4://中间区域内容
                    spanSize = 1;
                    break;

            }
        }
        return spanSize;
    }


    @Override
    public void setAdapterDataList(ArrayList<HallAreaModel> area, ArrayList<HallHotCityModel> hotCity) {
        dataList.clear();
        // The sex header (type 3) always comes first, even with no areas; the city header (type 1)
        // and one type-4 cell for each non-null area follow only when the area list is non-empty.
        dataList.add(new RecyclerItemModel(3, ResourceUtils.getString(R.string.hot_choose_sex)));

        if (!CollectionUtils.isEmpty(area)) {
            dataList.add(new RecyclerItemModel(1, ResourceUtils.getString(R.string.hot_choose_city)));
            //添加所有区域
            for (int i = 0, size = area.size(); i < size; i++) {
                HallAreaModel hallAreaModel = area.get(i);
                if (hallAreaModel != null)
                    dataList.add(new RecyclerItemModel(4, hallAreaModel));
            }
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows attach and detach, so onEventMainThread only runs while the view is
        // attached to a window; the isRegistered checks keep a repeated call from registering or
        // unregistering twice.
        registerEventBus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterEventBus();
    }

    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Reached through HomeChoiceAreaViewClickClosure; only the back button id finishes the hosting
     * activity, and other ids are ignored.
     */
    static final void handleBackClick(HomeChoiceAreaView areaView, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.back: {
                ((CyvoZoBaseActivity) areaView.getContext()).finish();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click is not handled here: it is packed with its join point into a closure for
        // RoomVisitorAspect.aroundOnClick, and handleBackClick runs only when that closure is run.
        RoomVisitorAspect.getInstance().aroundOnClick(new HomeChoiceAreaViewClickClosure(new Object[]{this, v, Factory.makeJP(clickStaticPart, this, this, v)}).linkClosureAndJoinPoint(69648));
    }


    @Override
    public void onItemSelected(Object data, int position) {
        // The payload type picks the action: hot city, area, or an Integer for sex; any other type
        // saves nothing but still closes the screen.
        if (data instanceof HallHotCityModel) {//最热区域
            presenter.selectHotCity((HallHotCityModel) data);
        } else if (data instanceof HallAreaModel) {//普通区域
            presenter.selectArea((HallAreaModel) data);
        } else if (data instanceof Integer) {//选择性别
            presenter.selectSex((int) data);
        }
        onSelectionDone();
    }
    //endregion

    public void onSelectionDone() {
        // Tracking runs after the save, so it reads the newly stored zip and sex.
        HomeHallRecView.skipNextResume = false;
        trackSelection();
        ((CyvoZoBaseActivity) getContext()).finish();
    }

    /**
     * Starts at 3 but is overwritten in trackSelection before getGenderCode reads it.
     */
    private int choiceSex = 3;
    /**
     * 数据上报
     */
    private void trackSelection() {
        TrackHallTabVisit track = new TrackHallTabVisit();
        track.tab_key = "1C2076736E3D02B6";
        track.city = presenter.getChoiceZip();
        choiceSex = presenter.getChoiceSex();
        track.gender = getGenderCode();
        Trackers.sendTrackData(track);
    }


    /**
     * Maps the stored sex to a gender code: 0 gives "1", 1 gives "2", and 3 or any other value
     * gives "0"; with no sex stored, the presenter's default 0 yields "1".
     */
    private String getGenderCode() {
        switch (choiceSex) {
            case 0:
                return "1";
            case 1:
                return "2";
            case 3:
                return "0";
            default:
                return "0";
        }
    }


    public void onEventMainThread(ChatEvent event) {
        // Only these two types trigger a reload; the CHOICE_HALL_AREA_CHANGE_FORHOT event that the
        // model posts after a choice is not one of them.
        if ("CHOICE_HALL_AREA_CHANGE".equals(event.type) || "GOTO_CHOICE_AREA".equals(event.type)) {
            presenter.refresh();
        }
    }

    // ------------------------------
    private static JoinPoint.StaticPart clickStaticPart;


    static {
        // Built once when the class loads, so onClick always has a static join-point part to pass.
        createClickStaticPart();
    }

    private static void createClickStaticPart() {
        Factory factory = new Factory("HomeChoiceAreaView.java", HomeChoiceAreaView.class);
        clickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.main.hall.areachoice.HomeChoiceAreaView", "android.view.View", "v", "", "void"), 186);
    }


}
