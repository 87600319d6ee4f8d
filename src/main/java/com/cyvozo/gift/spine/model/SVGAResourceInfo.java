/*
 * A distinct type for SVGA resource extras; it adds nothing to GiftExtraModel.
 */
package com.cyvozo.gift.spine.model;

public class SVGAResourceInfo extends GiftExtraModel {
}
