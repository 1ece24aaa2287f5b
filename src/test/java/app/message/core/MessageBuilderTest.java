/*
 * Checks the builder contract using Note, a message with one required field. build fails while
 * text is unset. A built message is frozen and is the same instance that buildPartial and a clone
 * return. A later write goes to a fresh copy, so earlier results and the default instance keep
 * their values.
 */
package app.message.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MessageBuilderTest {
    /** A message with one required field. */
    public static class Note extends LiteMessage<Note, Note.Builder> {
        /**
         * Frozen when the class loads. Each new Builder starts from it, so it must never take a
         * write.
         */
        static final Note DEFAULT = new Note();

        static {
            DEFAULT.makeImmutable();
        }

        String text;

        @Override
        public boolean isInitialized() {
            return text != null;
        }

        @Override
        protected Object dynamicMethod(int action, Object arg0, Object arg1) {
            // Action 5 is the code that LiteMessage gives for a new builder. Every other action
            // returns null here.
            return action == 5 ? new Builder() : null;
        }

        public static class Builder extends MessageBuilder<Note, Builder> {
            Builder() {
                super(DEFAULT);
            }

            Builder setText(String text) {
                // Called before every write, so a frozen message is copied first instead of being
                // changed.
                ensureOwnCopy();
                ((Note) message).text = text;
                return this;
            }
        }
    }

    @Test
    public void buildFreezesAndLaterWritesGoToACopy() {
        Note.Builder builder = new Note.Builder();
        try {
            builder.build();
            fail("an uninitialized message was built");
        } catch (UninitializedException expected) {
        }

        Note first = builder.setText("a").build();
        assertFalse(first.isMutable());
        assertSame(first, builder.buildPartial());

        MessageBuilder copy = builder.clone();
        assertSame(first, copy.buildPartial());

        // first was frozen by build, so this write lands in a copy, which the assertions below
        // tell apart.
        Note second = builder.setText("b").build();
        assertNotSame(first, second);
        assertEquals("a", first.text);
        assertEquals("b", second.text);
        assertEquals("a", ((Note) copy.build()).text);
        assertNull(Note.DEFAULT.text);
    }
}
