/*
 * Feeds a RecyclerView from a flat list of Wrapper items, each holding either a chat message or a
 * Date used as a header row. View types, holder creation and binding are left to MessageHolders.
 * addMessage appends new messages, addMessages prepends older pages and setMessages replaces
 * everything. Headers go wherever dateComparator finds two neighbouring timestamps out of
 * interval, and the delete methods call removeEmptyDateHeaders to drop or re-date headers
 * afterwards. Selection uses each Wrapper's selected flag, selectionCount and the static
 * selectionMode, driven by the listeners from createClickListener and createLongClickListener.
 * MessagesListView calls attachLayoutManager and setStyle before the adapter is used.
 */
package com.quavatro.cyvozo.business.imchat.ui.messages;

import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.cyvozo.gift.giftwall.delegate.model.GiftModel;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.imchat.ui.commons.ImageLoader;
import com.quavatro.cyvozo.business.imchat.ui.commons.ViewHolder;
import com.quavatro.cyvozo.business.imchat.ui.commons.model.ChatMessageUi;
import com.quavatro.cyvozo.business.imchat.ui.utils.DateFormatter;
import com.quavatro.cyvozo.business.imchat.ui.utils.DateGapCondition;
import com.quavatro.cyvozo.business.imchat.ui.utils.MessageDateFormatter;
import com.quavatro.cyvozo.business.imchat.ui.utils.TimeGapChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MessagesListAdapter<MESSAGE extends ChatMessageUi> extends RecyclerView.Adapter implements RecyclerScrollMoreListener.OnLoadMoreListener {
    /**
     * Shared by every adapter instance. A long click sets it when selectionListener is present,
     * and decrementSelection clears it once the count drops to zero. While it is true, row clicks
     * toggle selection instead of dispatching.
     */
    protected static boolean selectionMode;

    private MessagesStyle style;
    private ImageLoader imageLoader;
    private LoadMoreListener loadMoreListener;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Adapter positions index straight into this list. Data is either a ChatMessageUi or a Date
     * header; nothing else is added.
     */
    private final List<Wrapper> items;
    /**
     * Compared with each message user's id, both for view types and for the seq id lookups.
     */
    private String senderId;
    private MessageHolders holders;
    private DateFormatter.Formatter2 dateFormatter = new MessageDateFormatter();

    /**
     * Keyed by view id and handed to every bind, so MessageHolders can attach per-view click
     * listeners.
     */
    private SparseArray<MessagesListAdapter.OnMessageViewClickListener> viewClickListeners = new SparseArray<>();
    private OnMessageClickListener<MESSAGE> messageClickListener;
    private OnMessageViewClickListener<MESSAGE> messageViewClickListener;

    private OnMessageLongClickListener<MESSAGE> messageLongClickListener;
    private OnMessageViewLongClickListener<MESSAGE> messageViewLongClickListener;

    /**
     * Decides whether two timestamps are close enough to share one header.
     */
    private DateGapCondition dateComparator = new TimeGapChecker();

    /**
     * Number of rows marked selected, reported to selectionListener after each change. setMessages
     * and the delete methods leave it unchanged.
     */
    private int selectionCount;
    /**
     * Package-private so the click listener can read it. When it is non-null, long clicks start
     * selection instead of reaching the long-click listeners.
     */
    OnSelectionChangedListener selectionListener;

    /*
     * CONSTRUCTORS
     * */

    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
        this.imageLoader = imageLoader;
        this.items = new ArrayList<>();
    }

    public ViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
        // style is null until setStyle runs.
        return holders.createViewHolder(parent, viewType, style);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ViewHolder) holder, position);
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        // New click and long-click listeners are built on every bind and tied to this position's
        // wrapper, so a recycled holder always acts on the item it currently shows.
        Wrapper wrapper = items.get(position);
        holders.bindViewHolder(holder, wrapper.data, wrapper.selected, imageLoader,
                createClickListener(wrapper),
                createLongClickListener(wrapper),
                dateFormatter,
                viewClickListeners);
    }

    @Override
    public int getItemViewType(int position) {
        // Date header data is passed here as well, not only messages.
        return holders.getItemViewType(items.get(position).data, senderId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
        // Page requests from the RecyclerScrollMoreListener added by MessagesListView are ignored
        // until a LoadMoreListener is set.
        if (loadMoreListener != null) loadMoreListener.onLoadMore(page, totalItemsCount);
    }

    /*
     * PUBLIC METHODS
     * */

    public void scrollToBottom() {
        if (layoutManager != null)
            layoutManager.scrollToPosition(items.size() - 1);
    }

    /**
     * Appends one message at the bottom, with a header first when needed. max chooses whether to
     * scroll to the message.
     */
    public void addMessage(MESSAGE message, boolean max) {
        if (message == null) {
            return;
        }

        // Skips a message that isEquals one of the last 10 items; headers count toward those 10.
        if (containsInLast(10, message)) {
            return;
        }

        // isSameDateAsPosition is false for an empty list or a header at the end, so both cases
        // get a header. Example: 5 items ending in a message outside the interval put the header
        // and the message at positions 5 and 6.
        boolean addDate = !isSameDateAsPosition(items.size() - 1, message.getMsgUiCreatedAt());

        Wrapper<Date> dateWrapper = new Wrapper<>(message.getMsgUiCreatedAt());

        if (addDate) {
            items.add(dateWrapper);
        }

        final Wrapper<MESSAGE> element = new Wrapper<>(message);
        items.add(element);
        // Example: the size is 7 after adding both, so the inserted range is (5, 2). Without a
        // header it would be (size - 1, 1).
        notifyItemRangeInserted(items.size() - (addDate ? 2 : 1), addDate ? 2 : 1);
        if (layoutManager != null && max)
            layoutManager.scrollToPosition(items.size() - 1);
    }

    /**
     * Prepends an older page. The page must be oldest first once reverse is applied, and reverse
     * mutates the caller's list.
     */
    public void addMessages(final List<MESSAGE> messages, boolean reverse) {
        if (messages == null
                || messages.size() == 0) {
            return;
        }

        if (reverse) {
            Collections.reverse(messages);
        }

        // Before prepending, adjusts the header that will sit between bottom, the page's newest
        // message, and the current top item.
        if (!items.isEmpty()) {
            int index = 0;
            Object o = items.get(index).data;
            MESSAGE bottom = messages.get(messages.size() - 1);

            if (o instanceof Date) {
                Date date = (Date) o;
                Date msgDate = bottom.getMsgUiCreatedAt();
                // bottom is within the interval of the top header, so that header is dropped and
                // the page joins the first existing group without a break.
                if (dateComparator.isWithinInterval(msgDate, date)) {
                    items.remove(index);
                    notifyItemRemoved(index);
                }
            } else if (o instanceof ChatMessageUi) {

                ChatMessageUi topMessage = (ChatMessageUi) o;
                // Out of interval: a header dated with bottom's time goes to index 0, and after
                // the prepend it sits between the page and the old top message.
                if (!dateComparator.isWithinInterval(bottom.getMsgUiCreatedAt(), topMessage.getMsgUiCreatedAt())) {
                    Wrapper<Date> dateWrapper = new Wrapper<>(bottom.getMsgUiCreatedAt());
                    items.add(index, dateWrapper);
                }
            }

        }

        // wrapMessages keeps the page's order and puts headers only between messages, never one on
        // top.
        final List<Wrapper> newDatas = wrapMessages(messages);
        // Measured after the header changes above, so the final insert covers only what the merge
        // and the top header add.
        int size1 = items.size();

        // The lock on items covers only this merge; no other method here takes it.
        synchronized (items) {
            mergeItems(items, newDatas);
        }

        // The page's first item is a message, so a header dated with that message opens the list.
        if (items.size() > 0 && !(items.get(0).data instanceof Date) && items.get(0).data instanceof ChatMessageUi) {
            ChatMessageUi msg = (ChatMessageUi) items.get(0).data;
            items.add(0, new Wrapper(msg.getMsgUiCreatedAt()));
        }

        int size2 = items.size();

        if (size2 > size1) {
            // Everything new lies at the front. Example: size1 20, plus a 5-message page with one
            // gap header and the top header, gives size2 27 and an insert of 7 at 0.
            notifyItemRangeInserted(0, size2 - size1);
        }
    }

    /**
     * Prepends the wrapped page. Message ids are read with Long.parseLong, so a non-numeric id
     * throws NumberFormatException here.
     */
    private void mergeItems(List<Wrapper> items, List<Wrapper> newDatas) {
        long max1 = 0;
        for (int i = newDatas.size() - 1; i >= 0; i--) {//找出新数据里最新的那条聊天消息

            Object msgObj = newDatas.get(i).data;
            if (msgObj instanceof ChatMessageUi) {
                max1 = Long.parseLong(((ChatMessageUi) (msgObj)).getMsgUiId());
                break;
            }
        }

        int insertIndex = 0;//已有消息列表里不晚于该消息的最后一条消息的位置
        for (int i = 0; i < this.items.size(); i++) {

            Object msgObj = this.items.get(i).data;
            if (msgObj instanceof ChatMessageUi) {
                long max2 = Long.parseLong(((ChatMessageUi) (msgObj)).getMsgUiId());
                if (max2 > max1) {

                    break;
                }
                insertIndex = i;
            }

        }

        int lastInsertIndex = 0;
        int size1 = this.items.size();
        int size2 = newDatas.size();

        if (insertIndex == 0) {
            this.items.addAll(0, newDatas);
        } else {

            // The caller leaves out messages already shown, so nothing shown is replaced and the
            // whole batch goes in front.
            this.items.addAll(0, newDatas);
        }
    }

    /**
     * Replaces the whole list and scrolls to its last item. isDesc reverses the caller's list in
     * place. layoutManager must already be attached, or the scroll throws NullPointerException.
     */
    public void setMessages(List<MESSAGE> savedHeroHistoryMessages, boolean isDesc) {
        if (savedHeroHistoryMessages == null) {
            return;
        }
        if (isDesc) {
            Collections.reverse(savedHeroHistoryMessages);
        }

        int i1 = items.size();
        items.clear();
        appendMessages(savedHeroHistoryMessages);
        int i2 = items.size();

        // A full change notification, since the old and new lists are not compared.
        notifyDataSetChanged();
        layoutManager.scrollToPosition(items.size() - 1);
    }

    /**
     * Replaces the message from senderId that has this seq id. The new Wrapper starts unselected,
     * and the header above it is left as it is.
     */
    public void updateMessage(long seqId, @Nullable MESSAGE message) {
        if (message == null) return;
        int position = findPositionBySeqId(seqId);
        if (position >= 0) {
            final Wrapper<MESSAGE> element = new Wrapper(message);
            this.items.set(position, element);
            notifyItemChanged(position);
        }
    }

    public void deleteMessage(MESSAGE message) {
        // A positive local id wins; otherwise the server id is used. A message with neither stays
        // in the list.
        if (message.getLocalIdId() > 0) {

            deleteMessageByLocalId(message.getLocalIdId());
        } else {
            if (!StringUtils.isEmpty(message.getMsgUiId())) {
                deleteMessageById(message.getMsgUiId());
            }
        }


    }

    public void deleteMessageById(String id) {
        int position = findPositionById(id);
        if (position >= 0) {
            this.items.remove(position);
            notifyItemRemoved(position);
            // The removed message may have been the only one under its header.
            removeEmptyDateHeaders();
        }
    }

    public void deleteMessageByLocalId(long localId) {
        int position = findPositionByLocalId(localId);
        if (position >= 0) {
            this.items.remove(position);
            notifyItemRemoved(position);
            removeEmptyDateHeaders();
        }
    }

    /**
     * Unlike findPositionBySeqId, this matches the first message with the seq id, whichever user
     * sent it.
     */
    public void deleteMessageBySeqId(long seqId) {
        int findPosition = -1;

        for (int i = 0; i < items.size(); i++) {
            Wrapper wrapper = items.get(i);

            if (wrapper.data instanceof ChatMessageUi) {
                MESSAGE msg = (MESSAGE) wrapper.data;
                if (msg.getMsgUiSeqId() == seqId) {
                    findPosition = i;
                    break;
                }
            }
        }

        int position = findPosition;
        if (position >= 0) {
            this.items.remove(position);
            notifyItemRemoved(position);
            removeEmptyDateHeaders();
        }
    }

    /**
     * The messages shown, in list order, without the date headers.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<MESSAGE> getMessageList() {
        ArrayList<MESSAGE> messages = new ArrayList<>();
        for (Wrapper wrapper : items) {
            if (wrapper.data instanceof ChatMessageUi) {
                messages.add((MESSAGE) wrapper.data);
            }
        }
        return messages;
    }

    /**
     * Selection lives in the wrappers, so the result follows list order, not the order in which
     * rows were picked.
     */
    public ArrayList<MESSAGE> getSelectedMessages() {
        ArrayList<MESSAGE> selectedMessages = new ArrayList<>();
        for (Wrapper wrapper : items) {
            if (wrapper.data instanceof ChatMessageUi && wrapper.selected) {
                selectedMessages.add((MESSAGE) wrapper.data);
            }
        }
        return selectedMessages;
    }


    public void setOnMessageClickListener(OnMessageClickListener<MESSAGE> onMessageClickListener) {
        this.messageClickListener = onMessageClickListener;
    }

    public void setOnMessageViewClickListener(OnMessageViewClickListener<MESSAGE> viewClickListener) {
        this.messageViewClickListener = viewClickListener;
    }

    public void setViewClickListener(int viewId, OnMessageViewClickListener<MESSAGE> listener) {
        // SparseArray.append replaces an existing entry for the same view id.
        this.viewClickListeners.append(viewId, listener);
    }

    public void setOnMessageLongClickListener(OnMessageLongClickListener<MESSAGE> onMessageLongClickListener) {
        this.messageLongClickListener = onMessageLongClickListener;
    }

    public void setOnMessageViewLongClickListener(OnMessageViewLongClickListener<MESSAGE> viewLongClickListener) {
        this.messageViewLongClickListener = viewLongClickListener;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /*
     * INNER METHODS
     * */

    //Should call every time when data set changes
    //Removes date headers which are on wrong positions
    private void removeEmptyDateHeaders() {
        // indices collects headers to remove; indicesToUpdate collects headers whose date was
        // rewritten.
        List<Integer> indices = new ArrayList<>();
        List<Integer> indicesToUpdate = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            Wrapper wrapper = items.get(i);
            if (wrapper.data instanceof Date) {
                //A date header at the end or followed by another date header has no messages
                if (i == items.size() - 1) {
                    indices.add(i);
                } else if (items.get(i + 1).data instanceof Date) {
                    indices.add(i);
                } else if (items.get(i + 1).data instanceof ChatMessageUi) {
                    // A header followed by a message takes that message's time if it differs.
                    // Example: deleting msg A from [Date A, msg A, msg B] leaves Date A over msg
                    // B, so it becomes Date B.
                    if (!items.get(i).data.equals(((ChatMessageUi) items.get(i + 1).data).getMsgUiCreatedAt())) {
                        wrapper.data = ((ChatMessageUi) items.get(i + 1).data).getMsgUiCreatedAt();
                        indicesToUpdate.add(i);
                    }
                }
            }
        }

        // Rewritten headers are notified before any removal, while their collected positions still
        // match.
        for (Integer i : indicesToUpdate) {
            notifyItemChanged(i);
        }

        for (Integer i : indices) {
            items.remove((int) i);

            notifyItemRemoved(i);
        }

    }

    /**
     * Builds wrappers in the page's order. offset always equals result.size(), so each add
     * appends. Example: [m1, m2, m3] with m2 and m3 out of interval gives [m1, m2, Date(m3), m3].
     */
    private List<Wrapper> wrapMessages(List<MESSAGE> messages) {
        List<Wrapper> result = new ArrayList<>();
        int offset = 0;
        for (int i = 0; i < messages.size(); i++) {


            MESSAGE current = messages.get(i);
            result.add(offset, new Wrapper(current));
            offset++;
            if (messages.size() > i + 1) {

                MESSAGE previous = messages.get(i + 1);
                if (!dateComparator.isWithinInterval(current.getMsgUiCreatedAt(), previous.getMsgUiCreatedAt())) {

                    result.add(offset, new Wrapper(previous.getMsgUiCreatedAt()));
                    offset++;
                }
            }
        }

        return result;
    }

    private void appendMessages(List<MESSAGE> messages) {
        // setMessages calls this right after items.clear(), so the list gets a header dated with
        // the first message before the messages follow.
        if (items.size() == 0 || !(items.get(0).data instanceof Date)) {
            if (messages.size() > 0) {
                MESSAGE topMessage = messages.get(0);
                items.add(0, new Wrapper(topMessage.getMsgUiCreatedAt()));
            }
        }

        for (int i = 0; i < messages.size(); i++) {

            MESSAGE current = messages.get(i);
            items.add(new Wrapper(current));
            // previous holds the next message in the list. A header with its time goes between the
            // two when they are out of interval.
            if (messages.size() > i + 1) {
                MESSAGE previous = messages.get(i + 1);
                 boolean withinInterval = dateComparator.isWithinInterval(current.getMsgUiCreatedAt(),
                         previous.getMsgUiCreatedAt());
                if (!withinInterval) {

                    items.add(new Wrapper(previous.getMsgUiCreatedAt()));

                }
            }
        }
    }

    /**
     * Package-private for the click listener. Returns the first message with this id, skipping
     * headers, or -1.
     */
    int findPositionById(String id) {
        for (int i = 0; i < items.size(); i++) {
            Wrapper wrapper = items.get(i);

            if (wrapper.data instanceof ChatMessageUi) {
                MESSAGE message = (MESSAGE) wrapper.data;
                if (message.getMsgUiId().contentEquals(id))
                    return i;
            }
        }
        return -1;
    }

    private int findPositionByLocalId(Long id) {
        for (int i = 0; i < items.size(); i++) {
            Wrapper wrapper = items.get(i);

            if (wrapper.data instanceof ChatMessageUi) {
                MESSAGE message = (MESSAGE) wrapper.data;
                if (message.getLocalIdId().equals(id))
                    return i;
            }
        }
        return -1;
    }

    // 注意当两个人的消息都存在的情况下，不能够只根据seq_id来判断消息
    private int findPositionBySeqId(long seq_id) {
        for (int i = 0; i < items.size(); i++) {
            Wrapper wrapper = items.get(i);

            if (wrapper.data instanceof ChatMessageUi) {
                MESSAGE message = (MESSAGE) wrapper.data;
                // Only messages whose user id equals senderId can match; returns -1 when none
                // does.
                boolean isSender = message.getMsgUiUser().getId().contentEquals(senderId);
                if (message.getMsgUiSeqId() == seq_id && isSender)
                    return i;

            }
        }
        return -1;
    }

    /**
     * Uses the same match as findPositionBySeqId but returns the message itself, or null.
     */
    public MESSAGE getMessageBySeqId(long seq_id) {
        for (int i = 0; i < items.size(); i++) {
            Wrapper wrapper = items.get(i);

            if (wrapper.data instanceof ChatMessageUi) {
                MESSAGE message = (MESSAGE) wrapper.data;
                boolean isSender = message.getMsgUiUser().getId().contentEquals(senderId);
                if (message.getMsgUiSeqId() == seq_id && isSender)
                    return message;
            }
        }
        return null;
    }

    /**
     * False when position is out of range or holds a header, so only a message at that position
     * can suppress a new header.
     */
    private boolean isSameDateAsPosition(int position, Date dateToCompare) {
        if (position < 0 || items.size() <= position) {
            return false;
        }

        Object o = items.get(position).data;
        boolean toRet = false;
        if (o instanceof ChatMessageUi) {
            Date previousPositionDate = ((ChatMessageUi) items.get(position)
                    .data).getMsgUiCreatedAt();
            toRet = dateComparator.isWithinInterval(dateToCompare, previousPositionDate);
        }


        return toRet;
    }

    /**
     * Does not set selectionMode; the long click has already set it before the first toggle.
     */
    final void incrementSelection() {
        selectionCount += 1;
        notifySelectionChanged();
    }

    final void decrementSelection() {
        selectionCount -= 1;

        // Leaving selection mode at zero makes the next click dispatch normally again.
        if (selectionCount > 0)
            selectionMode = true;
        else
            selectionMode = false;

        notifySelectionChanged();
    }

    private void notifySelectionChanged() {
        if (selectionListener != null)
            selectionListener.onSelectionChanged(selectionCount);
    }

    void dispatchMessageClick(MESSAGE message) {
        if (messageClickListener != null)
            messageClickListener.onMessageClick(message);
    }

    void dispatchMessageViewClick(View view, MESSAGE message) {
        if (messageViewClickListener != null)
            messageViewClickListener.onMessageViewClick(view, message);
    }

    private void dispatchMessageLongClick(MESSAGE message) {
        if (messageLongClickListener != null)
            messageLongClickListener.onMessageLongClick(message);
    }

    private void dispatchMessageViewLongClick(View view, MESSAGE message) {
        if (messageViewLongClickListener != null)
            messageViewLongClickListener.onMessageViewLongClick(view, message);
    }

    private View.OnClickListener createClickListener(final Wrapper wrapper) {
        return new MessagesListAdapter$1(this, wrapper);
    }

    private View.OnLongClickListener createLongClickListener(final Wrapper wrapper) {
        return new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without a selection listener, the long click goes to the long-click listeners.
                // With one, it turns on selectionMode and performs a click, so the row's click
                // listener, if it is the one from createClickListener, selects this row.
                if (selectionListener == null) {
                    dispatchMessageLongClick((MESSAGE) wrapper.data);
                    dispatchMessageViewLongClick(view, (MESSAGE) wrapper.data);

                } else {
                    selectionMode = true;
                    view.performClick();
                }
                // Returning true consumes the long click.
                return true;
            }
        };
    }

    void attachLayoutManager(RecyclerView.LayoutManager manager) {
        this.layoutManager = manager;
    }

    void setStyle(MessagesStyle style) {
        this.style = style;
    }

    /**
     * InnerClass:数据包装类
     */
    class Wrapper<DATA> {
        /**
         * Either a ChatMessageUi or a Date. For headers, removeEmptyDateHeaders rewrites it in
         * place.
         */
        protected DATA data;
        protected boolean selected;

        Wrapper(DATA item) {
            this.data = item;
        }

        /**
         * Equality and hash use only data, never selected. Both branches of each method compute
         * the same result; Objects is available only from API 19.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Wrapper)) return false;
            Wrapper<?> wrapper = (Wrapper<?>) o;
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.equals(this.data, wrapper.data) : data
                    .equals(wrapper.data);
        }

        @Override
        public int hashCode() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? Objects.hash(data) : Arrays.hashCode(new
                    Object[]{data});
        }
    }

    /**
     * InnerInterface:加载更多的回调接口
     */
    public interface LoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    public interface OnMessageClickListener<MESSAGE extends ChatMessageUi> {
        void onMessageClick(MESSAGE message);
    }

    public interface OnMessageViewClickListener<MESSAGE extends ChatMessageUi> {
        void onMessageViewClick(View view, MESSAGE message);
    }

    public interface OnMessageLongClickListener<MESSAGE extends ChatMessageUi> {
        void onMessageLongClick(MESSAGE message);
    }

    public interface OnMessageViewLongClickListener<MESSAGE extends ChatMessageUi> {
        void onMessageViewLongClick(View view, MESSAGE message);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int count);
    }



    public void updateGifts(ArrayList<GiftModel> gitModles) {
        // Passes the models to MessageHolders and rebinds every row so they take effect.
        holders.updateGiftModels(gitModles);
        notifyDataSetChanged();

    }

    private boolean containsInLast(int halfsize, ChatMessageUi message) {
        if (items == null || items.isEmpty() || message == null) return false;

        // Scans the last halfsize items, headers included. Example: 25 items with halfsize 10
        // scans positions 15 to 24; with 4 items, start clamps to 0.
        int start = items.size() - halfsize;
        int end = items.size();

        if (start < 0) {
            start = 0;
        }

        for (int i = start; i >= 0 && i < end; i++) {
            Wrapper o = items.get(i);
            if (o.data instanceof ChatMessageUi) {
                ChatMessageUi existing = (ChatMessageUi) o.data;
                if (existing.isEquals(message))
                    return true;

            }
        }

        return false;
    }
}
