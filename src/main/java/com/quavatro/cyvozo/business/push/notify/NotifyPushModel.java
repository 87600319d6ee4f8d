package com.quavatro.cyvozo.business.push.notify;

import com.quavatro.cyvozo.base.utils.ProguardKeep;

/**
 * A notification push that a vendor channel showed itself: the page it opens when tapped and the
 * task it belongs to.
 */
public class NotifyPushModel implements ProguardKeep {
    public String link;
    public String taskid;
    public String busi_type;
    public long msgtime;
    public String title;
    public String abs;
}
