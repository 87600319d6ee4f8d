/*
 * Turns numbered SVGA-playback steps and download steps into log text: the number, an arrow, then
 * that step's fixed label. Numbers without a case keep only the prefix.
 */
package com.cyvozo.gift.spine;

public class SpineLogMessages {

    public static String describeSvgaEvent(int event) {
        String logs = event + "-->";
        // For example, describeSvgaEvent(4) returns "4-->InkeSVGAParser onError", while 10 or -1
        // returns just "10-->" or "-1-->".
        switch (event) {
            case 0:
                logs = logs + "play";
                break;
            case 1:
                logs = logs + "event.filePath == null";
                break;
            case 2:
                logs = logs + "FileNotFoundException io异常";
                break;
            case 3:
                logs = logs + "InkeSVGAParser onComplete ";
                break;
            case 4:
                logs = logs + "InkeSVGAParser onError";
                break;
            case 5:
                logs = logs + "svga giftStart：";
                break;
            case 6:
                logs = logs + "SVGADrawable 头像加载完成：";
                break;
            case 7:
                logs = logs + "startAnimation:";
                break;
            case 8:
                logs = logs + "onErrorReturn:";
                break;
            case 9:
                logs = logs + "playSVGAEnd";
                break;
        }
        return logs;
    }

    public static String describeDownloadStep(int step) {
        String logs = step + "-->";
        // Download steps start at 1, so describeDownloadStep(0) returns "0-->" with no label.
        switch (step) {
            case 1:
                logs = logs + "senseList.size() == null";
                break;
            case 2:
                logs = logs + "downloadZipFileFromNet start";
                break;
            case 3:
                logs = logs + "文件是否存在：";
                break;
            case 4:
                logs = logs + "开始下载拼接参数:";
                break;
            case 5:
                logs = logs + "下载完成：";
                break;
            case 6:
                logs = logs + "zip 文件：";
                break;
            case 7:
                logs = logs + "file exists:";
                break;
            case 8:
                logs = logs + "解压是否成功:";
                break;
            case 9:
                logs = logs + "onErrorReturn";
                break;
        }
        return logs;
    }


    /**
     * Appends the key to a download-step label, not an SVGA one: (2, "k") gives
     * "2-->downloadZipFileFromNet start--k", and a null key prints as null.
     */
    public static String describeWithKey(int event, String key) {
        return describeDownloadStep(event) + "--" + key;
    }

    /**
     * Adds the value after three dashes: (7, "path", "x") gives "7-->file exists:--path---x".
     */
    public static String describeWithKeyAndValue(int event, String key, String value) {
        return describeDownloadStep(event) + "--" + key + "---" + value;
    }
}
