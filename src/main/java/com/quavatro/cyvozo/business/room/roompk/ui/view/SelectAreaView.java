/*
 * Shows the PK area picker, made up of a list of areas, a notice link, a ranking preview, the
 * user's win-streak record, and three energy lightnings with a countdown to the next refill.
 * setSelectArea fills the list, record, notice and ranking from one entity. setPKEnergy sets the
 * energy count and starts the countdown when energy is below three. The countdown is a Runnable
 * reposted every second on this view until energy reaches three, stopTimer runs, or the view
 * detaches. Clicks open dialogs through the PkDialogController singleton.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.cache.LocalCacheFactory;
import com.quavatro.cyvozo.business.room.roompk.entity.H5Entity;
import com.quavatro.cyvozo.business.room.roompk.entity.PKEnergyEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.manager.RoomPkManager;
import com.quavatro.cyvozo.business.room.roompk.ui.adapter.SelectAreaAdapter;
import com.quavatro.cyvozo.business.room.roompk.ui.fragment.PkDialogController;
import com.quavatro.cyvozo.common.plugin.model.LiveModel;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackLivePkSelect;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaView extends FrameLayout {
    /**
     * Matched against each area item's type in the list click handler to pick which dialog opens;
     * any other type is ignored.
     */
    private final String friendType = "friend";
    private final String areaType = "area";
    private final String rankingType = "ranking";

    private RelativeLayout rankingLayout;
    private TextView introView;
    private ListView areaListView;
    private ImageView lightning1View;
    private ImageView lightning2View;
    private ImageView lightning3View;
    private TextView myRecordView;
    private TextView timeView;
    private LinearLayout rankingContainer;

    /**
     * Treated as seconds: setPKEnergy copies it from the entity, and the timer multiplies it by
     * 1000 to get the gap between refills.
     */
    private long energyInterval = 0L;
    private long nextRecoverTime = 0L;
    private int energy = 0;
    /**
     * Milliseconds left on the current countdown, lowered by 1000 each tick; a value of 0 makes
     * the next tick restart from a full interval.
     */
    private long remainingMillis = 0L;
    private String timeText = "";

    /**
     * Package-visible so SelectAreaView$3 can read the record URL; null until setSelectArea runs.
     */
    SelectAreaEntity selectArea;
    /**
     * Filled in initViews in reverse order, so energy lights lightning3 first, then lightning2,
     * then lightning1.
     */
    private ImageView[] lightningViews = new ImageView[3];
    private SelectAreaEntity.NoticeBean notice;
    private ArrayList<SelectAreaEntity.AreaBean> areaList = new ArrayList<>();
    private SelectAreaAdapter areaAdapter;
    private RankingPortraitView rankingPortraitView;

    /**
     * Read by the three click listeners and cast to FragmentActivity to reach its fragment
     * manager.
     */
    Context context;

    // Counts down to the next energy recovery and refills one lightning per interval until full.
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Zero here means the countdown was seeded with nothing left (for example,
            // nextRecoverTime 0), so a full interval is loaded before the first decrement.
            if (remainingMillis == 0L) {
                remainingMillis = energyInterval * 1000L;
            }
            remainingMillis -= 1000L;
            timeText = formatTime(remainingMillis);
            timeView.setText(timeText);
            // The check reads the displayed text, so it fires on the tick that shows 00:00.
            // Example: with nextRecoverTime 2, interval 300 and energy 1, the first tick shows
            // 00:01 and the second shows 00:00; energy then becomes 2 and the count restarts at
            // 300000.
            if (timeView.getText().toString().equals("00:00") && energy < 3) {
                energy++;
                updateEnergy(energy);
                // At three lightnings the chain ends here, because hideCountdown removes any
                // pending tick and the return skips scheduleTick.
                if(energy == 3){
                    hideCountdown();
                    return;
                }else{
                    remainingMillis = energyInterval * 1000L;
                }
            }
            scheduleTick();
        }
    };

    public SelectAreaView(@NonNull Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_select_area, this, true);
        initViews();
    }

    /**
     * Expects a non-null entity, since it is dereferenced at once. The helpers skip null or empty
     * parts, while the ranking part is passed on as is.
     */
    public void setSelectArea(SelectAreaEntity selectArea) {
        this.selectArea = selectArea;
        List<SelectAreaEntity.AreaBean> area = selectArea.getArea();
        SelectAreaEntity.RankingBean ranking = selectArea.getRanking();
        SelectAreaEntity.VictoryBean victory = selectArea.getVictory();
        List<SelectAreaEntity.NoticeBean> notice = selectArea.getNotice();
        setAreaData(area);
        setRecord(victory);
        setIntrData(notice);
        rankingPortraitView.setRankingPortrait(ranking);
    }

    /**
     * An energy of three means full, so only the timer text is hidden; any lower value restarts
     * the countdown from next_recover.
     */
    public void setPKEnergy(PKEnergyEntity energyEntity) {
        this.energyInterval = energyEntity.nterval;
        nextRecoverTime = energyEntity.next_recover;
        energy = energyEntity.energy;
        updateEnergy(energy);
        if (energy == 3) {
            timeView.setVisibility(GONE);
        } else {
            startCountdown();
        }
    }

    /**
     * Clears all three lightnings, then lights the first energy slots; for example, energy 2 fills
     * lightning3 and lightning2. Expects 0 to 3, since a larger value indexes past the three-slot
     * array.
     */
    public void updateEnergy(int energy) {
        for (int i = 0; i < lightningViews.length; i++) {
            lightningViews[i].setBackgroundResource(R.drawable.lightning_empty);
        }
        for (int i = 0; i < energy; i++) {
            lightningViews[i].setBackgroundResource(R.drawable.lightning_full);
        }
    }

    private void initViews() {
        introView = (TextView) findViewById(R.id.tv_intro);
        introView.setOnClickListener(new SelectAreaView$1(this));
        timeView = (TextView) findViewById(R.id.tv_time);
        lightning1View = (ImageView) findViewById(R.id.iv_lighting1);
        lightning2View = (ImageView) findViewById(R.id.iv_lighting2);
        lightning3View = (ImageView) findViewById(R.id.iv_lighting3);
        lightningViews[0] = lightning3View;
        lightningViews[1] = lightning2View;
        lightningViews[2] = lightning1View;
        myRecordView = (TextView) findViewById(R.id.tv_my_record);
        rankingLayout = (RelativeLayout) findViewById(com.quavatro.cyvozo.R.id.lly_ranking);
        rankingLayout.setOnClickListener(new SelectAreaView$2(this));
        areaListView = (ListView) findViewById(com.quavatro.cyvozo.R.id.lv_select_are);
        rankingContainer = (LinearLayout) findViewById(com.quavatro.cyvozo.R.id.ranking_portrait_container);
        rankingPortraitView = new RankingPortraitView(context);
        rankingContainer.addView(rankingPortraitView);
        myRecordView.setOnClickListener(new SelectAreaView$3(this));
        areaAdapter = new SelectAreaAdapter(context);
        // areaList is handed over once here; setAreaData later refills that same list and calls
        // notifyDataSetChanged.
        areaAdapter.setItems(areaList);
        areaListView.setAdapter(areaAdapter);
        areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SelectAreaEntity.AreaBean item = (SelectAreaEntity.AreaBean) parent.getItemAtPosition(position);
                TrackLivePkSelect trackData = new TrackLivePkSelect();
                // Tracking is sent only when the manager-package PkDialogController has a static
                // liveModel; the dialog dispatch below runs either way.
                LiveModel liveModel = com.quavatro.cyvozo.business.room.roompk.manager.PkDialogController.liveModel;
                if (liveModel != null) {
                    trackData.live_id = liveModel.id;
                    trackData.pk_area = item.getId() + "";
                    Trackers.sendTrackData(trackData);
                }
                String type = item.getType();
                if (type == null || type.isEmpty()) {
                    return;
                }
                // friend opens the invitingFriends dialog, area opens AREA and ranking opens
                // ranking_area, each with the tapped item as payload.
                if (type.equals(friendType)) {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    PkDialogController.getInstance().showDialog(fragmentManager, "invitingFriends", item);
                } else if (type.equals(areaType)) {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    PkDialogController.getInstance().showDialog(fragmentManager, "AREA", item);
                } else if (type.equals(rankingType)) {
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    PkDialogController.getInstance().showDialog(fragmentManager, "ranking_area", item);
                }
            }
        });
    }

    /**
     * A null record leaves the record views as the layout drew them. Example: a streak of 2 with
     * next_stage 5 shows 2/5 and a bar filled to 2 of 5.
     */
    private void setRecord(SelectAreaEntity.VictoryBean record) {
        if (record != null) {
            SimpleDraweeView iv_record_icon = (SimpleDraweeView) findViewById(R.id.iv_record_icon);
            ProgressBar pb_reword = (ProgressBar) findViewById(R.id.pb_reword);
            TextView tv_reword = (TextView) findViewById(R.id.tv_reword);
            TextView tv_reword_last = (TextView) findViewById(R.id.tv_reword_last);
            TextView tv_reword_next_tips = (TextView) findViewById(R.id.tv_reword_next_tips);
            tv_reword.setText(record.getWinning_streak() + "/" + record.getNext_stage());
            pb_reword.setMax(record.getNext_stage());
            pb_reword.setProgress(record.getWinning_streak());
            tv_reword_last.setText(record.getTip());
            String rewardTip = record.getReward_tip();
            if (rewardTip == null || rewardTip.isEmpty()) {
                tv_reword_next_tips.setVisibility(GONE);
            } else {
                tv_reword_next_tips.setVisibility(VISIBLE);
                tv_reword_next_tips.setText(record.getReward_tip());
            }
        }
    }

    private void setAreaData(List<SelectAreaEntity.AreaBean> areas) {
        // A null or empty list keeps the areas already shown rather than clearing them.
        if (areas == null || areas.isEmpty()) {
            return;
        }
        areaList.clear();
        areaList.addAll(areas);
        areaAdapter.notifyDataSetChanged();
    }

    private void setIntrData(List<SelectAreaEntity.NoticeBean> noticeBeanList) {
        if (noticeBeanList == null || noticeBeanList.isEmpty()) {
            return;
        }
        // Only the first notice is used; its URL is what showNotice opens.
        notice = noticeBeanList.get(0);
        saveNoticeVersion(notice);
    }

    private void saveNoticeVersion(SelectAreaEntity.NoticeBean notice) {
        if (notice != null) {
            int noticeVersion = notice.getVersion();
            // Reads the stored version with -1 as the default, and writes only when the server
            // version differs, so an equal version causes no write.
            LocalCacheFactory.IntPreference intPreference = LocalCacheFactory.intPreference("notice_verison", -1);
            int localVersion = intPreference.get();
            if (localVersion != noticeVersion) {
                intPreference.set(noticeVersion);
            }
        }
    }

    /**
     * Called from SelectAreaView$1's click path; with no notice stored, the dialog still opens,
     * carrying only the title.
     */
    final void showNotice() {
        FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        H5Entity h5Entity = new H5Entity();
        h5Entity.setTitle(ResourceUtils.getString(R.string.room_pk_notice));
        if (notice != null) {
            h5Entity.setUrl(notice.getUrl());
        }
        PkDialogController.getInstance().showDialog(fragmentManager, "h5_dialog_fragment", h5Entity);
    }

    public void startCountdown() {
        // timerRunnable is set at construction, so this always calls stopTimer, removing any
        // pending tick so that two chains never run at once.
        if (timerRunnable != null) {
            stopTimer();
        }
        timeView.setVisibility(VISIBLE);
        // The text and remainingMillis both come from next_recover, so the first tick shows one
        // second less; for example, 90 shows 01:30, then 01:29.
        timeView.setText(formatTime(nextRecoverTime * 1000L));
        remainingMillis = nextRecoverTime * 1000L;
        scheduleTick();
    }

    public void hideCountdown(){
        if (timerRunnable != null) {
            stopTimer();
        }
        timeView.setVisibility(GONE);
    }

    public void stopTimer() {
        removeCallbacks(timerRunnable);
    }

    private void scheduleTick() {
        postDelayed(timerRunnable, 1000L);
    }

    /**
     * Pads each part to two digits and drops the hour when it is zero; for example, 65000 gives
     * 01:05 and 3725000 gives 01:02:05.
     */
    private static String formatTime(long time) {
        long totalSeconds = time / 1000L;
        long second = totalSeconds % 60L;
        long minute = totalSeconds % 3600L / 60L;
        long hour = totalSeconds / 3600L;
        String s_second = ("00" + second).substring(("00" + second).length() - 2);
        String s_minute = ("00" + minute).substring(("00" + minute).length() - 2);
        String s_hour = ("00" + hour).substring(("00" + hour).length() - 2);
        if (s_hour.equals("00")) {
            return s_minute + ":" + s_second;
        }
        return s_hour + ":" + s_minute + ":" + s_second;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the tick chain so no runnable keeps posting for a view that has left the window.
        stopTimer();
    }
}
