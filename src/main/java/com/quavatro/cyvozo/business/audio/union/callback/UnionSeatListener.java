/*
 * The same three callbacks as OnLinkUserClickListener, with the empty-seat callback named
 * onSeatClick.
 */
package com.quavatro.cyvozo.business.audio.union.callback;

import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;

public interface UnionSeatListener {
    void onSeatClick(int index);

    void onInfoClick(AudioLinkInfo audioLinkInfo);

    void onHeadClick(AudioLinkInfo audioLinkInfo,int index);
}
