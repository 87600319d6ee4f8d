/*
 * Holds one name string set in the constructor, with a getter and no setter.
 */
package com.cyvozo.gift.enterroom.label;

public class NameHolder {

    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
