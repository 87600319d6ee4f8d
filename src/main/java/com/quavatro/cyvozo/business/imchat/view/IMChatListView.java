/*
 * The presenter and the cached contacts from IMChatStatisticsManager feed the adapter here. init
 * builds the views, adapter and presenter once, then fills the list from the cache. onResume reads
 * the cache again. A pull or onRefresh asks the presenter to reload from the server. The presenter
 * answers through setData, addContact and removeAt, which return early while the adapter is null,
 * that is before init. onDestroy unregisters the presenter.
 */
package com.quavatro.cyvozo.business.imchat.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.mainthread.DensityUtils;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.refresh.InkePullToRefresh;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.imchat.IMChatContract;
import com.quavatro.cyvozo.business.imchat.adapter.IMChatListAdapter;
import com.quavatro.cyvozo.business.imchat.adapter.IMGreetListAdapter;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContactEntity;
import com.quavatro.cyvozo.business.imchat.follow.IMChatListPresenter;
import com.quavatro.cyvozo.business.imchat.manager.ChatRemindManager;
import com.quavatro.cyvozo.business.imchat.manager.IMChatStatisticsManager;
import com.quavatro.cyvozo.business.imchat.ui.PullRefreshHandler;
import com.quavatro.cyvozo.business.imchat.ui.dialogs.IMChatListConfirmDialog;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.tabsdk.BaseTabView;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/**
 * 私信会话列表: the normal conversations (contact type 0) with their unread counts, newest first
 * as IMChatStatisticsManager gives them. A tap opens the chat, a long press offers marking it read
 * or deleting it. Used as the home tab (IMChatFragment), as a page (IMChatContactsActivity) and in
 * the live room (RoomIMChatListView).
 */
public class IMChatListView extends BaseTabView implements IMGreetListAdapter.OnItemClickListener, IMChatContract.ContactListView {

    /**
     * Built in init and null before it, so callers check it first.
     */
    protected IMChatListPresenter presenter;
    protected IMChatListAdapter adapter;
    /**
     * Set to the tapped row's position when a chat is opened; it stays -1 until then.
     */
    protected int clickedPosition = -1;

    /**
     * A tab hides the back button; a standalone page shows it.
     */
    private final boolean asTab;
    /**
     * Added into the bottom space at the height from its own layout params, or 0 high when it has
     * none.
     */
    private final View bottomTabEmptyView;
    private View emptyView;
    private InkePullToRefresh pullRefresh;
    private boolean viewsReady;

    public IMChatListView(Context context) {
        this(context, false, null);
    }

    public IMChatListView(Context context, boolean asTab, View bottomTabEmptyView) {
        super(context);
        this.asTab = asTab;
        this.bottomTabEmptyView = bottomTabEmptyView;
    }

    @Override
    public void init() {
        // A second init call returns here, so the views, adapter and presenter are not rebuilt and
        // the presenter is not registered twice.
        if (viewsReady) {
            return;
        }
        viewsReady = true;
        setContentView(R.layout.view_im_chatlist);
        GlobalTitleBar titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);
        titleBar.setTitle(AppContexts.getString(R.string.imchat_title));
        findViewById(R.id.back).setVisibility(asTab ? GONE : VISIBLE);
        emptyView = findViewById(R.id.list_empty_view);
        emptyView.setVisibility(GONE);
        if (bottomTabEmptyView != null) {
            ((LinearLayout) findViewById(R.id.imchat_bottom_space)).addView(bottomTabEmptyView,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomTabEmptyView.getLayoutParams() != null
                            ? bottomTabEmptyView.getLayoutParams().height : 0));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // With no item animator, the full and single-row redraws below apply without animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new SafeLinearLayoutManager(getContext()));
        adapter = new IMChatListAdapter(getContext(), this);
        // An empty list gives the adapter non-null items before any data arrives.
        adapter.setItems(new ArrayList<IChatContact>());
        recyclerView.setAdapter(adapter);

        pullRefresh = (InkePullToRefresh) findViewById(R.id.pull_refresh);
        pullRefresh.setPtrHandler(new PullRefreshHandler(pullRefresh, new PullRefreshHandler.ItemHeightProvider() {
            @Override
            public int getItemHeight() {
                return DensityUtils.dp2px(AppContexts.getAppContext(), 72.0F);
            }
        }) {
            @Override
            public void onRefresh(PtrFrameLayout frame) {
                // The spinner closes right after reload is asked for, without waiting for the
                // server; the new rows arrive later through setData.
                presenter.reload();
                frame.refreshComplete();
            }
        });

