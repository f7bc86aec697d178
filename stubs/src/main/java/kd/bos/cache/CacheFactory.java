package kd.bos.cache;

/** Stand-in for the platform type of this name: only the members this module calls. */
public abstract class CacheFactory {
    public static CacheFactory getCommonCacheFactory() {
        throw new UnsupportedOperationException("CacheFactory.getCommonCacheFactory");
    }

    public abstract DistributeSessionlessCache getDistributeSessionlessCache(String region);
}
