/*
 * Keeps model and license files in the music directory in step with the copies bundled in the app
 * assets. Each public getter returns a fixed path and calls updateModelFile whenever the file is
 * missing or its checked flag is still false. updateModelFile copies the asset when the local file
 * is absent; otherwise it compares the MD5 of the asset and the local file and recopies on
 * mismatch. The flags live on the instance from getInstance, so once a check returns true it is
 * not repeated while the file exists.
 */
package com.quavatro.cyvozo.business.shortvideo.helper;

import android.content.Context;

import com.quavatro.cyvozo.base.utils.file.FileIO;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.helper.Md5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 模型文件管理类
 */

public class ModelFileManager {
    private static ModelFileManager instance;
    private boolean licenseChecked = false;//是否有有效的license
    private boolean modelChecked = false;//model是否最新版本
    private boolean faceLicenseChecked = false;//第二个授权文件是否有效

    private ModelFileManager() {
    }

    /**
     * Creates the instance on the first call that finds none, then returns the stored one.
     */
    public static ModelFileManager getInstance() {
        if (instance == null) {
            synchronized (ModelFileManager.class) {
                instance = new ModelFileManager();
            }
        }
        return instance;
    }


    /**
     * 判断是否更新assets中模型文件
     * @param filePath 模型文件名称
     */
    private boolean updateModelFile(String filePath, Context mContext, int deep){
        // The result becomes the caller's checked flag. It is true when the file was just copied
        // or is judged current, and false when copying or hashing threw.
        boolean isNeedUpdate = false;
        String modelPath = getModelPath(filePath);
        if (StringUtils.isEmpty((CharSequence) modelPath)) {
            return false;
        }

        File modelFile;
        InputStream assetsStream = null;
        FileOutputStream fout = null;
        modelFile = new File(modelPath);
        // With no local file, the asset is streamed into a new file in 1024-byte chunks.
        if (!modelFile.exists()) {//本地没有模型文件，需要从assets目录拷贝出来
            try {
                if (modelFile.exists()) {
                    modelFile.delete();
                }
                modelFile.createNewFile();

                assetsStream = mContext.getApplicationContext().getAssets().open(filePath);
                fout = new FileOutputStream(modelFile);
                int len;
                byte[] buffer = new byte[1024];
                while ((len = assetsStream.read(buffer)) > 0) {
                    fout.write(buffer, 0, len);
                }
                isNeedUpdate = true;

            } catch (IOException e) {
                // A partial copy is deleted, so the next getter call finds the file missing and
                // tries again.
                modelFile.delete();
                isNeedUpdate = false;
            } finally {
                IoUtils.closeQuietly(assetsStream);
                IoUtils.closeQuietly(fout);
            }
        } else {
            try {
                assetsStream = mContext.getApplicationContext().getAssets().open(filePath);
                // This stream is consumed by hashing and closed in finally. A recursive copy opens
                // a fresh stream of its own.
                String md5Asset = Md5Utils.md5OfStream(assetsStream);

                String md5Exist = Md5Utils.md5OfFileStream(modelFile);

                File filePath2 = new File(getModelPath(filePath));

                // If either hash comes back empty, the existing file is accepted as current rather
                // than recopied.
                if (StringUtils.isEmpty((CharSequence) md5Asset) || StringUtils.isEmpty((CharSequence) md5Exist)) {
                    isNeedUpdate = true;
                    return isNeedUpdate;
                }

                // The comparison ignores case, so hex digits differing only in case still count as
                // a match.
                if (md5Asset.equalsIgnoreCase(md5Exist)) {
                    return true;
                }

                //文件不匹配的时候，只尝试重新拷贝两次，防止陷入死循环
                if (deep != 0 && deep != 1) {
                    // Getters start at deep 0. After the delete below, the recursive call normally
                    // finds no file and takes the copy branch. This cap only ends the recursion,
                    // with true at deep 2, when the file survives deletion twice.
                    return true;
                }
                //删除当前文件，重新拷贝

                modelFile.delete();
                if (filePath2.exists()) {
                    FileIO.deleteRecursively(filePath2);
                }

                // The recursive result decides the return value: true after a successful recopy,
                // false if copying failed.
                isNeedUpdate = updateModelFile(filePath, mContext, deep+1);

            } catch (Exception e) {
                // Any failure, including an asset that cannot be opened, yields false, so the
                // getter runs the check again on its next call.
                e.printStackTrace();
                isNeedUpdate = false;
            } finally {
                IoUtils.closeQuietly(assetsStream);
                IoUtils.closeQuietly(fout);
            }
        }
        return isNeedUpdate;
    }

    /**
     * 获取模型文件路径
     * @param fileName 模型名称
     */
    private String getModelPath(String fileName) {
        return VideoPaths.getMusicDir() + fileName;
    }

    /**
     * 获取License
     */
    public String getLicensePath() {
        String licensePath = getModelPath("SenseME_release.lic");
        File filePath = new File(licensePath);

        // The path is returned even when the copy failed. Callers get a path whether or not a file
        // exists there.
        if (!filePath.exists() || !licenseChecked) {
            licenseChecked = updateModelFile("SenseME_release.lic", ResourceUtils.getContext(), 0);
        }
        return licensePath;
    }

    /**
     * 获取动作模型文件Path
     * 如果本地目录中没有模型或者模型有更新，则替换旧文件
     */
    public String getActionModelPath() {
        String actionModelPath = getModelPath("action3.6.2.model");
        File file = new File(actionModelPath);

        // Same pattern as getLicensePath: the check reruns only while the file is missing or the
        // last check returned false.
        if (!file.exists() || !modelChecked) {
            modelChecked = updateModelFile("action3.6.2.model", ResourceUtils.getContext(), 0);
        }
        return actionModelPath;
    }

    /**
     * 获取第二个授权文件路径
     */
    public String getFaceLicensePath() {
        String licensePath = getModelPath("337-20-2889066c7a098a312c5c6534e399ffbc.lic");
        File filePath = new File(licensePath);

        // A separate flag lets this file be checked independently of the other license.
        if (!filePath.exists() || !faceLicenseChecked) {
            faceLicenseChecked = updateModelFile("337-20-2889066c7a098a312c5c6534e399ffbc.lic", ResourceUtils.getContext(), 0);
        }
        return licensePath;
    }
}
