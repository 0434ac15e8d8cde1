package app.main;

/**
 * Reflection handle for a Java class.
 */
public class ReflectedClass {
    public final Class<?> jClass;

    /**
     * The class is held as given and null is not checked.
     */
    public ReflectedClass(Class<?> jClass) {
        this.jClass = jClass;
    }
}
