/*
 * Carries the settings and metadata of one short-video upload as a serializable object whose
 * fields are public and set directly by callers. Both constructors fill uid from UserManager's
 * current user at construction time, so the uid is that of whoever is logged in when the object is
 * built. getTopicId reads through the optional topicEntity. Equality and hashing look only at the
 * recording source and the base64 of the first upload file entity, so two params that share these
 * count as the same upload in hash-based collections, whatever their other fields hold.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.param;

import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.business.shortvideo.entity.topic.TopicEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.Serializable;
import java.util.List;

/**
 * 视频上传
 */
public class ShortVideoUploadParam implements Serializable {

    /**
     * 视频录制种类
     */
    public String videoRecordSource = "SHORT_VIDEO_RECORD_FROM_COMMON";
    /**
     * 视频来源
     */
    public String videoFrom;
    /**
     * 视频标志
     */
    public String flag;

    /**
     * 视频上传描述
     */
    public String title;

    /**
     * 视频上传文件列表
     */
    public List<ShortVideoUploadFileEntity> entityList;

    /**
     * 视频后台返回的唯一id
     */
    public String res_id;

    /**
     * 是否保存原始视频
     */
    public String isSave;

    /*视频原始md5*/
    public String rawMd5;
    //视频原始宽
    public int originalWidth = 0;
    //视频原始高
    public int originalHeight = 0;
    //视频码率
    public int bit_rate = 0;
    //用户录制视频高
    public int height = 0;
    //用户录制视频宽
    public int width = 0;
    //总录制时间
    public String duration;
    //原始视频码率
    public int source_bit_rate = 0;
    public int source_hight = 0;
    public int source_weight = 0;
    //视频速度
    public String speed = "0";

    //视频是否是逆序的
    public String rever = "0";
    public String policy = "";
    public String origin_uid = "";

    public String live_id = "";
    //拍摄此段视频时贴纸
    public String sticker = "";
    //拍摄此段视频时字幕
    public String caption = "";
    //拍摄此段视频时视觉特效
    public String visual_effect = "";
    public String color;
    public String focal;
    //拍摄此段视频时所选择的颜色滤镜
    public String useFilter = "0";


    public String songid;

    public String tuyaAndWaterPath;

    //描述
    public String desc;

    //话题TopicEntity
    public TopicEntity topicEntity;
    //UID
    public String uid;
    //剪辑画面、更改视频声音 片段信息
    public TrackUploadParam trackUploadParam = null;

    /**
     * Sets only the source tag and uid; entityList stays null, so such an object equals only
     * itself and hashes to 0 until a file list is assigned.
     */
    public ShortVideoUploadParam(String tag) {
        videoFrom = tag;
        uid = String.valueOf(UserManager.getInstance().getUid());
    }

    public ShortVideoUploadParam(String recordFrom, String tag, String flag, TopicEntity topicEntity, List<ShortVideoUploadFileEntity> entityList) {
        this.videoRecordSource = recordFrom;
        this.videoFrom = tag;
        this.flag = flag;
        this.topicEntity = topicEntity;
        this.entityList = entityList;
        uid = String.valueOf(UserManager.getInstance().getUid());
    }

    /**
     * Returns null when no topic is attached instead of failing.
     */
    public String getTopicId() {
        return topicEntity != null ? topicEntity.getTopicId() : null;
    }

    // 截图确定唯一性
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        ShortVideoUploadParam param = (ShortVideoUploadParam) obj;
        // A null recording source on either side makes them unequal; the identity check above is
        // what keeps equals reflexive in that case.
        if (videoRecordSource == null || param.videoRecordSource == null) {
            return false;
        }

        if (!videoRecordSource.equals(param.videoRecordSource)) {
            return false;
        }

        // A null or empty file list on either side also means unequal, so only params with at
        // least one file can match.
        if (CollectionUtils.isEmpty(entityList) || CollectionUtils.isEmpty(param.entityList)) {
            return false;
        }

        // Only the first file's base64 is compared; later entries and every other field are
        // ignored, and a null base64 on this side gives false.
        if (entityList.get(0).base64 != null) {
            return entityList.get(0).base64.equals(param.entityList.get(0).base64);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal params share the first base64 and so the same hash, while
        // an empty list or null base64 hashes to 0.
        if (CollectionUtils.isEmpty(entityList)) {
            return 0;
        }

        if (entityList.get(0).base64 != null) {
            return entityList.get(0).base64.hashCode();
        }
        return 0;
    }
}
