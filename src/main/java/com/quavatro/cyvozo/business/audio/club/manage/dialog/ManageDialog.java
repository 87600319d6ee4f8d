/*
 * Bottom-sheet dialog with three pages: room members, mic-up applications and link management,
 * each shown as a RecyclerView list. The pager adapter builds each page the first time it is
 * instantiated, caches it in tabViews and asks the bound presenter for that page's data half a
 * second later. The presenter answers through the show* methods, which fill the matching adapter
 * and put the item count into the tab title. The apply button and mask appear only on the
 * application page, chosen from the presenter's status. presenter is used without null checks, so
 * bindPresenter must run before any page loads or is selected.
 */
package com.quavatro.cyvozo.business.audio.club.manage.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.BaseRecyclerAdapter;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.android.ClickUtils;
import com.quavatro.cyvozo.business.audio.club.apply.ui.ClubApplyButton;
import com.quavatro.cyvozo.business.audio.club.manage.ManagePresenter;
import com.quavatro.cyvozo.business.audio.club.manage.ManageView;
import com.quavatro.cyvozo.business.audio.club.manage.ui.ApplyAdapter;
import com.quavatro.cyvozo.business.audio.club.manage.ui.MemberAdapter;
import com.quavatro.cyvozo.business.audio.club.manage.ui.MicAdapter;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.room.link.ui.InkeBaseBottomSheetDialog;
import com.quavatro.cyvozo.business.room.multilives.entity.MultiLinkApplyUserEntity;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.ViewPagerTabs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 管理页面的弹窗
 */
public class ManageDialog extends InkeBaseBottomSheetDialog implements ManageView {

    private Context context;
    private ClubApplyButton applyButton;
    private ApplyAdapter applyAdapter;
    protected ManageDialog() {
        super(null);
    }
    private MicAdapter micAdapter;
    private MemberAdapter memberAdapter;
    private ManagePresenter presenter;

    private ViewPagerTabs tabs;
    private ViewPager pager;
    /**
     * Page views indexed by pager position; entries are added and never removed, so each page is
     * built once.
     */
    private List<View> tabViews;

    private View mask;

