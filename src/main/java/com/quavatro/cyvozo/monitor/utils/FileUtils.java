/*
 * Writes text files under the monitor's log directory, optionally Base64-encoding the text first,
 * deletes files and directory trees, and writes a whole file's Base64 encoding into another file.
 * saveFile and saveFileBase64 take the target directory from MonitorFactory's monitor context,
 * falling back to a MonitorLog folder under MonitorConstants' SD root path. Deletion descends
 * depth-first through delAllFile and delFolder so each subdirectory is emptied before it is
 * removed. base64File reads the source through file2Base64 and then writes the encoded text.
 */
package com.quavatro.cyvozo.monitor.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.model.MonitorConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * 写入指定路径的文件中
     * @throws Exception
     */
    public static void saveFile(String managePath,String fileName, String info) throws Exception {
        // Writes the text as given, without Base64.
        saveFileBase64(managePath,fileName,info,false);
    }
    /**
     * 写入指定路径的文件中
     * @throws Exception
     */
    public static void saveFileBase64(String managePath,String fileName, String content,boolean isBase64) throws Exception {

        // When external storage is not mounted, nothing is written and no exception is raised.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            String path = MonitorFactory.getMonitorContext().getMonitorPath();
            String pathTmp;
            // With no monitor path set, managePath "crash" and fileName "a.txt" resolve to the SD
            // root path plus /MonitorLog/crash/a.txt.
            if(TextUtils.isEmpty(path))
            {
                pathTmp =MonitorConstants.getSdRootPath()+"/MonitorLog/"+managePath;
            }else{
                pathTmp = path+"/"+managePath;
            }

            File pathFile = new File(pathTmp);
            if (!pathFile.exists()) {
                // Missing parent directories are created so that createNewFile and the output
                // stream can open the file.
                pathFile.mkdirs();
            }
            File file = new File(pathTmp+"/"+fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Both the Base64 input and the written bytes use the platform default charset through
            // getBytes().
            String targetContent=isBase64?Base64.encodeToString(content.getBytes(),Base64.DEFAULT):content;
            // Opening without append truncates, so each call replaces the file's earlier contents;
            // finally closes the stream even if the write throws, and that exception still reaches
            // the caller.
            FileOutputStream output = new FileOutputStream(pathTmp+"/"+fileName);
            try {
                output.write(targetContent.getBytes());
            } finally {
                output.close();
            }
        }
    }


    /**
     * 删除指定文件或文件夹及其文件夹下的所有文件
     *
     * @param filePath 要删除的文件路径
     */
    public static void removeFileOrDir(String filePath) {
        File file = new File(filePath);
        // A missing path is only logged; an existing one is handed to delAllFile.
        if (!file.exists()) {
            MonitorLogger.d(filePath + " not exist,no need to delete.");
        } else {
            delAllFile(filePath);
        }
    }

    /**
     * 删除指定文件夹下所有文件
     * @param path 文件夹完整绝对路径
     */
    private static void delAllFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            MonitorLogger.d("detele useless file: " + path);
            file.delete();
        }else if (file.isDirectory()) {
            String[] tempList = file.list();
            if (tempList == null) {
                return;
            }
            File temp = null;
            for (int i = 0; i < tempList.length; i++) {
                // Avoids a doubled separator when the path already ends with one.
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    MonitorLogger.d("detele useless file: " + temp.getAbsolutePath());
                    temp.delete();
                }
                // File.delete cannot remove a non-empty directory, so the subdirectory's contents
                // go first and the emptied folder afterwards.
                if (temp.isDirectory()) {
                    delAllFile(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                    delFolder(path + "/" + tempList[i]);// 再删除空文件夹
                }
            }
        }
    }

    /**
     * 删除文件夹
     * @param folderPath 文件夹完整绝对路径
     */
    private static void delFolder(String folderPath) {
        try {
            // Clears whatever is still inside before the delete, so this also works when given a
            // non-empty folder.
            delAllFile(folderPath); // 删除完里面所有内容
            String filePath = folderPath;
            filePath = filePath.toString();
            File myFilePath = new File(filePath);
            myFilePath.delete(); // 删除空文件夹
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }


    /**
     * 文件转base64编码并写入目标文件
     *
     * @param srcFile 源文件路径
     * @param destFile 目标文件路径
     */
    public static void base64File(String srcFile,String destFile){
        //1.把文件转换成Base64
        String data=file2Base64(srcFile);

        //2.把data写到目标文件
        try {
            // If file2Base64 could not open the source, data encodes zero bytes and the
            // destination file is still created.
            FileOutputStream fos=new FileOutputStream(destFile);
            try {
                fos.write(data.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 文件转base64编码
     *
     * @param filePath 文件绝对路径
     */
    private static String file2Base64(String filePath) {
        String data = null;
        FileInputStream objFileIS = null;
        try {
            objFileIS = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        ByteArrayOutputStream objByteArrayOS = new ByteArrayOutputStream();
        byte[] byteBufferString = new byte[1024];
        if (objFileIS != null) {
            try {
                // Reads in 1024-byte chunks and appends only the readNum bytes filled on each
                // pass, until read returns -1.
                for (int readNum; (readNum = objFileIS.read(byteBufferString)) != -1; ) {
                    objByteArrayOS.write(byteBufferString, 0, readNum);
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            } finally {
                try {
                    objFileIS.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        // Encoding runs even after a failed open or read, so the result covers whatever bytes were
        // collected, possibly none.
        data = Base64.encodeToString(objByteArrayOS.toByteArray(), Base64.DEFAULT);
        return data;
    }


}
