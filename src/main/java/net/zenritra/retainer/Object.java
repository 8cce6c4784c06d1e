package net.zenritra.retainer;

/**
 * Saving and restoring states.
 */
public interface Object<T> {
    /**
     * Saving states.
     *
     * @param target the target.
     */
    void save(T target);

    /**
     * Restoring states.
     *
     * @param target the target.
     */
    void restore(T target);
}
