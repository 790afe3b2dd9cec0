/*
 * Abstract unchecked exception base that declares no constructors, so subclasses get only the
 * implicit no-argument one.
 */
package app.errors;

public abstract class BaseRuntimeException extends RuntimeException {
}
