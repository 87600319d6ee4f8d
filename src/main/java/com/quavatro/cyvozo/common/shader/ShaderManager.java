/*
 * Keeps an unpacked copy of the shader.zip asset in a "shaderzip" folder under the app's files
 * directory. The singleton is reached through getInstance. init and prepareShaders call
 * updateShaderFromAssets. When the folder exists, that method compares the asset's MD5 with the
 * one kept in LocalStorage under "shader_md5" and then either reports success or deletes the
 * folder and calls itself again. When the folder is missing, it copies the asset next to the
 * folder, unpacks it with ZipExtractor, stores its MD5 and deletes the copy. The outcome is kept
 * in shaderReady.
 */
package com.quavatro.cyvozo.common.shader;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.io.IoUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.common.audio.Md5Utils;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * shader文件管理
 */
public class ShaderManager {
    private static final String TAG = ShaderManager.class.getSimpleName();

    /**
     * volatile so the double-checked locking in getInstance does not publish a half-built object;
     * the second null check inside the lock stops two threads that both saw null from each
     * creating a manager.
     */
    private volatile static ShaderManager instance;
    private boolean shaderReady = false;
    private boolean copyInProgress = false;

    public static ShaderManager getInstance() {
        if (instance == null) {
            synchronized (ShaderManager.class) {
                if (instance == null) {
                    instance = new ShaderManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        prepareShaders();
    }

    /**
     * The folder the shaders are unzipped to.
     */
    public String getShaderPath() {
        // The path is returned whether or not extraction has run or succeeded; nothing here checks
        // that the folder holds shaders.
        return getUnzipDir();
    }

    public void prepareShaders() {
        // Runs the whole check, copy and unzip pass synchronously on the calling thread.
        shaderReady = updateShaderFromAssets("shader.zip", AppContexts.getApplication());
    }


    /**
     * 检测内部模型与本地模型MD5
     * <p/>
     * 将本地模型和工程内模型文件MD5检测 如果文件不同则用工程内文件重新生成模型
     *
     * @param mContext
     */
    private boolean updateShaderFromAssets(String modelName, Context mContext) {
        boolean isZipedSuc = false;
        // Null only when the app has no files directory, in which case nothing is attempted and
        // false is returned.
        String path = getShaderFilePath(modelName, mContext);
        if (TextUtils.isEmpty(path))
            return isZipedSuc;
        File modelFile = new File(path);
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        String zipPath = getUnzipDir();
        File dirFile = new File(zipPath);

        if (dirFile.exists()) {
            try {
                inputStream = mContext.getApplicationContext().getAssets().open(modelName);
                // 待更新模型MD5
                String newFileMD5 = Md5Utils.md5OfStream(inputStream);
                // 当前模型MD5
                String oldFileMD5 = LocalStorage.getInstance().getString5("shader_md5", "");

                File filePath = new File(getUnzipDir());
                // Skips the work only when a stored MD5 exists, matches the asset's ignoring case,
                // and the folder listing is either null or non-empty; an empty stored value forces
                // re-extraction.
                if (!StringUtils.isEmpty((CharSequence) oldFileMD5) && newFileMD5.equalsIgnoreCase(oldFileMD5) && (filePath.listFiles() == null || filePath.listFiles().length > 0)) {
                    // MD5相同不需要更新模型
                    IKLog.debug("Shader", "no need to update shader!");
                    isZipedSuc = true;

                } else {
                    // 删除解压目录
                    if (filePath.exists())
                        deleteRecursively(filePath);
                    // 若MD5不同则重新生成模型
                    isZipedSuc = updateShaderFromAssets(modelName, mContext);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(fileOutputStream);
            }
        } else {

            try {
                // 解压目录
                File file = new File(zipPath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The copy goes to filesDir/shader.zip, the same path unzipShader rebuilds from
                // the name "shader.zip", so both places must keep using one name.
                modelFile.createNewFile();
                inputStream = mContext.getApplicationContext().getAssets().open(modelName);
                fileOutputStream = new FileOutputStream(modelFile);
                byte[] buffer = new byte[4096];
                int n;
                // Copies 4096 bytes at a time until read returns -1; any IOException from here on
                // lands in the catch and the method returns false.
                while ((n = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, n);
                }

                isZipedSuc = unzipShader("shader.zip", getUnzipDir(), AppContexts.getAppContext());
                if (isZipedSuc) {
                    // 加载成功之后存储模型MD5值
                    String oldMd5 = Md5Utils.md5OfFileChecked(modelFile);
                    LocalStorage.getInstance().putString("shader_md5", oldMd5);
                    LocalStorage.getInstance().commit();
                    // 加载成功删除本地模型
                    modelFile.delete();
                    isZipedSuc = true;
                    IKLog.debug("Shader", "shader zip success!");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(fileOutputStream);
            }
        }

        return isZipedSuc;

    }

    private static String getShaderFilePath(String modelName, Context mContext) {
        String path = null;
        File dataDir = mContext.getApplicationContext().getFilesDir();
        if (dataDir != null)
            path = dataDir.getAbsolutePath() + File.separator + modelName;
        return path;

    }

    /**
     * Resolves modelName to the same files-dir path used for the copy; an IOException from
     * ZipExtractor is printed and reported as false.
     */
    private boolean unzipShader(String modelName, String toFilePath, Context mContext) {
        String zipPath = getShaderFilePath(modelName, mContext);
        String shaderPath = toFilePath;
        boolean isZipSuc = false;
        try {
            isZipSuc = ZipExtractor.unzip(zipPath, shaderPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isZipSuc;
    }

    private String getUnzipDir() {

        // Built from the application on each call, so it does not depend on the Context handed to
        // updateShaderFromAssets.
        return AppContexts.getApplication().getApplicationContext().getFilesDir() + File.separator + "shaderzip";
    }


    /**
     * 删除文件和目录
     *
     * @param file 代表要删除的文件或目录
     * @return 删除成功返回为true, 删除失败返回false, file为null或不存在返回false
     */
    @Deprecated
    private static boolean deleteRecursively(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; results
        // for children are ignored and only the final delete of file decides the return value.
        boolean isSuccess = false;
        if (file == null || !file.exists()) {
            return isSuccess;
        }

        if (file.isFile()) {
            isSuccess = file.delete();
        } else if (file.isDirectory()) {
            // 获得所有子目录和文件
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isFile()) {
                    // 删除文件
                    f.delete();
                } else if (f.isDirectory()) {
                    // 递归
                    deleteRecursively(f.getAbsolutePath());
                }
            }
            // 最后删除当前的目录
            isSuccess = file.delete();
        }
        return isSuccess;
    }

    /**
     * 删除文件和目录
     *
     * @param path 代表要删除的文件或目录的路径
     * @return 删除成功返回为true, 删除失败返回false
     */
    @Deprecated
    private static boolean deleteRecursively(String path) {
        boolean isSuccess = false;
        try {
            // Null or empty paths return false without touching the disk, and any exception raised
            // while deleting is swallowed and also reported as false.
            if (!StringUtils.isEmpty(path)) {
                File file = new File(path);
                isSuccess = deleteRecursively(file);
            }
        } catch (Exception exception) {
            isSuccess = false;
        }
        return isSuccess;
    }

}