    @Override
    protected void initViews() {

        tabViews = new ArrayList<>();

        pager = (ViewPager) findViewById(R.id.pager);
        // With three pages and a limit of two, every page stays within range of any selection,
        // which fits the empty destroyItem.
        pager.setOffscreenPageLimit(2);
        // 准备data set
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Fixed at three pages, matching the three cases in loadTabData and
                // createTabAdapter.
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key object is its view itself, as returned by instantiateItem.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View tab = null;
                // Inserting at position later requires every lower position to be cached already,
                // or List.add throws.
                if (position < tabViews.size()) {
                    tab = tabViews.get(position);
                } // end if

                if (tab == null) {
                    // First visit only: build, cache and attach the view, then schedule its data
                    // load on the container.
                    tab = createTabView(position);
                    tabViews.add(position, tab);
                    container.addView(tab);
                    // 延时加载数据
                    container.postDelayed(() -> loadTabData(position), 500);
                } // end if

                return tab;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // tab views are cached in tabViews and stay attached
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles start at 0; showUsers, showApplyUsers and showLinkList rewrite the count
                // through tabs.getTabView. Positions beyond 2 get null.
                return position == 0 ? "房间成员 0" : position == 1 ? "上麦申请 0" : position == 2 ? "连麦管理 0" : null;
            }
        });

        tabs = (ViewPagerTabs) findViewById(R.id.indicator);
        tabs.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Status 0 is can-apply, 1 is applying and 2 is linked; any other value leaves the
                // button unchanged.
                int mStatus = presenter.getStatus();
                if (position == 1) {
                    if (mStatus == 0) {
                        showCanApply();
                    } else if (mStatus == 1) {
                        showApplying();
                    } else if (mStatus == 2) {
                        showLinked();
                    } // end if
                } else {
                    // Leaving the application page hides the button and mask whatever the status.
                    applyButton.setVisibility(View.GONE);
                    mask.setVisibility(View.GONE);
                } // end if
            }
        });

        applyButton = (ClubApplyButton) findViewById(R.id.btn_apply);
        // Hidden until the application page is selected or the presenter reports a status while it
        // is current.
        applyButton.setVisibility(View.GONE);
        applyButton.setOnClickListener(v -> {
            // Repeated fast taps are dropped; the first one goes to presenter.onClose().
            if (!ClickUtils.isFastDoubleClick(v)) {
                presenter.onClose();
            } // end if
        });

        mask = findViewById(R.id.mask);
        mask.setVisibility(View.GONE);
    }

    /**
     * Positions outside 0 to 2 request nothing.
     */
    private void loadTabData(int position) {
        switch (position) {
            case 0:
                presenter.loadMembers();
                break;
            case 1:
                presenter.refreshApplyList();
                break;
            case 2:
                presenter.refreshLinkList();
                break;
        } // end switch
    }

    /**
     * Each page gets a vertical list, its own adapter and a decoration that knows the page index.
     */
    private View createTabView(int position) {
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(createTabAdapter(position));
        recyclerView.addItemDecoration(new Decoration(position));
        return recyclerView;
    }

    private RecyclerView.Adapter createTabAdapter(int position) {
        BaseRecyclerAdapter adapter;
        switch (position) {
            case 0:
                adapter = createMemberAdapter();
                break;
            case 1:
                adapter = createApplyAdapter();
                break;
            case 2:
                adapter = createMicAdapter();
                break;

            default:
                // getCount caps positions at 2, so this branch is reached only by a direct call
                // with a larger index.
                throw new RuntimeException("no more adapter");

        } // end switch

        return adapter;
    }

    @NonNull
    private MicAdapter createMicAdapter() {
        // Kept in a field so showLinkList and updateMuteState can reach this page's adapter; it
        // stays null until page 2 is built.
        micAdapter = new MicAdapter(getContext());
        return micAdapter;
    }

    @NonNull
    private MemberAdapter createMemberAdapter() {
        memberAdapter = new MemberAdapter(getContext());
        return memberAdapter;
    }

    @NonNull
    private ApplyAdapter createApplyAdapter() {
        applyAdapter = new ApplyAdapter(getContext());
        return applyAdapter;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.inke_layout_club_manage;
    }

    @Override
    public void bindPresenter(ManagePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * applyAdapter is used without a null check, so page 1 must have been built before this is
     * called.
     */
    public void showApplyUsers(List<MultiLinkApplyUserEntity> askUserModels) {
        applyAdapter.setPresenter(presenter);
        applyAdapter.setItems(askUserModels);
        applyAdapter.notifyDataSetChanged();

        // For example, 4 applicants set the title to "上麦申请 4"; Locale.US keeps the digits ASCII.
        tabs.getTabView(1).setText(String.format(Locale.US, "上麦申请 %d", askUserModels.size()));
    }

    @Override
    public void showApplyList(List<MultiLinkApplyUserEntity> askUserModels, List<AudioLinkInfo> linkModels) {

        showApplyUsers(askUserModels);

    }

    @Override
    public void showUsers(List<UserModel> clubUserModels) {
        // memberAdapter has no null check, so page 0 must already exist.
        tabs.getTabView(0).setText(String.format(Locale.US, "房间成员 %d", clubUserModels.size()));
        memberAdapter.setPresenter(presenter);
        memberAdapter.setItems(clubUserModels);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLinkList(List<AudioLinkInfo> linkModels) {
        // Either page may not be built yet when link data arrives, hence the null checks here and
        // below.
        if (micAdapter != null) {
            micAdapter.setPresenter(presenter);
            micAdapter.setItems(linkModels);
            micAdapter.notifyDataSetChanged();
        } // end if

        if (applyAdapter != null) {
            // The applicant list keeps its items but is redrawn whenever the link list changes.
            applyAdapter.setPresenter(presenter);
            applyAdapter.notifyDataSetChanged();
        } // end if

        tabs.getTabView(2).setText(String.format(Locale.US, "连麦管理 %d", linkModels.size()));
    }

    @Override
    public void showEmptyApplyState() {
        applyButton.setApplyingState();
    }

    @Override
    public void showCanApply() {
        // Shown only while the application page is current; otherwise onPageSelected shows it
        // later from the presenter status.
        if (pager.getCurrentItem() == 1) {
            applyButton.setCanApplyState();
            applyButton.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        } // end if

    }

    @Override
    public void showApplyFailed() {
        // Changes only the button state; visibility stays as it was.
        applyButton.setCanApplyState();
    }

    @Override
    public void showApplying() {
        if (pager.getCurrentItem() == 1) {
            applyButton.setApplyingState();
            applyButton.setVisibility(View.VISIBLE);
            mask.setVisibility(View.VISIBLE);
        } // end if
    }

    @Override
    public Context getContext2() {
        return getContext();
    }

    @Override
    public void showLinked() {
        // Hides the button and mask on any page, unlike the can-apply and applying cases.
        applyButton.setVisibility(View.GONE);
        mask.setVisibility(View.GONE);
    }

    @Override
    public void updateMuteState(int mute, int uid) {
        // 连麦管理页面更新mute状态
        if (micAdapter != null) {
            // Linear search by user id: entries with no user are skipped, only the first match is
            // updated and redrawn, and with no match nothing happens.
            List<AudioLinkInfo> data = micAdapter.getItems();
            for (int i = 0; i < data.size(); i++) {
                AudioLinkInfo info = data.get(i);

                if (info.u != null && info.u.id == uid) {
                    info.mute = mute;
                    micAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    private static class Decoration extends RecyclerView.ItemDecoration {

        /**
         * 0.5 dp converted to pixels and truncated; at density 3.0 that is 1.5, giving 1 px.
         */
        private int dividerHeight = (int) AndroidUnit.DP.toPx(0.5f);
        private ColorDrawable divider = new ColorDrawable(Color.parseColor("#D8D8D8"));
        /**
         * Page index; page 0 draws no line under its last visible child.
         */
        private int tab;

        Decoration(int tab) {
            this.tab = tab;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // The last adapter item gets 80 dp of bottom space instead of the divider gap; in a
            // list of 5 that is position 4.
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                // footer
                outRect.bottom = (int) AndroidUnit.DP.toPx(80);
            } else {
                outRect.bottom = dividerHeight;
            } // end if
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(canvas, parent, state);

            // Iterates visible children, not adapter positions, so on page 0 the skipped line is
            // under the last child on screen.
            for (int i = 0; i < (tab == 0 ? parent.getChildCount() - 1 : parent.getChildCount()); i++) {
                View child = parent.getChildAt(i);
                View contentView = child.findViewById(R.id.content);
                // The line starts at the left edge of the row's R.id.content view when present, so
                // it is indented to match the content; otherwise it spans the whole row.
                int i1 = contentView != null ? contentView.getLeft() : child.getLeft();
                // Drawn in the gap that getItemOffsets opens below each child.
                int top = child.getBottom();
                int right = child.getRight();
                int bottom = child.getBottom() + dividerHeight;
                divider.setBounds(i1, top, right, bottom);
                divider.draw(canvas);
            }// end for
        }
    }


}
