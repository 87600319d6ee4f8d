/*
 * Gift resource of type NOM_GIFT_RESOURCE with no extra model: getExtraModel always returns null.
 */
package com.cyvozo.gift.resource;

public class NomGiftResourceModel extends GiftResourceModel<Object>{
    @Override
    public int type() {
        return NOM_GIFT_RESOURCE;
    }

    @Override
    public Object getExtraModel() {
        return null;
    }
}
