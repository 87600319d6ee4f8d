/*
 * Pairs an enum constant with an optional value in final fields. Two pairs are equal when they
 * have the same runtime class and equal type and value, and hashCode combines the same two fields.
 */
package com.quavatro.cyvozo.common.store;

import com.quavatro.cyvozo.base.utils.ObjectUtils;

public class EnumValuePair<T extends Enum, V> {
    public final T type;
    public final V value;

    public EnumValuePair(T type, V value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final EnumValuePair<?, ?> action = (EnumValuePair<?, ?>) o;
        return ObjectUtils.equal(this.type, action.type) && ObjectUtils.equal(this.value, action.value);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hash(this.type, this.value);
    }

    @Override
    public String toString() {
        if (value != null) {
            // Prints as "TYPE: value", or just the type name when value is null.
            return type.toString() + ": " + value.toString();
        }

        return type.toString();
    }
}
