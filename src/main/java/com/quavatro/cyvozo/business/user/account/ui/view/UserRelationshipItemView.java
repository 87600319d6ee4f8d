/*
 * Shows one paged list of the current user's relationships of a given type ("friend_type",
 * "follow_type" or "fans_type"), loaded through UserRelationshipPresenter 30 users at a time.
 * onLoad wires the layout and asks for the first page, which the presenter returns through
 * setData. A scroll listener asks for later pages, which arrive in appendData. The shared flags
 * loading and hasMore stop the listener from asking again while a request is pending, or after a
 * short page. A follow click on a row follows that user and posts the row's User on EventBus, and
 * insertUser puts a user at the top of the list.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.user.account.UserRelationshipContract;
import com.quavatro.cyvozo.business.user.account.adapter.UserRelationshipAdapter;
import com.quavatro.cyvozo.business.user.account.entity.notify.UserRelationshipEntity;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.presenter.UserRelationshipPresenter;
import com.quavatro.cyvozo.common.widget.InkeLoadingView;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.mechanism.log.LegacyTrackers;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 用户关系列表ItemView
 */
public class UserRelationshipItemView extends CyvoZoBaseView implements View.OnClickListener, UserRelationshipContract.UserRelationshipCallback, UserRelationshipAdapter.OnItemActionListener {


    private String type;
    private RecyclerView recyclerView;
    private UserRelationshipAdapter adapter;
    /**
     * Set when a next-page request is sent and cleared by setData and appendData; while it is set,
     * scrolling asks for nothing more.
     */
    private boolean loading;
    /**
     * True only while the last page held a full 30 users, so another page may follow.
     */
    private boolean hasMore;
    private UserRelationshipContract.Presenter presenter;
    private InkeLoadingView loadingView;
    /**
     * The first page's users; its size is the offset passed when asking for the next page.
     */
    private ArrayList<UserRelationshipEntity.User> userList;
    private View emptyView;
    private TextView emptyText;
    private Button tipButton;
    private ImageView addButton;
    private TextView searchText;
    private TextView addText;
    private LinearLayout searchButton;
    private RelativeLayout searchContainer;


    public UserRelationshipItemView(Context context) {
        super(context);
        onLoad();
    }

    /**
     * Used by UserRelationshipView with one of the three type strings; the other constructors
     * leave type null, which hides the tip button and shows the search bar.
     */
    public UserRelationshipItemView(Context context, String type) {
        super(context);
        this.type = type;
        onLoad();
    }

    public UserRelationshipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onLoad();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        setContentView(R.layout.view_relationship_item);

        tipButton = (Button) findViewById(R.id.btn_tip);
        // The tip button shows only on the fans list, and the search bar on every other list.
        tipButton.setVisibility(("fans_type".equals(type)) ? VISIBLE : GONE);

        searchContainer = (RelativeLayout) findViewById(R.id.search_container);
        searchContainer.setVisibility("fans_type".equals(type)? GONE : VISIBLE);

        searchButton = (LinearLayout) findViewById(R.id.search_btn);
        searchButton.setOnClickListener(this);

        addButton = (ImageView) findViewById(R.id.iv_add);
        addButton.setOnClickListener(this);
        addText = (TextView) findViewById(R.id.tv_add);
        addText.setOnClickListener(this);

        searchText = (TextView) findViewById(R.id.tv_search);

        // Fans have no search bar, so only friends and follows get a hint; any other type keeps
        // the layout's text.
        if ("friend_type".equals(type)) {
            searchText.setText("搜索你的好友");
        } else if ("follow_type".equals(type)) {
            searchText.setText("搜索你关注的人");
        }

