package kd.bos.dataentity;

/** Stand-in for the platform type of this name: resolves a class by its name. */
public class TypesContainer {
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getOrRegister(String className) {
        try {
            return (Class<T>) Class.forName(className.trim());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Class not found: " + className, e);
        }
    }
}
