/*
 * Declares an empty event type with no fields or methods.
 */
package qualerix.event;

public class TouchInputEvent {
}