        loadingView = (InkeLoadingView) findViewById(R.id.inke_loading);
        loadingView.setVisibility(GONE);
        emptyView = findViewById(R.id.list_emptyview);
        emptyView.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        RecyclerView.OnScrollListener listener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The list is at its bottom when scrolling has stopped and the last visible row is
                // the adapter's last, e.g. position 29 of 30 items.
                boolean isBottom = newState == RecyclerView.SCROLL_STATE_IDLE
                        && recyclerView.getAdapter() != null
                        && ((LinearLayoutManager) recyclerView
                        .getLayoutManager())
                        .findLastVisibleItemPosition()
                        == recyclerView.getAdapter().getItemCount() - 1;
                // An empty or unset list never pages; the next request starts at the number of
                // users the first page held, e.g. offset 30 after a full first page.
                if (isBottom && hasMore && !loading && adapter != null && !CollectionUtils.isEmpty(adapter.getItems())) {
                    loading = true;
                    presenter.loadMorePage(UserManager.getInstance().getUid(), type, userList.size(), 30, UserManager.getInstance().getUid());
                }
            }
        };
        recyclerView.setOnScrollListener(listener);//设置滚动监听

        // The presenter calls back into this view through setData for the first page and
        // appendData for later ones.
        presenter = new UserRelationshipPresenter(this);
        presenter.loadFirstPage(UserManager.getInstance().getUid(), type, 0, 30, UserManager.getInstance().getUid());//刚开始默认加载第一页
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_emptyview:
                // Tapping the empty view retries the first page.
                presenter.loadFirstPage(UserManager.getInstance().getUid(), type, 0, 30, UserManager.getInstance().getUid());
                break;
            case R.id.search_btn:
                //搜索
                DMGT.openSearch(getContext(), "", false, 2);

                break;
            case R.id.iv_add:
            case R.id.tv_add://添加好友

                DMGT.openAddFriend(getContext(), "", "ucfollow");
                break;
            default:
                break;
        }
    }

    //设置首页数据并显示
    @Override
    public void setData(UserRelationshipEntity users) {
        // Every first-page result resets paging, and hasMore is set again only for a full page.
        loadingView.stopLoading();
        loading = false;
        hasMore = false;

        if (users == null) {//没数据
            if (adapter != null) {
                adapter.clearItems();
            }
            emptyView.setVisibility(VISIBLE);
        } else if (CollectionUtils.isEmpty(users.users)) {
            if (adapter != null) {
                adapter.clearItems();
            }
            emptyView.setVisibility(VISIBLE);
            emptyText.setText("");

        } else {
            emptyView.setVisibility(GONE);

            // A page of 30 or more users means another may exist; e.g. 30 users sets hasMore, 18
            // leaves it false.
            if (users.users.size() >= 30) {
                hasMore = true;
            }
            // The adapter is made on the first data, then given the whole first page.
            this.initAdapter();
            userList = users.users;
            adapter.setItems(userList);
            adapter.notifyDataSetChanged();
        }
    }

    //加载下一页
    @Override
    public void appendData(UserRelationshipEntity users) {
        loading = false;
        // A page that could not be loaded (null) changes nothing else. An empty page ends paging
        // without touching the adapter.
        if (users == null) {
            return;
        }
        if (CollectionUtils.isEmpty(users.users)) {
            hasMore = false;
        } else {
            // A short page, e.g. 12 users where 30 were asked for, is the last one.
            if (users.users.size() < 30) {
                hasMore = false;
            }
            adapter.addItems(users.users);
        }
    }

    /**
     * Creates the adapter once, attaches it to the list and makes this view its row listener;
     * later calls do nothing.
     */
    public void initAdapter() {
        if (adapter == null) {
            adapter = new UserRelationshipAdapter(getContext(), type);
            adapter.setItems(new ArrayList<UserRelationshipEntity.User>());
            recyclerView.setAdapter(adapter);
            adapter.setOnItemClickListener(this);
        }
    }

    /**
     * The row's follow button: the same as the list's follow action.
     */
    @Override
    public void onFollowClicked(UserRelationshipEntity.User item, int position) {
        onFollowClick(item, position);
    }

    @Override
    public void onFollowClick(UserRelationshipEntity.User item, int position) {

        // Clicks whose position lies outside the adapter's items are ignored.
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.notifyItemChanged(position);//刷新相应的item
            //关注用户
            UserInfoCtrl.followUser(item.user);
            //添加关注的统计
            LegacyTrackers.sendFollowAction(item.user.id, "user_relationship", "1", " " , " " , " ", "");
            // The posted User reaches UserRelationshipView.onEventMainThread, which inserts it at
            // the top of the friend and follow lists.
            EventBus.getDefault().post(item);
        }
    }

    /**
     * The row's notice block was switched: the row shows its new state.
     */
    @Override
    public void onBlockToggled(int position) {
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    /**
     * 往第一个位置插入关注item
     */
    public void insertUser(UserRelationshipEntity.User user) {
        // A null user is ignored; otherwise the empty view is hidden and the adapter is made if
        // needed, so insertion works even before any page has loaded.
        if (user != null) {
            emptyView.setVisibility(GONE);
            if (adapter == null) {
                this.initAdapter();
            }
            adapter.addItem(user, 0);
        }
    }

}
