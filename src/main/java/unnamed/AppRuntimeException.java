/*
 * Declares an unchecked exception type with no state of its own.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException {
}
