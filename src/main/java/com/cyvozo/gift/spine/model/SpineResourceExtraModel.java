/*
 * Reuses BaseGiftExtraModel's type, zip URL and md5 fields unchanged, adding nothing.
 */
package com.cyvozo.gift.spine.model;

public class SpineResourceExtraModel extends BaseGiftExtraModel {
}
