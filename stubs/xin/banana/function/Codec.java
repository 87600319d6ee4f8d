package xin.banana.function;

/**
 * Stand-in for the xin.banana functional library: a conversion from one value to another.
 */
public interface Codec<F, T> extends xin.banana.base.Codec<F, T> {
}
