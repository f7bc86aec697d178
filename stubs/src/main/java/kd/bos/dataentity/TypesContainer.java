package kd.bos.dataentity;

import kd.bos.exception.KDBizException;

/** Stand-in for the platform type of this name: resolves a class by its name, and creates plug-ins, tasks and controls named in metadata. */
public class TypesContainer {
    @SuppressWarnings("unchecked")
    public static <T> Class<T> getOrRegister(String className) {
        try {
            return (Class<T>) Class.forName(className.trim());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Class not found: " + className, e);
        }
    }

    /** A new instance of the named class, by its public no-argument constructor. */
    @SuppressWarnings("unchecked")
    public static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException("Class " + className + " cannot be created: " + e);
        }
    }
}
