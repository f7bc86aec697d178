package kd.bos.dataentity;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TypesContainer {
    public static <T> Class<T> getOrRegister(String className) {
        throw new UnsupportedOperationException("TypesContainer.getOrRegister");
    }
}
