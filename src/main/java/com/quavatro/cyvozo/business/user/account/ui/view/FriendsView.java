/*
 * Shows a paged list of a user's fans or followings, chosen by the view param type, and fetches it
 * ten entries at a time through UserInfoCtrl. markReady asks for the first page. loadMore asks for
 * the next page at offset users.size(), and is reached from the footer cell, a click on the footer
 * row, or scrolling close to the end. Both requests report to responseListener, which merges the
 * new page into the rows already held and passes the result to onUsersLoaded. onUsersLoaded
 * refills the adapter and decides whether the footer and hasMore stay. The loading5 flag is set in
 * hasData and cleared when a response or failure is handled, so a second request cannot start
 * while one is running.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.permission.InkePermission;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.UserListCell;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.mechanism.permission.NetworkState;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class FriendsView extends CyvoZoBaseView implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private ReflectiveListAdapter<UserFollowingOrFanModel> adapter;
    private String type;
    private int userId;
    private GetMoreCell footerCell;

    private View failureContainer;
    private TextView noUsersTip;
    private ImageView startRecordButton;
    private Context context;

    /**
     * Rows shown by the adapter; each successful page refills it in place with the merged list,
     * and its size is the offset for the next request.
     */
    private ArrayList<UserFollowingOrFanModel> users = null;

    /**
     * Cleared by updateFooter once all entries are held; it gates the scroll and item-click paths
     * to loadMore, but not the footer's own click listener.
     */
    private boolean hasMore = true;
    /**
     * True from hasData until the response or failure is handled; loadMore returns early while it
     * is set.
     */
    private boolean loading5 = false;
    /**
     * Server-reported count of all entries, -1 until the first successful page; updateFooter
     * compares users.size() against it.
     */
    private int total = -1;

    /**
     * Receives both first-page and next-page results; the cast in onSuccess relies on UserInfoCtrl
     * delivering a BeanResponse of the list model.
     */
    private HttpCallback<BeanResponse<UserFollowingOrFanListModel>> responseListener = new HttpCallback() {

        @Override
        public void onSuccess(final BaseHttpResponse response) {
            BeanResponse<UserFollowingOrFanListModel> rsp = (BeanResponse<UserFollowingOrFanListModel>) response;
            handleResponse(rsp);
        }

        public void handleResponse(final BeanResponse<UserFollowingOrFanListModel> rsp) {
            // Ends the indicator that hasData started: the full-page loader when nothing is listed
            // yet, otherwise the footer spinner.
            if (isListEmpty()) {
                pageLoader.hideLoading();
                footerCell.setVisibility(View.GONE);
            } else {
                footerCell.stopLoading();
                footerCell.setTitle(AppContexts
                        .getString4(R.string.global_more));
            }
            // A missing body only clears the in-flight flag and leaves the rows and footer as they
            // are.
            if (rsp == null || rsp.getData() == null) {
                loading5 = false;
                return;
            }
            UserFollowingOrFanListModel model = rsp.getData();
            // Old rows go in first, so existing rows keep their order and new ones are appended;
            // an entry equal by the model's equals to one already present is kept once. For
            // example, 10 held rows plus a page of 10 with 2 repeats gives 18.
            if (model != null && model.dm_error == 0 && !CollectionUtils.isEmpty(model.users)) {
                LinkedHashSet<UserFollowingOrFanModel> mSet = new LinkedHashSet<UserFollowingOrFanModel>();
                mSet.addAll(users);
                mSet.addAll(model.users);
                ArrayList<UserFollowingOrFanModel> mList = new ArrayList<UserFollowingOrFanModel>(mSet);
                model.users = mList;
            }
            // Error codes and empty pages skip the merge and are sorted out in onUsersLoaded.
            onUsersLoaded(model);
        }

        @Override
        public void onFail(int code, String msg) {
            // On an empty list the whole page shows the failure state; otherwise the footer stays
            // visible with a tap-to-load prompt so the page can be retried.
            loading5 = false;
            if (isListEmpty()) {
                pageLoader.showFailure();
                footerCell.setVisibility(View.GONE);
            } else {
                footerCell.setVisibility(View.VISIBLE);
                footerCell.stopLoading();
                footerCell.setTitle(AppContexts
                        .getString4(R.string.userhome_click_to_getmore));
            }
        }
    };

    /**
     * Tracks whether onUsersLoaded has put the footer back after onLoad removed it, so it is added
     * only once.
     */
    private boolean footerAdded = false;

    public FriendsView(Context context) {
        super(context);
        this.context = context;
    }

    public FriendsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onLoad() {
        super.onLoad();

        setContentView(R.layout.user_list_friends);
        /** 初始化参数 */
        type = getViewParam().type;
        // The view param data must hold the user id as decimal text; anything else makes parseInt
        // throw.
        userId = Integer.parseInt(getViewParam().data.toString());

        /** 页面加载 */
        createPageLoader((ViewGroup) findViewById(R.id.container));

        /** view*/
        failureContainer = findViewById(R.id.failure_container);
        noUsersTip = (TextView) findViewById(R.id.no_users_tip);
        startRecordButton = (ImageView) findViewById(R.id.start_record_btn);
        startRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks only for the permissions in NetworkState.permissions that are still denied,
                // using request code 100, and does nothing when all are granted.
                if (FriendsView.this.context != null && !InkePermission.hasPermissions(NetworkState.permissions)) {
                    String[] strs = NetworkState.getDeniedPermissions(FriendsView.this.context, NetworkState.permissions);
                    if (strs != null && strs.length > 0) {
                        InkePermission.requestPermissions(FriendsView.this.context, AppContexts.getString4(R.string.apply_for_permission), 100, strs);
                    }
                }

            }
        });
        //listview
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        /** footer*/
        footerCell = new GetMoreCell(getContext());
        footerCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        footerCell.setVisibility(View.GONE);
        // Adding the footer before setAdapter and removing it right after lets the ListView wrap
        // its adapter for footers, which older Android releases need before a footer can be added
        // later in onUsersLoaded.
        listView.addFooterView(footerCell);

        /** adapter*/
        adapter = new ReflectiveListAdapter<UserFollowingOrFanModel>(
                getCellClass());
        listView.setAdapter(adapter);
        listView.removeFooterView(footerCell);
        // users starts empty, so isListEmpty picks the full-page loader and empty states for the
        // first request.
        users = new ArrayList<UserFollowingOrFanModel>();
        adapter.setItems(users);

        hasMore = true;
    }

    /**
     * Row cell class given to the adapter; a subclass can override it to show a different cell.
     */
    public Class<?> getCellClass() {
        return UserListCell.class;
    }

    @Override
    public void markReady() {
        super.markReady();
        // Shows the loader first; the first page is offset 0 with 10 entries, and only type_fans
        // and type_follows send a request; type must be non-null here.
        hasData();
        if (type.equals("type_fans"))
            UserInfoCtrl.getFans(userId, 0, 10, responseListener).subscribe(new DefaultSubscriber("fans refresh error"));
        else if (type.equals("type_follows"))
            UserInfoCtrl.getFollowings(userId, 0, 10, responseListener).subscribe(new DefaultSubscriber("follow refresh error"));
    }

    private void hasData() {
        loading5 = true;
        if (isListEmpty()) {
            pageLoader.showLoading();
            footerCell.setVisibility(View.GONE);
        } else {
            footerCell.setVisibility(View.VISIBLE);
            footerCell.startLoading();
        }
    }

    /**
     * Applies a page that handleResponse has already merged. An error code shows the empty state.
     * An empty page shows the no-users tip when nothing is listed, or a retry prompt in the footer
     * otherwise. Any other page replaces the rows, and then the footer is checked against total.
     */
    private void onUsersLoaded(UserFollowingOrFanListModel model) {

        if (model == null || model.dm_error != 0) {
            showEmptyState();
            loading5 = false;
            return;
        }
        this.total = model.total;
        if (CollectionUtils.isEmpty(model.users)) {
            if (isListEmpty()) {
                pageLoader.hideLoading();
                failureContainer.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                noUsersTip.setText(getFailureTip());
            } else {
                footerCell.setTitle(AppContexts
                        .getString4(R.string.userhome_click_to_getmore));
            }
            updateFooter(this.total);
            loading5 = false;
            return;
        }

        if (!footerAdded) {
            footerAdded = true;
            listView.addFooterView(footerCell);
        }
        footerCell.setVisibility(View.VISIBLE);

        // model.users 已合并旧列表与新数据，整体替换
        users.clear();
        users.addAll(model.users);
        loading5 = false;
        adapter.notifyDataSetChanged();
        updateFooter(this.total);
    }

    private void showEmptyState() {
        if (isListEmpty()) {
            pageLoader.showEmpty(R.drawable.empty_no_data, getFailureTip());
        } else {
            footerCell.setTitle(AppContexts
                    .getString4(R.string.userhome_click_to_getmore));
        }
    }

    /**
     * Drops the footer and ends paging once the held rows reach total. For example, with total 25,
     * pages of 10, 10 and 5 bring users.size() to 25, so the footer goes and hasMore becomes
     * false; a total of 0 with no rows also ends paging.
     */
    private void updateFooter(int total) {
        if (users.size() >= total) {
            footerCell.setVisibility(View.GONE);
            listView.removeFooterView(footerCell);
            hasMore = false;
        }
    }

    private boolean isListEmpty() {
        return CollectionUtils.isEmpty(users);
    }

    /**
     * The tip text follows the list type; any other type gets the generic loading-failure text.
     */
    private String getFailureTip() {
        if ("type_follows".equals(type)) {
            return AppContexts
                    .getString4(R.string.userhome_no_followings);
        } else if ("type_fans".equals(type)) {
            return AppContexts.getString4(R.string.userhome_no_fans);
        } else {
            return AppContexts.getString4(R.string.global_loading_failure);
        }
    }

    /**
     * The next page starts at users.size(), so after 20 rows it asks for offset 20 with count 10;
     * while a request is running it returns without doing anything.
     */
    private synchronized void loadMore() {
        if (loading5)
            return;
        hasData();
        if ("type_follows".equals(type)) {
            UserInfoCtrl.getFollowings(userId, users.size(), 10, responseListener).subscribe(new DefaultSubscriber("follow refresh error"));
        } else if ("type_fans".equals(type)) {
            UserInfoCtrl.getFans(userId, users.size(), 10, responseListener).subscribe(new DefaultSubscriber("fans refresh error"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the footer row reacts here; user rows have no click action in this method.
        if (view == footerCell && hasMore) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView ab, int state) {
        switch (state) {
            case SCROLL_STATE_IDLE:
                // getCount includes the footer while it is attached. For example, 41 entries with
                // the last visible position at 15 leave 26, which is under 30, so the next page is
                // fetched once scrolling stops.
                if ((ab.getCount() - ab.getLastVisiblePosition()) < 30) {
                    if (hasMore) {
                        loadMore();
                    }
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView listView, int firstVisibleItem,
                         int visibleItemCount, int totalCount) {
    }

}
