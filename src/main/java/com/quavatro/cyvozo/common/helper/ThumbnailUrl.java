/*
 * Describes a sized thumbnail request. From an image URL and a type and size code it derives a
 * target width and height, then builds a disk cache file name and a sized network URL from them.
 * Both dimensions are computed once in the constructor, so getCacheKey and getCachePath use the
 * values fixed at construction.
 */
package com.quavatro.cyvozo.common.helper;

import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.R;
import com.quavatro.cyvozo.common.storage.StoragePaths;
import com.quavatro.cyvozo.common.widget.ScreenUtils;

//图片小图的有缘磁盘缓存机制Key
public class ThumbnailUrl {
    private String url; //图片的小图Url（原始的）
    private int type;   //小图的类型
    private int size;   //小图的大小

    /**
     * Pixel size of a dimension resource, read once from the app context when the class loads.
     */
    private static final int thumbnailSize = ResourceUtils.getAppContext().getResources().getDimensionPixelSize(R.dimen.dimens_dip_40);

    private int width;
    private int height;

    public ThumbnailUrl(String url, int type, int size){
        this.url = url;
        this.type = type;
        this.size = size;

        computeHeight();
        computeWidth();
    }

    private void computeWidth(){
        // Type 1 gives the small fixed size, type 2 the screen width and type 10 gives -1. Any
        // other type ends with width 0, because each size case sets 0 and unmatched sizes leave
        // the field at its default.
        switch (type){
            case 1:
                width = thumbnailSize;
                break;
            case 2:
                width = ScreenUtils.getScreenWidth(ResourceUtils.getAppContext());
                break;
            case 10:
                width = -1;
                break;
            default:
                switch (size){
                    case 1:
                        width = 0;
                        break;
                    case 2:
                        width = 0;
                        break;
                    case 3:
                        width = 0;
                        break;
                    case 4:
                        width = 0;
                        break;
                }
                break;
        }
    }

    private void computeHeight(){
        switch (type){
            case 1:
                height = thumbnailSize;
                break;
            case 2:
                // Height also takes the screen width, so type 2 is square.
                height = ScreenUtils.getScreenWidth(ResourceUtils.getAppContext());
                break;
            case 10:
                height = -1;
                break;
            default:
                switch (size){
                    case 1:
                        height = 0;
                        break;
                    case 2:
                        height = 0;
                        break;
                    case 3:
                        height = 0;
                        break;
                    case 4:
                        height = 0;
                        break;
                }
                break;
        }
    }

    //作为磁盘缓存文件名
    public String getCacheKey(){
        // Example: url "u" with width and height 40 gives "u4040"; the decimal text of its hash
        // code is MD5-hashed to form the file name under the image cache directory.
        String s = url + width + height;
        int hashCode = s.hashCode();
        return StoragePaths.getImageCachePath().concat("/").concat(Md5Utils.md5OfBytes(Integer.toString(hashCode).getBytes()));
    }

    //作为网络加载地址
    public String getCachePath(){
        // Passes the original URL and the computed dimensions to the shared URL builder.
        return CommonUtils.buildSizedImageUrl(url, width, height);
    }

}
