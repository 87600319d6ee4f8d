package xin.banana.function;

/**
 * Stand-in for the xin.banana functional library: takes a value.
 */
public interface Consumer<T> {
    void accept(T value);
}
