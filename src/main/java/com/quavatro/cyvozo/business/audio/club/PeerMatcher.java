/*
 * Compares the users in a list of AudioLinkInfo with those in a list of BindInfo. Each item is
 * wrapped in a PeerKey that holds the user id and the item itself, each list becomes a set of
 * keys, and the two sets go to Iterables.symmetricDifference. Keys are compared by id only, so an
 * info entry and a bind entry for the same user count as the same peer.
 */
package com.quavatro.cyvozo.business.audio.club;

import com.quavatro.cyvozo.base.utils.ObjectUtils;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.common.collect.FluentIterable;
import com.quavatro.cyvozo.common.collect.Iterables;

import java.util.List;
import java.util.Set;

class PeerMatcher {

    /**
     * Wraps either an AudioLinkInfo or a BindInfo as info, so a key from either list can be
     * compared with a key from the other.
     */
    static final class PeerKey {
        final Object info;
        final int peerId;

        PeerKey(int id, Object o) {
            this.peerId = id;
            this.info = o;
        }

        // Keys are equal when their peer ids match; the attached info is ignored
        @Override
        public boolean equals(Object o) {
            boolean z = true;
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (this.peerId != ((PeerKey) o).peerId) {
                z = false;
            }
            return z;
        }

        @Override
        public int hashCode() {
            // Hashes only the id, which keeps it consistent with equals.
            return ObjectUtils.hash(new Object[]{Integer.valueOf(this.peerId)});
        }

        public static PeerKey fromLinkInfo(AudioLinkInfo obj) {
            // Needs obj.u to be non-null; a null user throws NullPointerException here.
            return new PeerKey(obj.u.id, obj);
        }

        public static PeerKey fromBindInfo(AudioLinkReceiverController.BindInfo obj) {
            return new PeerKey(obj.linkInfo.linkUserModel.id, obj);
        }
    }

    Set<PeerKey> matchPeers(List<AudioLinkInfo> audioLinkInfoList, List<AudioLinkReceiverController.BindInfo> bindInfoList) {
        // Building a set means entries with the same user id in one list collapse into one key.
        // Example: PeerKey(7, infoA) and PeerKey(7, bindB) are equal.
        Set<PeerKey> lPeer = FluentIterable.from(audioLinkInfoList).map(PeerKey::fromLinkInfo).toSet();
        Set<PeerKey> rPeer = FluentIterable.from(bindInfoList).map(PeerKey::fromBindInfo).toSet();
        return Iterables.symmetricDifference(lPeer, rPeer);
    }
}
