/*
 * Holds UserActionJson.INSTANCE as an implicitly static final constant for BaseConstants to read.
 */
package app.constants2;

public interface ServiceRegistry {

    UserActionJson delegate = UserActionJson.INSTANCE;
}
