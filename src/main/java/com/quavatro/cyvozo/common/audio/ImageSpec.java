/*
 * Works out target pixel dimensions for an image from its type and size code. It then derives a
 * cache file path and a resized-image URL from the URL and those dimensions. The constructor fixes
 * width and height once; getCacheKey and getResizeUrl only read them.
 */
package com.quavatro.cyvozo.common.audio;

import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.storage.CacheDirs;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

public class ImageSpec {
    /**
     * The pixel size of a dimension resource, read once at class load, so the application context
     * must be available before this class is first used.
     */
    private static final int defaultSize = AppContexts.getApplication().getResources().getDimensionPixelSize(R.dimen.dimens_dip_40);
    private int height = 0;
    private int size = 1;
    private String url = null;
    private int type = 0;
    private int width = 0;

    public ImageSpec(String url, int typeId, int spec) {
        this.url = url;
        this.type = typeId;
        this.size = spec;
        computeWidth();
        computeHeight();
    }

    /**
     * Type 1 gives the resource size, type 2 the screen width and type 10 gives -1. Any other type
     * yields 0, whatever the size code.
     */
    private void computeWidth() {
        switch (this.type) {
            case 1:
                this.width = defaultSize;
                return;
            case 2:
                this.width = ScreenUtils.getScreenWidth(AppContexts.getApplication());
                return;
            case 10:
                this.width = -1;
                return;
            default:
                switch (this.size) {
                    case 1:
                        this.width = 0;
                        return;
                    case 2:
                        this.width = 0;
                        return;
                    case 3:
                        this.width = 0;
                        return;
                    case 4:
                        this.width = 0;
                        return;
                    default:
                        this.width = 0;
                        return;
                }
        }
    }

    private void computeHeight() {
        switch (this.type) {
            case 1:
                this.height = defaultSize;
                return;
            case 2:
                // The height also takes the screen width, so type 2 gives a square as wide as the
                // screen.
                this.height = ScreenUtils.getScreenWidth(AppContexts.getApplication());
                return;
            case 10:
                this.height = -1;
                return;
            default:
                switch (this.size) {
                    case 1:
                        this.height = 0;
                        return;
                    case 2:
                        this.height = 0;
                        return;
                    case 3:
                        this.height = 0;
                        return;
                    case 4:
                        this.height = 0;
                        return;
                    default:
                        this.height = 0;
                        return;
                }
        }
    }

    /**
     * Hashes url, width and height joined as text, so url "u" with 0 and 0 hashes "u00". The
     * decimal string of that int hashCode is then MD5'd and placed under the new image cache
     * folder, so different sizes of one URL get separate entries.
     */
    public String getCacheKey() {
        return CacheDirs.getNewImageDir().concat("/").concat(Md5Utils.md5OfBytes(Integer.toString((this.url + this.width + this.height).hashCode()).getBytes()));
    }

    public String getResizeUrl() {
        return UserViewHelper.buildImageUrl(this.url, this.width, this.height);
    }
}
