package app.message.core;

/**
 * A message whose instances start mutable and are frozen once built. Each message type keeps one
 * frozen default instance, which makes its fresh instances and, through dynamicMethod, its
 * builders.
 */
public abstract class LiteMessage<
    MessageType extends LiteMessage<MessageType, BuilderType>,
    BuilderType extends MessageBuilder<MessageType, BuilderType>>
    implements MessageLike {

    private boolean mutable = true;

    public boolean isMutable() {
        return mutable;
    }

    public void makeImmutable() {
        mutable = false;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }

    /** A fresh, mutable instance of this message's class with every field at its default. */
    public MessageType newMutableInstance() {
        try {
            return (MessageType) getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the type's action of that code; 5 gives a new builder of the type. */
    protected abstract Object dynamicMethod(int action, Object arg0, Object arg1);
}
