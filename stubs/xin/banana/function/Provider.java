package xin.banana.function;

/**
 * Stand-in for the xin.banana functional library: gives a value on each call.
 */
public interface Provider<T> {
    T get();
}
