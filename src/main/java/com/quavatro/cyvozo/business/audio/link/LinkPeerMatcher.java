/*
 * Compares the link users the server reports with the receivers bound locally, by user id alone.
 * Both lists are mapped to LinkPeer keys and the symmetric difference is returned. Peers on only
 * one side are kept, and info shows which side each came from.
 */
package com.quavatro.cyvozo.business.audio.link;

import com.quavatro.cyvozo.base.utils.HashUtils;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.functional.FluentIterable;
import com.quavatro.cyvozo.common.functional.IterableOps;

import java.util.List;
import java.util.Set;

class LinkPeerMatcher {
    /**
     * For example, left users {1, 2} and right users {2, 3} give peers 1 (holding its
     * AudioLinkInfo) and 3 (holding its BindInfo). Duplicate ids within one list collapse into one
     * entry when the set is built.
     */
    Set<LinkPeer> resolvePeers(List<AudioLinkInfo> lPeers, List<AudioLinkReceiver.BindInfo> rPeers) {
        Set<LinkPeer> left = FluentIterable.from(lPeers).map(LinkPeer::fromAudioLinkInfo).toSet();
        Set<LinkPeer> right = FluentIterable.from(rPeers).map(LinkPeer::fromBindInfo).toSet();
        return IterableOps.symmetricDifference(left, right);
    }

    static final class LinkPeer {
        final int userId;
        /**
         * Holds either an AudioLinkInfo or a BindInfo; it takes no part in equality.
         */
        final Object info;

        LinkPeer(int userId, Object info) {
            this.userId = userId;
            this.info = info;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LinkPeer that = (LinkPeer) o;
            // Equality looks only at userId, so entries for the same user from the two lists
            // cancel out in the symmetric difference.
            return userId == that.userId;
        }

        @Override
        public int hashCode() {
            return HashUtils.hash(userId);
        }

        static public LinkPeer fromAudioLinkInfo(AudioLinkInfo obj) {
            return new LinkPeer(obj.u.id, obj);
        }

        static public LinkPeer fromBindInfo(AudioLinkReceiver.BindInfo obj) {
            return new LinkPeer(obj.linkInfo.linkUserModel.id, obj);
        }
    }
}