        presenter = new IMChatListPresenter(this);
        // Shows the cached conversations at once, before any reload from the server.
        setData(IMChatStatisticsManager.getInstance().getGeneralContacts());
    }

    /**
     * Syncs the conversations with the server; the list is redrawn when they arrive.
     */
    @Override
    public void onRefresh() {
        if (presenter != null) {
            presenter.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading the cache again on return shows unread counts or deletions made while another
        // screen was in front.
        setData(IMChatStatisticsManager.getInstance().getGeneralContacts());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is null when init never ran, so there is nothing to unregister.
        if (presenter != null) {
            presenter.unregister();
        }
    }

    @Override
    public void setData(List<IChatContact> contactModels) {
        // Data that arrives before init is dropped; the next init or onResume reads the cache
        // again.
        if (adapter == null) {
            return;
        }
        if (CollectionUtils.isEmpty(contactModels)) {
            adapter.clearItems();
            emptyView.setVisibility(VISIBLE);
        } else {
            emptyView.setVisibility(GONE);
            // A copy keeps later changes to the caller's list from changing the adapter's rows
            // under it.
            adapter.setItems(new ArrayList<>(contactModels));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The conversation was deleted: its row goes.
     */
    @Override
    public void addContact(IChatContact contact) {
        if (adapter == null || adapter.getItems() == null) {
            return;
        }
        // The row is found by the contact's equals, and a contact that isn't shown leaves the list
        // as it is.
        int index = adapter.getItems().indexOf(contact);
        if (index >= 0) {
            adapter.removeItem(index);
            adapter.notifyDataSetChanged();
        }
        // The empty view follows the row count even when nothing was removed.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? VISIBLE : GONE);
    }

    /**
     * The row's unread marks were cleared: it is drawn again.
     */
    @Override
    public void removeAt(int position) {
        // A negative position redraws every row instead of one.
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, IChatContact model, int position, int type) {
        onAvatarClick(view, model, position, type);
    }

    /**
     * Opens the chat with the contact.
     */
    public void onAvatarClick(View view, IChatContact model, int position, int type) {
        // Taps within 500 ms of the last one on this view are ignored.
        if (ClickFilter.isFastClick(500L, view)) return;
        if (model == null) return;
        UserModel userModel = IMChatContactEntity.getContact_user_bean(model);
        if (userModel == null) return;
        // A user bean with id 0 takes the conversation's peer id, so the chat opens with the right
        // user; this changes the bean itself.
        if (userModel.id == 0) {
            userModel.id = model.getPeer_id();
        }
        clickedPosition = position;
        if (model.getUnread_count() != 0) {
            // Opening a conversation that had unread messages clears the remind version.
            ChatRemindManager.getInstance().clearRemindVersion();
        }
        DMGT.openChatRoom(getContext(), userModel, 1, false, "", "", "mess_list", false);
    }

    /**
     * Mark read (when unread) or delete the conversation.
     */
    @Override
    public void onItemLongClick(View view, final IChatContact model, final int position, int type) {
        // Only an overriding class can reach this return, since isGuideSuppressed is false here.
        if (isGuideSuppressed() && model != null && model.getId() == null) {
            return; // the room host's row has no conversation to act on
        }
        IMChatListConfirmDialog.ConfirmItem delItem = new IMChatListConfirmDialog.ConfirmItem();
        delItem.label = AppContexts.getString(R.string.imchat_delete);
        delItem.listener = new IMChatListConfirmDialog.ItemClickListener() {
            @Override
            public void onItemClick(Dialog dialog, Object item) {
                presenter.deleteContact(model);
                dialog.dismiss();
            }
        };
        IMChatListConfirmDialog confirmDialog;
        // The dialog offers "mark read" before "delete" only when the row has unread messages;
        // otherwise it offers "delete" alone.
        if (model.getUnread_count() > 0) {
            IMChatListConfirmDialog.ConfirmItem readItem = new IMChatListConfirmDialog.ConfirmItem();
            readItem.label = AppContexts.getString(R.string.imchat_mark_read);
            readItem.listener = new IMChatListConfirmDialog.ItemClickListener() {
                @Override
                public void onItemClick(Dialog dialog, Object item) {
                    ChatRemindManager.getInstance().clearRemindVersion();
                    // The position goes along so the presenter can redraw just that row through
                    // removeAt.
                    presenter.clearUnread(model, position);
                    dialog.dismiss();
                }
            };
            confirmDialog = new IMChatListConfirmDialog(getContext(), readItem, delItem);
        } else {
            confirmDialog = new IMChatListConfirmDialog(getContext(), delItem);
        }
        confirmDialog.show();
    }

    /**
     * True where the list is shown inside another screen (the live room), which keeps its own
     * hints.
     */
    protected boolean isGuideSuppressed() {
        // Overriding classes return true to drop the long press menu on rows without a
        // conversation id.
        return false;
    }
}
