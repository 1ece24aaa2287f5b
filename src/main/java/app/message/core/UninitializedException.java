package app.message.core;

/**
 * Thrown by build when the message reports itself uninitialized.
 */
public class UninitializedException extends RuntimeException {
    public UninitializedException(MessageLike message) {
        super("Message missing required fields: " + message.getClass().getName());
    }
}
