/*
 * Tracks, for one conversation at a time, a list of message-id ranges ("blocks") and mirrors that
 * list as a JSON string in one block-table row per peer. switchPeer loads a peer's row into the
 * single shared blockEntity. addMessages sorts each incoming batch, turns it into one range,
 * merges it with the existing ranges and writes the whole list back. findBlock answers only from
 * that in-memory entity. Every database step catches its exceptions and logs them, so a failed
 * read, insert or update leaves the cache changed but the table not.
 */
package com.ralmevia.chatdata;

import android.support.annotation.Nullable;
import android.util.Log;

import com.ralmevia.chatdata.db.ChatBlockDao;
import com.ralmevia.chatdata.entity.ChatBlock;
import com.ralmevia.chatdata.entity.ChatMsgBlockEntity;
import com.ralmevia.chatdata.entity.IChatMessage;
import com.ralmevia.chatdata.entity.MessageBlock;
import com.ralmevia.chatdata.entity.MessageBlockSorter;
import com.ralmevia.chatdata.entity.MessageMsgIdSorter;
import com.ralmevia.chatdata.util.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * @class 描述 管理消息块
 */
public class ChatMsgBlockManager {
    /**
     * Double-checked locking: volatile keeps another thread from seeing a half-constructed
     * instance through the first unsynchronized null check.
     */
    private static volatile ChatMsgBlockManager instance;
    //包括与坐等的消息分组信息
    private ChatMsgBlockEntity blockEntity = new ChatMsgBlockEntity();


    public static ChatMsgBlockManager getInstance() {
        if (instance == null) {
            synchronized (ChatMsgBlockManager.class) {
                if (instance == null) {
                    instance = new ChatMsgBlockManager();
                }
            }
        }
        return instance;
    }

    public void release() {
        //清理内存
        blockEntity.release();
    }

    /**
     * 产生新的blockEntity
     */
    public void switchPeer(int peer_id) {
        //先清理
        blockEntity.release();
        //构建
        blockEntity = this.loadBlockEntity(peer_id);
    }

    /**
     * 加载blockEntity
     */
    private ChatMsgBlockEntity loadBlockEntity(int peer_id) {
        // peer_id is set even when no row exists, so an empty entity still belongs to this peer;
        // mBlocks and db_id then keep the entity's defaults.
        ChatMsgBlockEntity mBlockEntity = new ChatMsgBlockEntity();
        mBlockEntity.peer_id = peer_id;
        ChatBlock chatBlock = getChatBlockByPeer(peer_id);
        if (chatBlock != null) {
            String blocks_content = chatBlock.getBlocks_content();
            // fromJsonList returns null for empty or unparseable content, so mBlocks can be null
            // here; addMessages then treats it as a first creation and inserts a new row.
            List<MessageBlock> messageBlocks = JsonUtils.fromJsonList(blocks_content, MessageBlock.class);
            mBlockEntity.mBlocks = messageBlocks;
            mBlockEntity.db_id = chatBlock.getId();
        }
        return mBlockEntity;
    }

    /**
     * 新增消息
     * 按照消息段，消息id跳跃过大时，产生新的安段
     */
    public void addMessages(int peer_id, List<IChatMessage> messages) {
        if (messages == null || messages.isEmpty())
            return;

        //消息按照消息ID排序
        this.sortMessages(messages);
        // After the id sort, the first and last messages bound the batch; ids 12, 10 and 15 sort
        // to 10, 12, 15 and give the range 10 to 15.
        long minMsgNew = messages.get(0).getMsgid();//最小的消息id
        long maxMsgNew = messages.get(messages.size() - 1).getMsgid();//最大的消息id
        MessageBlock newBlock = new MessageBlock(minMsgNew, maxMsgNew);
        //初次创建
        if (blockEntity.mBlocks == null || blockEntity.mBlocks.isEmpty()) {
            // With no blocks loaded, any peer_id is adopted, so this path also serves a peer that
            // switchPeer never loaded.
            blockEntity.peer_id = peer_id;

            blockEntity.mBlocks = new ArrayList<>();
            blockEntity.mBlocks.add(newBlock);

            //新增一个块
            ChatBlock chatBlock = new ChatBlock();
            chatBlock.setPeer_id(peer_id);
            chatBlock.setBlocks_content(JsonUtils.toJson(blockEntity.mBlocks));
            // insertBlock returns 0 when the insert fails, and that 0 becomes db_id for later
            // updates.
            long insertBlock = insertBlock(chatBlock);
            //返回主键
            blockEntity.db_id = insertBlock;
        } else {
            //判别当前的peer_id
            if (peer_id == blockEntity.peer_id) {
                // Only the loaded peer is updated: a batch for any other peer is dropped without
                // changing memory or the table.
                blockEntity.mBlocks.add(newBlock);
                //merge
                List<MessageBlock> mergedBlocks = mergeBlocks(blockEntity.mBlocks);
                //重新刷新，重新赋值，判别相关的索引位置
                blockEntity.mBlocks = mergedBlocks;
                ChatBlock chatBlock = new ChatBlock();
                chatBlock.setPeer_id(peer_id);
                // The update finds its row by the primary key cached in db_id, so the row is
                // overwritten with the full merged list each time.
                chatBlock.setId(blockEntity.db_id);
                chatBlock.setBlocks_content(JsonUtils.toJson(blockEntity.mBlocks));
                updateBlock(chatBlock);
            }
        }
    }

