/*
 * Builds a message by editing a mutable working copy made from an immutable default instance.
 * buildPartial freezes that copy in place and hands it out, so a mutator must call ensureOwnCopy
 * first. ensureOwnCopy swaps in a new mutable instance filled from the frozen one through the
 * schema registry. build adds an initialization check on top.
 */
package app.message.core;

public class MessageBuilder<
    MessageType extends LiteMessage<MessageType, BuilderType>,
    BuilderType extends MessageBuilder<MessageType, BuilderType>>
    extends AbstractMessageBuilder<MessageType, BuilderType> {

    private final LiteMessage defaultInstance;

    protected LiteMessage message;

    protected MessageBuilder(MessageType defaultInstance) {
        this.defaultInstance = defaultInstance;

        // Rejected because the default instance is the template that every fresh working copy is
        // created from.
        if (defaultInstance.isMutable()) {
            throw new IllegalArgumentException("Default instance must be immutable.");
        }

        message = this.defaultInstance.newMutableInstance();
    }

    @Override
    public final MessageBuilder clone() {
        // action code 5 yields a new builder for this message type
        MessageBuilder builder = (MessageBuilder) defaultInstance.dynamicMethod(5, null, null);
        // Freezes this builder's message; both builders then share it until one writes and
        // ensureOwnCopy gives it a private copy.
        builder.message = buildPartial();
        return builder;
    }

    @Override
    public final MessageLike getMessagePrototype() {
        throw null;
    }

    /** Freezes the working message and returns it. */
    @Override
    public MessageType buildPartial() {
        if (!message.isMutable()) {
            return (MessageType) message;
        }
        message.makeImmutable();
        return (MessageType) message;
    }

    public final MessageType build() {
        MessageType result = buildPartial();
        if (!result.isInitialized()) {
            throw new UninitializedException(result);
        }
        return result;
    }

    protected final void ensureOwnCopy() {
        if (!message.isMutable()) {
            copyOnWrite();
        }
    }

    /** Replaces the working message with a fresh mutable copy of it. */
    protected void copyOnWrite() {
        LiteMessage newMessage = defaultInstance.newMutableInstance();
        LiteMessage oldMessage = message;
        SchemaRegistry.getInstance().schemaFor(newMessage.getClass()).mergeFrom(newMessage, oldMessage);
        message = newMessage;
    }
}
