/*
 * Answer listing the head frames the user may wear, each as UserModel's HeadFrameInfo, in
 * head_frame.
 */
package com.quavatro.cyvozo.business.user.portrait.model.result;

import com.quavatro.cyvozo.common.plugin.model.BaseModel;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import java.util.ArrayList;

/**
 * Head frames the user may wear.
 */
public class GetFramesResult extends BaseModel {
    public ArrayList<UserModel.HeadFrameInfo> head_frame;
}
