/*
 * Static helpers for the short-video upload flow. They digest files, build JSON request bodies
 * from the file entities, and parse the upload-address response into address entities with their
 * headers and form fields. They also gather the finished URLs per file type, read the mp4
 * duration, copy or delete local files once a feed exists, and report each upload attempt to
 * tracking off the calling thread. No static state is kept; every method reads or writes only the
 * entities and params passed in. fillFileChecksums must run on an entity before buildFileInfoArray
 * or getMp4Md5 read its checksum fields.
 */
package com.quavatro.cyvozo.business.shortvideo.upload.helper;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.WorkerThread;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.base.utils.AppContextUtils;
import com.quavatro.cyvozo.base.utils.collection.CollectionUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.base.utils.rx.RxExecutors;
import com.quavatro.cyvozo.business.shortvideo.helper.FileDigest;
import com.quavatro.cyvozo.business.shortvideo.helper.VideoPaths;
import com.quavatro.cyvozo.business.shortvideo.upload.config.ShortVideoUploadConfig;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.ShortVideoUploadFileEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressFormEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressHeaderEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.entity.UploadAddressResultEntity;
import com.quavatro.cyvozo.business.shortvideo.upload.param.ShortVideoUploadParam;
import com.quavatro.cyvozo.common.helper.FileUtils2;
import com.quavatro.cyvozo.mechanism.track.Trackers;
import com.quavatro.cyvozo.mechanism.track.codegen.TrackFeedStreamUpload;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; callers pass in every entity and param the methods touch.
 */
public class ShortVideoUploadHelper {

    /**
     * The MD5 is computed once and stored two ways: realMd5 gets the hex form and base64 gets the
     * Base64 of the raw digest bytes. If the digest comes back null, neither field is written, so
     * earlier values stay.
     */
    public static void fillFileChecksums(ShortVideoUploadFileEntity shortVideoUploadEntity, File videoFile) {
        byte[] byteArray = FileDigest.computeMd5Bytes(videoFile);
        if (null == byteArray) {
            return;
        } else {
            shortVideoUploadEntity.realMd5 = FileDigest.toHexString(byteArray);
        }
        String base64s = "";
        try {
            // NO_WRAP keeps line breaks out of the string. If encoding throws an Error, base64 is
            // left as the empty string while realMd5 is already set.
            base64s = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        } catch (Error e) {
        }
        shortVideoUploadEntity.base64 = base64s;
    }

