/*
 * Event carrying the saved crop path, posted on EventBus by CropBaseView for type 10.
 */
package com.quavatro.cyvozo.common.widget.crop;

public class LocalImageFile {

    public LocalImageFile(String fileLocalPath) {
        this.localPath = fileLocalPath;
    }
    public String localPath;
}
