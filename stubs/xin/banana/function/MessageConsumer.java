package xin.banana.function;

/**
 * Stand-in for the xin.banana functional library: takes each message of a batch.
 */
public interface MessageConsumer<T> {
    void accept(T message);
}
