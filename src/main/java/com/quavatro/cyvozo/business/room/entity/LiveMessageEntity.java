package com.quavatro.cyvozo.business.room.entity;

import java.util.ArrayList;


/**
 * A pushed room message packet: sender, target, payload and the public messages it carries.
 */
public class LiveMessageEntity {

    public int userid;
    public int dest;
    public String p;
    public String liveid;
    public ArrayList<PublicMessage> publicMessages = new ArrayList<>();
}
