/*
 * Holds one of two values, built with left or right, and runs exactly one of two actions in fold.
 * Equality and hashing compare both slots through HashUtils.
 */
package com.quavatro.cyvozo.common.functional;

import com.quavatro.cyvozo.base.utils.HashUtils;

import rx.functions.Action1;

public class Either<A, B> {

    public static <A, B> Either<A, B> left(A value) {
        return new Either<>(value, null);
    }

    public static <A, B> Either<A, B> right(B value) {
        return new Either<>(null, value);
    }

    private Either(A left, B right) {
        this.left = left;
        this.right = right;
    }

    public void fold(Action1<A> leftOption, Action1<B> rightOption) {

        // The branch depends on whether right is null, not on which factory was used: right(null)
        // folds as a left holding null, and left(x) always takes the left action.
        if (right == null) {
            leftOption.call(left);
        } else {
            rightOption.call(right);
        }
    }

    @Override
    public String toString() {
        return "Either{" +
                "left=" + left +
                ", right=" + right +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Either<?, ?> either = (Either<?, ?>) o;

        return HashUtils.equal(left, either.left) && HashUtils.equal(right, either.right);

    }

    @Override
    public int hashCode() {
        return HashUtils.hash(new Object[]{left, right});
    }

    private final A left;
    private final B right;


}
