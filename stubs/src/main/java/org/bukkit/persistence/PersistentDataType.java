// Stand-in of the server API for running the plugin outside a real server; not the real API.
package org.bukkit.persistence;

/**
 * How a value is kept in a {@link PersistentDataContainer}: the stored (primitive) class P and the
 * class C the plugin sees. The stand-in types store the value as it is.
 */
public class PersistentDataType<P, C> {
    public static final PersistentDataType<String, String> STRING = new PersistentDataType<>(String.class, String.class);
    public static final PersistentDataType<Long, Long> LONG = new PersistentDataType<>(Long.class, Long.class);

    private final Class<P> primitive;
    private final Class<C> complex;

    protected PersistentDataType(Class<P> primitive, Class<C> complex) {
        this.primitive = primitive;
        this.complex = complex;
    }

    public Class<P> getPrimitiveType() { return primitive; }
    public Class<C> getComplexType() { return complex; }

    /** Turns a plugin value into what is stored. */
    public P toPrimitive(C complex) { return primitive.cast(complex); }

    /** Turns a stored value back into the plugin's value. */
    public C fromPrimitive(P primitive) { return complex.cast(primitive); }
}
