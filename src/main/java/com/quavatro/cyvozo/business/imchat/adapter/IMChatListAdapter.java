package com.quavatro.cyvozo.business.imchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;

import java.util.List;

/**
 * 会话列表: the rows of the normal conversations, drawn like the greet rows. In a live room the
 * room's host may be listed without a conversation yet; that row says so.
 */
public class IMChatListAdapter extends IMGreetListAdapter {

    private int creatorId;

    public IMChatListAdapter(Context context, IMGreetListAdapter.OnItemClickListener itemClickListener) {
        super(context, itemClickListener);
    }

    /**
     * The live room's host, whose row is added at the top of the list.
     */
    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        List<IChatContact> contacts = getItems();
        if (creatorId != 0 && contacts != null && position < contacts.size()) {
            IChatContact contact = contacts.get(position);
            if (contact != null && contact.getPeer_id() == creatorId && contact.getLast_msg() == null) {
                TextView content = (TextView) holder.itemView.findViewById(R.id.tv_chat_content);
                if (content != null) {
                    content.setText(R.string.imchat_room_creator_p12);
                }
            }
        }
    }
}
