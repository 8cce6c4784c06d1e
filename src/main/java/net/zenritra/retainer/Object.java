package net.zenritra.retainer;

/**
 * Saving and restoring states.
 */
public interface Object<T> {
    /**
     * Saving states.
     *
     * @param state the target.
     */
    void save(T state);

    /**
     * Restoring states.
     *
     * @param state the target.
     */
    void restore(T state);
}
