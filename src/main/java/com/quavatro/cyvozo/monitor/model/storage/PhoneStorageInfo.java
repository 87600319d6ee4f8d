/*
 * Holds device storage totals and the app's cache, data and code sizes, and builds a text report
 * from them. The three app sizes go through Android's Formatter, which needs a Context taken from
 * MonitorFactory. The four double fields are printed beside their descriptions with two decimals,
 * in the unit named by sizeType.
 */
package com.quavatro.cyvozo.monitor.model.storage;

import android.content.Context;
import android.text.format.Formatter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.monitor.MonitorFactory;
import com.quavatro.cyvozo.monitor.utils.FileSizeUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PhoneStorageInfo implements Serializable {

    /**
     * 当前手机的总内存
     */
    public double totalSize;

    /**
     * 当前手机的总内存描述
     */
    public String totalSizeDesc;

    /**
     * 当前手机的可使用内存
     */
    public double availableSize;

    /**
     * 当前手机的可使用内存描述
     */
    public String availableSizeDesc;

    /**
     * APP 缓存/缓存 总量
     */
    public double cacheSize;

    /**
     * APP 缓存/缓存描述
     */
    public String cacheSizeDesc;

    /**
     * APP 非缓存 总量
     */
    public double filesSize;

    /**
     * APP 非缓存 描述
     */
    public String filesSizeDesc;

    /**
     * 单位
     */
    public int sizeType;

    /**
     * Raw counts passed to Formatter.formatFileSize, which reads them as bytes.
     */
    public long appDataSize;
    public long appCacheSize;
    public long appCodeSize;

    @Override
    public String toString() {
        // toString therefore depends on MonitorFactory having a context available at the moment it
        // runs.
        Context context = MonitorFactory.getMonitorContext().getContext();
        StringBuilder builder = new StringBuilder();
        builder.append("StorageInfo:\n");
        builder.append("\tCacheSize:").append("\t").append(Formatter.formatFileSize(context, appCacheSize)).append("\n");
        builder.append("\tDataSize:").append("\t").append(Formatter.formatFileSize(context, appDataSize)).append("\n");
        builder.append("\tCodeSize:").append("\t").append(Formatter.formatFileSize(context, appCodeSize)).append("\n");

        builder.append("\tItem").append("\t").append("Desc").append("\t").append("Unit(").append(FileSizeUtils.getUnitByType(sizeType)).append(")").append("\n");

        try {
            // "#0.00" always shows two decimals and at least one integer digit, e.g. 12.5 becomes
            // 12.50 and 0.456 becomes 0.46.
            DecimalFormat df = new DecimalFormat("#0.00");
            // BigDecimal throws NumberFormatException for a NaN or infinite double; the catch
            // below then keeps the rows already appended and drops the rest.
            BigDecimal totalSizeBd = new BigDecimal(totalSize);
            BigDecimal availableSizeBd = new BigDecimal(availableSize);
            BigDecimal cacheSizeBd = new BigDecimal(cacheSize);
            BigDecimal filesSizeBd = new BigDecimal(filesSize);

            builder.append("\tTotal Size:").append("\t").append(totalSizeDesc).append("\t").append(df.format(totalSizeBd)).append("\n");
            builder.append("\tAvail Size:").append("\t").append(availableSizeDesc).append("\t").append(df.format(availableSizeBd)).append("\n");
            builder.append("\tCache Size:").append("\t").append(cacheSizeDesc).append("\t").append(df.format(cacheSizeBd)).append("\n");
            builder.append("\tFiles Size:").append("\t").append(filesSizeDesc).append("\t").append(df.format(filesSizeBd)).append("\n");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        return builder.toString();
    }
}
