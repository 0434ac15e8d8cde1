package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.function.Supplier;

import org.junit.Test;

public class ReflectionAccessTest {
    /**
     * Implements Supplier<String>, whose generic form the rendering below must keep.
     */
    static class Src implements Supplier<String>, TypeSource {
        @Override public String get() {
            return null;
        }
    }

    @Test
    public void createsClassesAndContexts() {
        assertSame(String.class, ReflectionAccess.createKotlinClass(String.class).jClass);
        ContextSource context = new ContextSource() { };
        assertSame(context, ReflectionAccess.setUpContext(context));
    }

    @Test
    public void rendersGenericInterfaceType() {
        // The type argument must appear, not just the raw interface name.
        assertEquals("java.util.function.Supplier<java.lang.String>",
                ReflectionAccess.renderType(new Src()));
    }
}
