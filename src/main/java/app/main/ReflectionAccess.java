/*
 * Chooses one shared KotlinReflectionFactory when the class loads and routes every static helper
 * through it. The helpers are createKotlinClass, setUpContext and renderType. The full
 * implementation is loaded by name, and a plain KotlinReflectionFactory is used when it cannot be
 * loaded, cast or instantiated.
 */
package app.main;

public class ReflectionAccess {
    public static final KotlinReflectionFactory factory;

    static {
        KotlinReflectionFactory impl;
        try {
            // Only the four caught exceptions lead to the fallback; anything else thrown here
            // escapes the static initializer.
            impl = (KotlinReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException e) {
            impl = null;
        } catch (ClassNotFoundException e2) {
            impl = null;
        } catch (InstantiationException e3) {
            impl = null;
        } catch (IllegalAccessException e4) {
            impl = null;
        }
        // Falls back to the plain factory when the full reflection implementation is absent
        factory = impl == null ? new KotlinReflectionFactory() : impl;
    }

    public static ReflectedClass createKotlinClass(Class jClass) {
        return factory.getKotlinClass(jClass);
    }

    /**
     * Hands the same object back to the caller after the factory has prepared it, so calls can be
     * chained.
     */
    public static ContextHolder setUpContext(ContextSource context) {
        factory.prepare(context);
        return context;
    }

    public static String renderType(TypeSource type) {
        return factory.render(type);
    }
}
