package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform type of this name: caches shared by every thread of this process, one per region. */
public abstract class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory() {
        private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

        @Override
        public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
            return regions.computeIfAbsent(region, key -> new DistributeSessionlessCache() {
                private final Map<String, String> values = new ConcurrentHashMap<>();

                @Override
                public boolean contains(String key) {
                    return values.containsKey(key);
                }

                @Override
                public String get(String key) {
                    return values.get(key);
                }

                @Override
                public void put(String key, String value) {
                    values.put(key, value);
                }

                @Override
                public void remove(String key) {
                    values.remove(key);
                }
            });
        }
    };

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public abstract DistributeSessionlessCache getDistributeSessionlessCache(String region);
}
