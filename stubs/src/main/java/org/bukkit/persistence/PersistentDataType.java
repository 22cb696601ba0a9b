// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.persistence;

/**
 * A type of value a PersistentDataContainer stores: P is the stored (primitive) class, C the class
 * callers see. Every type here stores its values as they are, so P and C are the same.
 */
public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new Simple<>(Byte.class);
    PersistentDataType<Short, Short> SHORT = new Simple<>(Short.class);
    PersistentDataType<Integer, Integer> INTEGER = new Simple<>(Integer.class);
    PersistentDataType<Long, Long> LONG = new Simple<>(Long.class);
    PersistentDataType<Double, Double> DOUBLE = new Simple<>(Double.class);
    PersistentDataType<Float, Float> FLOAT = new Simple<>(Float.class);
    PersistentDataType<String, String> STRING = new Simple<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /** A type whose values are stored unchanged. */
    record Simple<T>(Class<T> type) implements PersistentDataType<T, T> {
        @Override
        public Class<T> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<T> getComplexType() {
            return type;
        }
    }
}