    /**
     * Never returns null; on malformed JSON the model keeps whatever was set before the exception.
     * A missing dm_error reads as 0 and a missing error_msg as "".
     */
    public static UploadAddressResultEntity parseUploadAddressResult(String dataString) {
        UploadAddressResultEntity model = new UploadAddressResultEntity();
        try {
            JSONObject resultJson = new JSONObject(dataString);
            model.dm_error = resultJson.optInt("dm_error");
            model.error_msg = resultJson.optString("error_msg");

            JSONArray responseArray = resultJson.optJSONArray("response");
            if (responseArray != null && responseArray.length() > 0) {
                // Each element of "response" becomes one UploadAddressEntity, appended to
                // model.response in the same order.
                for (int i = 0; i < responseArray.length(); i++) {
                    JSONObject jsonObject = responseArray.optJSONObject(i);
                    UploadAddressEntity uploadAddressEntity = new UploadAddressEntity();
                    uploadAddressEntity.method = jsonObject.optString("method");
                    uploadAddressEntity.url = jsonObject.optString("url");
                    uploadAddressEntity.effect_url = jsonObject.optString("effect_url");

                    UploadAddressHeaderEntity header = new UploadAddressHeaderEntity();
                    JSONObject headersJson = jsonObject.optJSONObject("headers");
                    if (null != headersJson) {
                        // Every header key maps to a JSON array and only its first value is kept;
                        // keys whose value is missing, not an array or empty are dropped. For
                        // example, {"Content-Type":["video/mp4","x"]} stores Content-Type ->
                        // video/mp4. When "headers" is absent, the headers field is left as it
                        // was.
                        @SuppressWarnings("unchecked") Iterator<String> iter = headersJson.keys();
                        while (iter.hasNext()) {
                            String key = iter.next().toString();
                            JSONArray array = headersJson.optJSONArray(key);
                            if (array != null && array.length() > 0) {
                                header.map.put(key, array.optString(0));
                            }
                        }
                        uploadAddressEntity.headers = header;
                    }

                    UploadAddressFormEntity formModel = new UploadAddressFormEntity();
                    JSONObject formJson = jsonObject.optJSONObject("form");
                    if (null != formJson) {
                        // Form fields follow the same first-value rule as headers, and formModel
                        // is assigned only when "form" is present.
                        @SuppressWarnings("unchecked") Iterator<String> iter = formJson.keys();
                        while (iter.hasNext()) {
                            String key = iter.next().toString();
                            JSONArray array = formJson.optJSONArray(key);
                            if (array != null && array.length() > 0) {
                                formModel.map.put(key, array.optString(0));
                            }
                        }
                        uploadAddressEntity.formModel = formModel;
                    }

                    model.response.add(uploadAddressEntity);
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return model;
    }

    /**
     * Returns null rather than an empty array for a null or empty list. The "md5" key carries the
     * Base64 digest, not the hex one in realMd5. An entity whose put throws is left out of the
     * array and the rest are still added.
     */
    public static JSONArray buildFileInfoArray(List<ShortVideoUploadFileEntity> modelList) {
        if (CollectionUtils.isEmpty(modelList)) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (ShortVideoUploadFileEntity model : modelList) {
            JSONObject json = new JSONObject();
            try {
                json.put("type", model.type);
                json.put("length", model.length);
                json.put("md5", model.base64);
                json.put("task", model.task);
                jsonArray.put(json);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return jsonArray;
    }

    /**
     * Returns null for an empty list. Only entities with uploadState 2 contribute their
     * effect_url; others write "" under their key. Types other than cover, scale, gif and mp4 add
     * nothing, and if a type repeats, the later entity overwrites the earlier value. For
     * uploadState 2, uploadAddressEntity must already be set.
     */
    public static String buildUploadUrlJson(List<ShortVideoUploadFileEntity> fileEntities) {
        if (CollectionUtils.isEmpty(fileEntities)) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        for (ShortVideoUploadFileEntity fileEntity : fileEntities) {
            try {
                String url = "";
                if (fileEntity.uploadState == 2) {
                    url = fileEntity.uploadAddressEntity.effect_url;
                }

                if (fileEntity.type.equals("cover")) {
                    jsonObject.put("cover_url", url);
                }
                if (fileEntity.type.equals("scale")) {
                    jsonObject.put("scale_url", url);
                }
                if (fileEntity.type.equals("gif")) {
                    jsonObject.put("gif_url", url);
                }
                if (fileEntity.type.equals("mp4")) {
                    jsonObject.put("mp4_url", url);
                }
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return jsonObject.toString();
    }

    /**
     * 视频来源转换为数值, 未知来源为 0
     */
    public static int parseVideoFromCode(String videoFrom) {
        // Only "0", "1", "3" and "4" pass through; any other string, including "2" and null,
        // yields 0.
        int source = 0;
        if ("0".equals(videoFrom)) {
            source = 0;
        } else if ("1".equals(videoFrom)) {
            source = 1;
        } else if ("3".equals(videoFrom)) {
            source = 3;
        } else if ("4".equals(videoFrom)) {
            source = 4;
        }
        return source;
    }

    /**
     * 获取视频的md5值
     */
    public static String getMp4Md5(List<ShortVideoUploadFileEntity> shortVideoUploadEntities) {
        // Returns null for an empty list, but "" when the list has no mp4 entry. With several mp4
        // entries, the last one's realMd5 wins.
        String md5 = "";
        if (CollectionUtils.isEmpty(shortVideoUploadEntities)) {
            return null;
        }
        for (ShortVideoUploadFileEntity model : shortVideoUploadEntities) {
            if (model.type.equals("mp4")) {
                md5 = model.realMd5;
            }
        }
        return md5;
    }

    /**
     * 获取视频的时长
     */
    public static int getMp4Duration(List<ShortVideoUploadFileEntity> shortVideoUploadEntities) {
        // Result is whole seconds, truncated: a 12,999 ms file gives 12. When MediaPlayer.create
        // cannot open the file it returns null and the value stays 0; each player that opens is
        // released right after its duration is read.
        int duration = 0;
        if (CollectionUtils.isEmpty(shortVideoUploadEntities)) {
            return 0;
        }
        for (ShortVideoUploadFileEntity model : shortVideoUploadEntities) {
            if (model.type.equals("mp4")) {
                MediaPlayer mp = MediaPlayer.create(AppContextUtils.getContext().getApplicationContext(), Uri.fromFile(new File(model.filePath)));
                if (mp != null) {
                    duration = mp.getDuration() / 1000;
                    mp.release();
                }
            }
        }
        return duration;
    }

    /**
     * Gives KB per second, using integer division throughout. For example, 2,048,000 bytes in 4000
     * ms gives 2,048,000,000 / 4000 = 512,000, and 512,000 / 1024 = 500. A zero duration is
     * treated as one second, so the result is the size in KB.
     */
    public static int calcUploadSpeed(long lengthOfByte, long durationOfMills) {
        if (durationOfMills == 0) {
            return (int) ((lengthOfByte * 1000) / 1024);
        } else {
            return (int) (lengthOfByte * 1000 / durationOfMills / 1024);
        }
    }

    /**
     * 上传结束后, 将视频文件复制, 然后删除已上传的封面等文件
     *
     * @param shortVideoUploadEntities 上传的文件列表
     * @param uid                      用户id
     * @param feedId                   视频Id
     */
    public static void processUploadedFiles(List<ShortVideoUploadFileEntity> shortVideoUploadEntities, int uid, long feedId) {
        if (CollectionUtils.isEmpty(shortVideoUploadEntities)) {
            return;
        }
        for (ShortVideoUploadFileEntity model : shortVideoUploadEntities) {
            if (model.type.equals("mp4")) {
                // The mp4 is copied, not moved, to a file named uid_feedId under the
                // finished-video directory; its source file is left in place.
                String newPath = VideoPaths.getFinishedVideoDir() + uid + "_" + feedId;
                FileUtils2.copyFile(model.filePath, newPath);
            }
            // Cover, scale and gif files are deleted once uploaded; every other type stays on
            // disk.
            if ("cover".equals(model.type) || "scale".equals(model.type) || "gif".equals(model.type)) {
                FileUtils2.deleteFile(model.filePath);
            }
        }
    }

    /**
     * 检查是否存在临时上传的mp4文件
     *
     * @param param 上传参数
     * @return boolean
     */
    public static boolean hasExistingMp4File(ShortVideoUploadParam param) {
        if (AppContextUtils.isDebug()) {

        }
        // Returns true at the first mp4 entity whose path is an existing file, and false for a
        // null param, an empty list or no match.
        if (param == null || CollectionUtils.isEmpty(param.entityList)) {
            return false;
        } else {
            for (ShortVideoUploadFileEntity entity : param.entityList) {
                if ("mp4".equals(entity.type) && FileUtils2.isFile(entity.filePath)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 异步上报视频上传结果
     *
     * @param param         上传参数 ShortVideoUploadParam
     * @param fileEntity    文件信息 ShortVideoUploadFileEntity
     * @param status        状态
     * @param errmsg        失败信息
     * @param url           请求的地址
     * @param durationLong  请求花费的时间
     */
    public static void reportUploadTrackAsync(final ShortVideoUploadParam param,
                                              final ShortVideoUploadFileEntity fileEntity,
                                              final String status,
                                              final String errmsg,
                                              final String url,
                                              final long durationLong) {
        // Reporting runs on the IO executor because resolveHost does a blocking DNS lookup; this
        // method returns at once and nothing from the report reaches the caller.
        RxExecutors.Io.execute(new Runnable() {
            @Override
            public void run() {
                reportUploadTrack(param, fileEntity, status, errmsg, url, durationLong);
            }
        });
    }

    /**
     * 上报视频上传结果
     *
     * @param param         上传参数 ShortVideoUploadParam
     * @param fileEntity    文件信息 ShortVideoUploadFileEntity
     * @param status        状态
     * @param errmsg        失败信息
     * @param url           请求的地址
     * @param durationLong  请求花费的时间
     */
    private static void reportUploadTrack(ShortVideoUploadParam param,
                                          ShortVideoUploadFileEntity fileEntity,
                                          String status,
                                          String errmsg,
                                          String url,
                                          long durationLong) {
        // The file type label comes from ShortVideoUploadConfig; size and duration are sent as
        // decimal strings.
        String filetype = ShortVideoUploadConfig.getType(fileEntity.type);
        String duration_ms = String.valueOf(durationLong);
        // Speed uses the same millisecond duration as duration_ms, so a 0 ms request is reported
        // at the size-in-KB rate.
        int speed = calcUploadSpeed(fileEntity.length, durationLong);
        String fsize = String.valueOf(fileEntity.length);

        // 1. 获取请求host
        // 2. 如果host存在, 获取ip, 如果不存在, 为""
        String server_ip = resolveHost(url);

        int bit_rate = 0;   // 文件码率
        int hight = 0;      //  文件高
        int width = 0;      // 文件宽
        int raw_bit_rate = 0;   // 文件原始码率
        int raw_hight = 0;      // 文件原始高
        int raw_width = 0;      // 文件原始宽

        // Video bit rates and dimensions are reported only for the mp4 entity when videoFrom is
        // "1"; every other case sends zeros for all six fields.
        if ("1".equals(param.videoFrom)) {
            if ("mp4".equals(fileEntity.type)) {
                bit_rate = param.bit_rate;
                hight = param.height;
                width = param.width;

                raw_bit_rate = param.source_bit_rate;
                raw_hight = param.source_hight;
                raw_width = param.source_weight;
            }
        }

        TrackFeedStreamUpload track = new TrackFeedStreamUpload();
        track.bit_rate = Integer.toString(bit_rate);
        track.duration_ms = duration_ms;
        track.errmsg = errmsg;
        // feed_uid comes from the currently signed-in user, not from param.
        track.feed_uid = String.valueOf(UserManager.getInstance().getUid());
        track.fsize = fsize;
        track.status = status;
        track.type = filetype;
        track.url = url;
        track.server_ip = server_ip;
        // source is the raw videoFrom string, not the number from parseVideoFromCode.
        track.source = param.videoFrom;
        track.speed = Integer.toString(speed);
        track.hight = Integer.toString(hight);
        track.width = Integer.toString(width);

        track.raw_bit_rate = Integer.toString(raw_bit_rate);
        track.raw_hight = Integer.toString(raw_hight);
        track.raw_width = Integer.toString(raw_width);

        Trackers.sendTrackData(track);
    }

    /**
     * 根据文件类型获取文件路径
     *
     * @param param ShortVideoUploadParam
     * @param type  文件类型
     * @return 文件路径
     */
    public static String getFilePathByType(ShortVideoUploadParam param, String type) {
        if (AppContextUtils.isDebug()) {

        }
        // Returns the path of the first entity whose type matches, or null for a null param, an
        // empty list, an empty type or no match.
        if (param == null || CollectionUtils.isEmpty(param.entityList)) {
            return null;
        } else {
            if (StringUtils.isEmpty(type)) {
                return null;
            }

            for (ShortVideoUploadFileEntity entity : param.entityList) {
                if (type.equals(entity.type)) {
                    return entity.filePath;
                }
            }
        }

        return null;
    }

    /**
     * 从url中获取的host对应的IP
     *
     * @param url 请求的URL
     * @return server_ip
     */
    @WorkerThread
    private static String resolveHost(String url) {
        // Any failure, such as a null or malformed URL or an unknown host, leaves the result as
        // "". getByName may block on a DNS lookup, which is why the method is marked
        // @WorkerThread.
        String hostAddress = "";
        try {
            URL uri = new URL(url);
            String host = uri.getHost();
            InetAddress serverAddress = InetAddress.getByName(host);
            hostAddress = serverAddress.getHostAddress();
        } catch (Exception e) {
            // skip here, hostAddress must be ""
        }
        return hostAddress;
    }
}
