package kd.bos.isv;

/** Stand-in for the platform type of this name: the developer (ISV) this installation belongs to, from the setting {@code invp.isv.id}. */
public class ISVService {
    public static ISVInfo getISVInfo() {
        return new ISVInfo(System.getProperty("invp.isv.id", "isv"));
    }
}
