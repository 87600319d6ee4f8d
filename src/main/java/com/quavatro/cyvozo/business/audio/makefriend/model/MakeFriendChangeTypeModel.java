/*
 * Response model whose data holds a list of classes, each with an id, name, picture and an int
 * selected flag. Data starts its classes list empty rather than null when built by its
 * constructor.
 */
package com.quavatro.cyvozo.business.audio.makefriend.model;

import com.quavatro.cyvozo.base.utils.ProguardKeep;
import com.quavatro.cyvozo.common.plugin.model.BaseModel;

import java.util.ArrayList;

public class MakeFriendChangeTypeModel extends BaseModel implements ProguardKeep{

    public Data data;

    public static class Data implements ProguardKeep {

        public ArrayList<Item> classes = new ArrayList<>();
    }

    public static class Item implements ProguardKeep {

        public String class_id;
        public String name; //分类名称
        public String pic; //分类图片
        public int selected; //是否选中该分类
    }

}
