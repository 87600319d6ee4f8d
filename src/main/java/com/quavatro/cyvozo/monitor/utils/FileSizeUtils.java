/*
 * Measures files and directory trees in bytes and converts byte counts between units, where size
 * type 1, 2, 3 or 4 means B, KB, MB or GB, each step a factor of 1024. Directory sizes come from
 * recursive walks that add up the length of every regular file, and getStorageInfo also records
 * each file's absolute path and byte count. formatFileSize turns a byte count either into a number
 * rounded to two decimals in a chosen unit or into text whose unit is picked by magnitude.
 * Failures are printed and leave a zero or default result.
 */
package com.quavatro.cyvozo.monitor.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.model.storage.AppStorageInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

/**
 * 文件大小类
 */
public class FileSizeUtils {

    /**
     *
     * @param dirOrFilePath 文件绝对路径或文件夹绝对路径
     * @param sizeType 大小单位
     * @return 存储信息
     */
    public static AppStorageInfo getStorageInfo(String dirOrFilePath,int sizeType){
        // Name and size type are set before the existence check, so a missing path still returns
        // an object carrying them, with the size left at its default.
        AppStorageInfo appStorageInfo=new AppStorageInfo();
        appStorageInfo.dirOrFileName = dirOrFilePath;
        appStorageInfo.sizeType = sizeType;
        File f = new File(dirOrFilePath);
        long fileSize = 0;
        if (f.exists()) {
            if (!f.isDirectory()) {//文件
                try {
                    // A regular file is measured and converted by getFileOrFilesSize, and fileList
                    // stays unset in this case.
                    appStorageInfo.dirOrFileSize = getFileOrFilesSize(f.getAbsolutePath(), sizeType);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            } else {//文件夹

                // Receives absolute path to byte count for every regular file found at any depth
                // below the directory.
                HashMap<String,Long> fileMap = new HashMap<String, Long>();

                try {
                    // The raw byte total is converted only after the walk, so rounding happens
                    // once on the sum rather than on each file.
                    fileSize = getFileSizes(f,fileMap);
                    appStorageInfo.dirOrFileSize = formatFileSize(fileSize,sizeType);
                    appStorageInfo.fileList = fileMap;
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        return appStorageInfo;

    }
    /**
     * 获取指定文件夹内所有文件大小的和
     * @param file file
     * @return size
     */
    private static synchronized long getFileSizes(File file,HashMap<String,Long> fileMap)  throws Exception{
        long size = 0;
        // listFiles gives null when the path is not a readable directory, and that case adds 0.
        File flist[] = file.listFiles();
        if(flist!=null){
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    // The same map is passed down, and the class lock taken by this synchronized
                    // method is reentrant, so nested calls do not block themselves.
                    size += getFileSizes(flist[i],fileMap);
                } else {
                    // getFileSize creates an empty file when the file no longer exists, so a file
                    // removed during the walk counts as 0 bytes.
                    long tmpFileSize = getFileSize(flist[i]);
                    size += tmpFileSize;
                    String tmpFilePath = flist[i].getAbsolutePath();
                    fileMap.put(tmpFilePath,tmpFileSize);
                }
            }
        }
        return size;
    }
    /**
     * 获取文件或文件夹大小
     * @param filePath 文件绝对路径或文件夹绝对路径
     */
    public static double getFileOrFilesSize(String filePath,int sizeType){
        File file=new File(filePath);
        long blockSize=0;
        try {
            // A directory is summed recursively; anything else, including a missing path, goes to
            // getFileSize, which creates the file and reports 0.
            if(file.isDirectory()){
                blockSize = getFileSizes(file);
            }else{
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // If the walk throws, blockSize is still 0 and the result is 0.0.
        return formatFileSize(blockSize, sizeType);
    }

    public static String getAutoFileOrFilesSize(String filePath){
        File file=new File(filePath);
        long blockSize=0;
        try {
            if(file.isDirectory()){
                blockSize = getFileSizes(file);
            }else{
                blockSize = getFileSize(file);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        // Measured exactly as in getFileOrFilesSize, but formatFileSize(long) chooses the unit.
        return formatFileSize(blockSize);
    }

    /**
     * 取得文件大小，文件不存在时创建空文件
     *
     * @param f 文件
     */
    private static synchronized long getFileSize(File f) {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                // The stream is only opened and closed, never read; if opening throws, the length
                // is never taken and size stays 0.
                fis = new FileInputStream(f);
                // The byte count is taken from the file's length after the stream is opened.
                size = f.length();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }else{
            try {
                // A missing file is created empty and reported as 0 bytes; a failure to create it
                // is only printed.
                f.createNewFile();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return size;
    }


    /**
     * 取得文件夹大小  (会递归)
     *
     * @param f 文件夹
     */
    private static synchronized long getFileSizes(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        // A null listing, from a non-directory or an I/O error, counts as 0 bytes.
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size += getFileSizes(flist[i]);
            } else {
                size += getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 转换文件大小(自动转换)
     */
    public static String formatFileSize(long fileS) {
        String wrongSize = "0B";
        try {
            // This format uses the default locale's symbols, so the decimal separator can differ
            // from device to device.
            DecimalFormat df = new DecimalFormat("#0.00");
            // Zero returns "0B" at once; negative values land in the first branch because they are
            // below 1024.
            if (fileS == 0) {
                return wrongSize;
            }
            // Thresholds are powers of 1024: 1536 bytes is not below 1024 but is below 1048576, so
            // it becomes 1536 / 1024 = 1.5, formatted as "1.50KB".
            if (fileS < 1024) {
                wrongSize = df.format((double) fileS) + "B";
            } else if (fileS < 1048576) {
                wrongSize = df.format((double) fileS / 1024) + "KB";
            } else if (fileS < 1073741824) {
                wrongSize = df.format((double) fileS / 1048576) + "MB";
            } else {
                wrongSize = df.format((double) fileS / 1073741824) + "GB";
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return wrongSize;
    }


    /**
     * 转换文件大小(指定文件类型)
     */
    public static double formatFileSize(long fileS,int sizeType) {
        double fileSizeLong = 0.0;
        try {
            // Locale.US fixes the decimal separator to a dot so Double.valueOf can parse the text
            // back; 1536 bytes with type 2 gives "1.50", which becomes 1.5.
            DecimalFormat df = new DecimalFormat("#0.00", DecimalFormatSymbols.getInstance(Locale.US));
            // A size type outside 1 to 4 matches no case and returns 0.0.
            switch (sizeType) {
                case 1:
                    fileSizeLong = Double.valueOf(df.format((double) fileS));
                    break;
                case 2:
                    fileSizeLong = Double.valueOf(df.format((double) fileS / 1024 ));
                    break;
                case 3:
                    fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
                    break;
                case 4:
                    fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824 ));
                    break;
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return fileSizeLong;
    }

    /**
     * 根据大小类型转换总字节数
     */
    public static long getBytesTotal(long total,int type){
        // Multiplies a count in the given unit back into bytes, so 3 with type 3 gives 3 * 1048576
        // = 3145728; an unknown type gives 0.
        long sizeTotal=0;
        switch (type){
            case 1:
                sizeTotal=total;//B
                break;
            case 2:
                sizeTotal=total*1024;//KB
                break;
            case 3:
                sizeTotal=total*1048576;//MB
                break;
            case 4:
                sizeTotal=total*1073741824;//GB
                break;
        }
        return sizeTotal;
    }


    /**
     * 根据大小类型获取大小单位
     */
    public static String getUnitByType(int type)
    {
        // An unknown type returns an empty unit.
        String unit="";
        switch (type){
            case 1:
                unit="B";//B
                break;
            case 2:
                unit="KB";//KB
                break;
            case 3:
                unit="MB";//MB
                break;
            case 4:
                unit="GB";//GB
                break;
        }
        return unit;
    }

}
