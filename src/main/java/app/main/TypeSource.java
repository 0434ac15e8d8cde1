package app.main;

/**
 * An object whose generic interface type the reflection factory renders as text.
 */
public interface TypeSource {
}
