package kd.bos.entity;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ExtendedDataEntitySet {
    public ExtendedDataEntity[] FindByEntityKey(String entityKey) {
        throw new UnsupportedOperationException("ExtendedDataEntitySet.FindByEntityKey");
    }
}
