package app.main;

/**
 * A context holder that the reflection factory prepares.
 */
public interface ContextSource extends ContextHolder {
}
