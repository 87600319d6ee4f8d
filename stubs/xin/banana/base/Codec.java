package xin.banana.base;

/**
 * Stand-in for the xin.banana functional library (not served by a registry): a conversion from
 * one value to another.
 */
public interface Codec<F, T> {
    T apply(F from);
}
