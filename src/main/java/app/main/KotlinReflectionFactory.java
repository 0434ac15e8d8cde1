package app.main;

/**
 * Plain reflection factory, used when the full Kotlin reflection implementation is absent.
 */
public class KotlinReflectionFactory {
    public ReflectedClass getKotlinClass(Class jClass) {
        return new ReflectedClass(jClass);
    }

    /** The plain factory has nothing to prepare. */
    public void prepare(ContextSource context) {
    }

    /** The text of the first generic interface the object's class implements. */
    public String render(TypeSource type) {
        // This takes the first interface declared directly on the class. A class that declares
        // none makes the index throw.
        return type.getClass().getGenericInterfaces()[0].getTypeName();
    }
}
