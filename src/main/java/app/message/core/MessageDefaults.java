/*
 * Declares an empty final class with no fields or methods.
 */
package app.message.core;

public final class MessageDefaults {

}
