package app.main;

/**
 * An object that can be handed to the reflection factory for setup.
 */
public interface ContextHolder {
}
