/*
 * Plain holder for share data that the platform share classes read. All fields are public and
 * nothing is checked, so any of them may be null.
 */
package com.quavatro.cyvozo.webkit.share.platform;

import com.quavatro.cyvozo.common.widget.webkit.bridge.model.ShareInfoModel;

import java.util.ArrayList;
import java.util.List;

public class ShareEntity {
    public String title;
    public String content;
    public String url;
    public String imgUrl;
    public String imgPath;
    public String extraText;
    public String extraUrl;
    public ArrayList<String> imageUrls;
    public List<ShareInfoModel.ExtraItem> extraItems;
    public List<ShareInfoModel.ShareData> shareDataList;
    public ArrayList<String> platforms;

    public ShareEntity(){}

    /**
     * The parameter order (title, imgUrl, imgPath, url, content) differs from the field order, so
     * callers can easily swap url and content. The list fields, extraText and extraUrl stay null.
     */
    public ShareEntity(String title, String imgUrl, String imgPath,String url, String content) {
        this.title = title;
        this.imgUrl = imgUrl;
        this.url = url;
        this.imgPath = imgPath;
        this.content = content;
    }
}
