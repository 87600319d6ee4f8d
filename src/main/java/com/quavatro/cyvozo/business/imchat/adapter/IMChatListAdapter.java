package com.quavatro.cyvozo.business.imchat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import android.text.TextUtils;

import com.ralmevia.chatdata.entity.IChatContact;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.imchat.entity.IMChatContentLastMsg;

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

    /**
     * The last message as the list's rows word it, without the sender (the room's private message
     * pop-up shows it under the peer's name).
     */
    public static String getLastMsgContent(IMChatContentLastMsg lastMsg) {
        if (lastMsg == null || lastMsg.content == null) {
            return "";
        }
        switch (lastMsg.type) {
            case 1:
                return lastMsg.content.getText_content().content;
            case 2:
                return "[图片]";
            case 3:
                return "[名片]";
            case 4:
                return "[语音]";
            case 6:
                return ResourceUtils.getString(R.string.chat_gift) + lastMsg.content.getGift_content().gift_name;
            case 99:
                return "[礼物提醒]";
            case 7:
                return TextUtils.isEmpty(lastMsg.content.getCard_content().text)
                        ? lastMsg.content.getCard_content().title : lastMsg.content.getCard_content().text;
            default:
                return "";
        }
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
                    content.setText(R.string.imchat_room_creator);
                }
            }
        }
    }
}
