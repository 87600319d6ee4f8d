/*
 * Adds the animation time and gesture prompt URL, which SenseTimeResourcesModel fills only when
 * the extra type is 5.
 */
package com.cyvozo.gift.spine.model;

public class SenseTimeResourceExtraModel extends BaseGiftExtraModel {
    public int animationTime;
    public String gesturePromptUrl;

    @Override
    public String toString() {
        return "SenseTimeResourceExtraModel{" +
                "animation_time=" + animationTime +
                '}';
    }
}
