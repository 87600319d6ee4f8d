package org.cocos2dx.lib;

import android.graphics.Bitmap;

/**
 * Stand-in for cocos2d-x's head picture entry: a picture to put on a bone of a Spine animation.
 */
public class SpineHeadEntity {
    public String boneName;
    public String spineName;
    public Bitmap bitmap;
}
