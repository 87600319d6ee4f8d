/*
 * Shows a paged list of the target user's mutual users and lets the viewer pick some of them to
 * invite. The target id comes from the view parameter, and pages of 10 are requested from
 * UserInfoCtrl.getMutual through one shared callback that appends rows to users. The next page is
 * requested when the list settles at its last row or when the footer is tapped, but only while
 * hasMore is set and no load is running. Selection changes arrive as message 3037, and the
 * listener recounts the selected rows to relabel the button. A button click goes through the
 * visitor aspect into handleClick, which sends the selected ids and closes the activity.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.adapter.ReflectiveListAdapter;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.utils.CollectionUtils;
import com.quavatro.cyvozo.business.room.message.RoomSocketSender;
import com.quavatro.cyvozo.business.user.account.model.UserInfoCtrl;
import com.quavatro.cyvozo.business.user.account.ui.view.cell.SecretLiveUserListCell;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanListModel;
import com.quavatro.cyvozo.business.user.entity.UserFollowingOrFanModel;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.base.cell.GetMoreCell;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.BeanResponse;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SecretLiveUserListView extends CyvoZoBaseView implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Built once in the static block and reused by every onClick call to create that click's
     * JoinPoint.
     */
    private static JoinPoint.StaticPart onClickStaticPart;
    protected Button completeButton;
    protected ReflectiveListAdapter<UserFollowingOrFanModel> adapter;
    protected ArrayList<UserFollowingOrFanModel> users = null;
    private GetMoreCell getMoreCell;
    private ListView listView;
    private int targetUserId;
    /**
     * Cleared by removeFooterWhenAllLoaded once every row is loaded; it stops both scroll-driven
     * and footer-tap paging.
     */
    private boolean hasMore = true;
    /**
     * Counted up in handleClick and reset to 0 only after an invite is sent, so it stays 0 when
     * nothing is selected.
     */
    private int chosenCount = 0;

    static {
        initJoinPoints();
    }

    // Join point describing onClick, handed to the visitor aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("SecretLiveUserListView.java", SecretLiveUserListView.class);
        // The signature describes the public onClick(View v) returning void; the trailing number
        // is passed on unchanged.
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.room.ui.view.SecretLiveUserListView",
                "android.view.View", "v", "", "void"), 146);
    }

    public SecretLiveUserListView(Context context) {
        super(context);
    }

    /**
     * Recounts every row on each message instead of tracking deltas, so the label always matches
     * the list: with 0 selected it reads cancel, and with 2 selected it reads the complete text
     * followed by "(2)". It reads users and completeButton, so it must not fire before init has
     * set them.
     */
    private MessageListener selectionListener = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            int chosenSize = 0;
            for (UserFollowingOrFanModel model : users) {
                if (model.isSelected) {
                    chosenSize++;
                }
            }
            if (chosenSize == 0) {
                completeButton.setText(ResourceUtils.getString(R.string.global_cancel));
            } else {
                completeButton.setText(ResourceUtils.getString(R.string.userhome_complete) + "(" + chosenSize + ")");
            }
        }
    };

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.secret_live_users);
        // The view parameter's data must be an integer string, otherwise parseInt throws
        // NumberFormatException.
        targetUserId = Integer.parseInt(getViewParam().data.toString());

        createPageLoader((ViewGroup) this.findViewById(R.id.container));
        listView = (ListView) this.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        getMoreCell = new GetMoreCell(getContext());
        // The footer is added before setAdapter, which older platform versions require, and it
        // stays hidden until rows exist.
        listView.addFooterView(getMoreCell);
        getMoreCell.setVisibility(GONE);

        adapter = new ReflectiveListAdapter(SecretLiveUserListCell.class);
        listView.setAdapter(adapter);


        users = new ArrayList<>();
        adapter.setItems(users);
        hasMore = true;

        completeButton = (Button) this.findViewById(R.id.btn_complete);
        completeButton.setOnClickListener(this);
        // Registered last because the listener uses users and completeButton, which are set just
        // above.
        registerMessageListener();
    }

    private void registerMessageListener() {
        MessageDispatcher.getInstance().register(3037, selectionListener);
    }

    private void unregisterMessageListener() {
        MessageDispatcher.getInstance().unregister(3037, selectionListener);
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in init so the dispatcher stops calling into a detached
        // view.
        unregisterMessageListener();
    }

    /**
     * The host shows the page (OnePageSwipebackActivity.showView): its first users are loaded then.
     */
    @Override
    public void onViewShow() {
        refresh();
        super.onViewShow();
    }

    @Override
    public void refresh() {
        super.refresh();
        showLoading();
        // Requests the first page: offset 0, page size 10.
        UserInfoCtrl.getMutual(targetUserId, 0, 10, recommendCallback).subscribe();
    }

    /**
     * Builds "[id,id]" from the selected rows and sends it only when at least one is selected. It
     * always finishes the activity, so the context must be an CyvoZoBaseActivity.
     */
    static final void handleClick(SecretLiveUserListView self, View v, JoinPoint point) {
        switch (v.getId()) {
            case R.id.btn_complete:

                StringBuffer idBuffer = new StringBuffer();
                idBuffer.append("[");
                // With no rows the text stays "[]" and chosenCount stays 0, so nothing is sent.
                if (self.users == null || self.users.size() == 0) {

                } else {
                    // Every selected row adds its id, and every row except the last also adds a
                    // comma. For ids 5, 7, 9 with the first two selected, this builds "[5,7," and
                    // the check below trims it to "[5,7]".
                    for (int i = 0; i < self.users.size(); i++) {
                        if (self.users.get(i).isSelected == true) {
                            self.chosenCount++;
                            if (i == self.users.size() - 1) {
                                idBuffer.append(self.users.get(i).user.id);
                            } else {
                                idBuffer.append(self.users.get(i).user.id).append(",");
                            }

                        }
                    }
                    if (idBuffer.toString().endsWith(",")) {  //处理最后跟着的逗号
                        idBuffer.deleteCharAt(idBuffer.length() - 1);
                    }
                }
                idBuffer.append("]");

                if (self.chosenCount != 0) {
                    RoomSocketSender.inviteUsers(idBuffer.toString());
                    self.chosenCount = 0;
                }
                ((CyvoZoBaseActivity) self.getContext()).finish();
                break;
        }
    }

    private void showLoading() {
        // Set before the request so loadNextPage cannot start a second load; the callback clears
        // it.
        loading = true;
        // An empty list shows the full-page loader; otherwise the footer shows a spinner under the
        // existing rows.
        if (isListEmpty()) {
            pageLoader.showLoading();
            getMoreCell.setVisibility(GONE);
        } else {
            getMoreCell.setVisibility(VISIBLE);
            getMoreCell.showLoading();
        }
    }

    private void removeFooterWhenAllLoaded(int total) {
        // For example, with a total of 23, pages of 10, 10 and 3 bring the size to 23, which
        // removes the footer and ends paging.
        if (users.size() >= total) {
            getMoreCell.setVisibility(GONE);
            listView.removeFooterView(getMoreCell);
            hasMore = false;
        }
    }

    private boolean loading = false;
    /**
     * -1 marks that nothing has been received yet; the first response with a model sets the total,
     * and later responses never change it.
     */
    private int totalCount = -1;

    private void loadNextPage() {
        if (!loading) {
            showLoading();
            // The offset is the number of rows already loaded, so with 20 rows this requests
            // getMutual(id, 20, 10).
            UserInfoCtrl.getMutual(targetUserId, users.size(), 10, recommendCallback).subscribe();
        }
    }

    private boolean isListEmpty() {
        return CollectionUtils.isEmpty(users);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer is a ListView footer, so a tap on it arrives here as an item click.
        if (view == getMoreCell && hasMore) {
            loadNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads more only once scrolling stops with the last adapter position, footer included, in
        // view.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            if (hasMore) {
                loadNextPage();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    /**
     * Used for the first page and for every later page, so its handlers branch on whether rows
     * already exist.
     */
    private HttpCallback<BeanResponse<UserFollowingOrFanListModel>> recommendCallback = new HttpCallback() {
        @Override
        public void onSuccess(BaseHttpResponse response) {
            handleResponse((BeanResponse<UserFollowingOrFanListModel>) response);
        }

        @Override
        public void onFail(int errCode, String err) {
            // Clearing loading allows a retry. An empty list shows the failure page, while a
            // non-empty list keeps its rows and turns the footer into a tap-to-load-more prompt.
            loading = false;
            if (isListEmpty()) {
                pageLoader.showFailure();
                getMoreCell.setVisibility(GONE);
            } else {
                getMoreCell.setVisibility(VISIBLE);
                getMoreCell.hideLoading();
                getMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
            }
        }

        public void handleResponse(BeanResponse<UserFollowingOrFanListModel> rsp) {
            // The loading UI is reset before the data is inspected, so every path leaves both the
            // loader and the footer out of the spinning state.
            loading = false;
            if (isListEmpty()) {
                pageLoader.hide();
                getMoreCell.setVisibility(GONE);
            } else {
                getMoreCell.hideLoading();
                getMoreCell.setTitle(ResourceUtils.getString(R.string.global_more));
            }
            if (rsp != null && rsp.getData() != null) {
                UserFollowingOrFanListModel model = rsp.getData();
                if (model == null) {
                    if (isListEmpty()) {
                        pageLoader.showEmpty(R.drawable.default_person_empty, ResourceUtils.getString(R.string.userhome_rec_noresult));
                    } else {
                        getMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                    }
                } else {
                    if (-1 == totalCount) {
                        totalCount = model.total;
                    }
                    // An empty page still runs the all-loaded check, so an empty page reached once
                    // the total is met removes the footer.
                    if (CollectionUtils.isEmpty(model.users)) {
                        if (isListEmpty()) {
                            pageLoader.hide();
                            pageLoader.showEmpty(R.drawable.default_person_empty, ResourceUtils.getString(R.string.userhome_rec_noresult));
                        } else {
                            getMoreCell.setTitle(ResourceUtils.getString(R.string.userhome_click_to_getmore));
                        }
                        removeFooterWhenAllLoaded(totalCount);
                    } else {
                        getMoreCell.setVisibility(VISIBLE);
                        // Appends to the existing rows rather than replacing them, then recomputes
                        // hasMore against the recorded total.
                        users.addAll(model.users);
                        adapter.notifyDataSetChanged();
                        removeFooterWhenAllLoaded(totalCount);
                    }
                }
            }
        }
    };


    @Override
    public void onClick(View v) {
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        // The join point carries this view as both this and target and v as the argument. The
        // closure holds this, v and the point so that RoomVisitorAspect decides when handleClick
        // runs, and the flag value is passed on unchanged.
        RoomVisitorAspect.getInstance().aroundOnClick(new SecretLiveUserListViewClickClosure(new Object[]{this, v, point}).linkClosureAndJoinPoint(69648));
    }

}
