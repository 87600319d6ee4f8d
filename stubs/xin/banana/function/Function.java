package xin.banana.function;

/**
 * Stand-in for the xin.banana functional library: a function of one value.
 */
public interface Function<F, T> extends xin.banana.base.Codec<F, T> {
}
