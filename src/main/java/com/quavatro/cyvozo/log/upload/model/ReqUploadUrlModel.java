package com.quavatro.cyvozo.log.upload.model;

import java.util.ArrayList;

/**
 * The files of one upload by one user.
 */
public class ReqUploadUrlModel {
    public String uid;
    public ArrayList<UploadFileModel> entityList;
}
