package app.message.core;

/**
 * The builder surface that every message builder offers.
 */
public abstract class AbstractMessageBuilder<
    MessageType extends MessageLike,
    BuilderType extends AbstractMessageBuilder<MessageType, BuilderType>>
    implements Cloneable {

    @Override
    public abstract AbstractMessageBuilder clone();

    public abstract MessageLike getMessagePrototype();

    /** The message as built so far, whether or not it is initialized. */
    public abstract MessageType buildPartial();
}
