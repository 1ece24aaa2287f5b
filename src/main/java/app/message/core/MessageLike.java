package app.message.core;

/**
 * What every message offers, whatever its type.
 */
public interface MessageLike {
    /** False while a field that the message needs is still unset. */
    boolean isInitialized();
}
