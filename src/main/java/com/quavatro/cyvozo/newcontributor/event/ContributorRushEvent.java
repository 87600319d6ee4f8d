package com.quavatro.cyvozo.newcontributor.event;

/**
 * The viewer chose to climb the contributor list: the room opens its gift wall.
 */
public class ContributorRushEvent {
}