    /**
     * 删除消息块中peer相关的块
     */
    public void deletePeerBlock(int peer_id) {
        try {
            ChatBlockDao chatBlockDao = ChatDbHolder.getSession().getChatBlockDao();
            QueryBuilder<ChatBlock> qb = chatBlockDao.queryBuilder();
            // Deletes every row for the peer in SQL; entities already held by the session are left
            // attached, and the in-memory blockEntity is not cleared.
            DeleteQuery<ChatBlock> deleteQuery = qb.where(ChatBlockDao.Properties.propPeerId.eq(peer_id)).buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            Log.i("ChatMsgBlockManager", "deletePeerBlock: " + e.getMessage());
        }
    }

    /*=-----------------------真正操作db块---------------------*/

    //顺手利用主键，修改cache
    private long insertBlock(ChatBlock chatBlock) {
        long result = 0;//相当于单个新增的结果
        if (chatBlock != null) {
            // The id is nulled so the database assigns a fresh key; the returned row id is what
            // addMessages stores as db_id.
            chatBlock.setId(null);
        }
        try {
            ChatBlockDao chatBlockDao = ChatDbHolder.getSession().getChatBlockDao();
            result = chatBlockDao.insert(chatBlock);
        } catch (Exception e) {
            Log.i("ChatMsgBlockManager", "insetBlock: " + e.getMessage());
        }
        return result;
    }

    //单个更新
    private void updateBlock(ChatBlock chatBlock) {
        try {
            ChatBlockDao chatBlockDao = ChatDbHolder.getSession().getChatBlockDao();
            chatBlockDao.update(chatBlock);
        } catch (Exception e) {
            Log.i("ChatMsgBlockManager", "updateBlock: " + e.getMessage());
        }
    }

    private ChatBlock getChatBlockByPeer(int peer_id) {
        ChatBlock chatBlock = null;
        try {
            ChatBlockDao chatBlockDao = ChatDbHolder.getSession().getChatBlockDao();
            QueryBuilder<ChatBlock> queryBuilder = chatBlockDao.queryBuilder();
            // All rows for the peer are fetched, but only the first is used.
            List<ChatBlock> chatBlockList = queryBuilder.where(ChatBlockDao.Properties.propPeerId.eq(peer_id)).build().list();
            if (chatBlockList != null && !chatBlockList.isEmpty()) {
                //理论上只有一条数据
                chatBlock = chatBlockList.get(0);
            }
        } catch (Exception e) {
            Log.i("ChatMsgBlockManager", "getChatBlockByPeer: " + e.getMessage());
        }
        return chatBlock;
    }

    /**
     * 消息排序
     */
    private void sortMessages(List<IChatMessage> messages) {
        if (messages != null)
            Collections.sort(messages, new MessageMsgIdSorter());
    }

    /**
     * 块排序
     */
    private void sortBlocks(List<MessageBlock> messageBlocks) {
        if (messageBlocks != null)
            Collections.sort(messageBlocks, new MessageBlockSorter());
    }

    /**
     * 根据消息id 查询所在的块
     */
    public MessageBlock findBlock(int peer_id, long msg_id) {

        // Returns null when a different peer is loaded or no blocks exist, even if the table holds
        // a row for the requested peer.
        if (blockEntity == null || blockEntity.peer_id != peer_id || blockEntity.mBlocks == null || blockEntity.mBlocks.isEmpty())
            return null;

        return searchBlock(blockEntity.mBlocks, msg_id);

    }


    //顺序查找块
    private MessageBlock searchBlock(@Nullable List<MessageBlock> blocks, long msg_id) {

        if (blocks == null)
            return null;

        // Linear scan returning the first matching block. The lower bound is exclusive: for a
        // block 10 to 15, id 10 gives null while 11 through 15 return that block.
        for (int i = 0; i < blocks.size(); i++) {
            MessageBlock mBlock = blocks.get(i);
            //块存在
            if (msg_id > mBlock.min_msg_id && msg_id <= mBlock.max_msg_id)
                return mBlock;
        }
        return null;
    }

    /**
     * 相同会话的消息段合并
     * 1.排序
     * 2.判断某个元素的开始节点(前一个)是否在下一个的区间内，在删除自己，并将自己的区间给他，不在则下一个。
     */
    private List<MessageBlock> mergeBlocks(List<MessageBlock> intervals) {
        MessageBlock pre = null;
        List<MessageBlock> reList = new ArrayList<>();
        // 校验合法性
        if (intervals == null || intervals.size() < 1) {
            return reList;
        }
        // reList is the caller's list itself, so sortBlocks reorders blockEntity.mBlocks in place
        // before the merge.
        reList = intervals;
        // 先排序
        sortBlocks(reList);
        //找到第一个合并第二个
        List<MessageBlock> out = new ArrayList<>();
        for (MessageBlock mBlock : reList) {
            // Blocks overlap when the previous max reaches the current min. The kept block's max
            // is widened in place, so (1,5),(4,9),(12,20) becomes (1,9),(12,20), and (1,10),(3,4)
            // becomes (1,10). Touching ranges such as (1,5),(6,9) stay separate because 5 is less
            // than 6.
            if (pre != null && pre.max_msg_id >= mBlock.min_msg_id) {
                if (pre.max_msg_id < mBlock.max_msg_id)//并未完全被包含
                    pre.max_msg_id = mBlock.max_msg_id;
                //pre未变，否者保留新的元素
                continue;
            } else {
                pre = mBlock;
                out.add(mBlock);
            }
        }
        return out;
    }

}
