package kd.bos.isv;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ISVService {
    public static ISVInfo getISVInfo() {
        throw new UnsupportedOperationException("ISVService.getISVInfo");
    }
}
