/*
 * Stores the three arguments of ResManager.loadKDString and repeats the lookup on every call
 * instead of keeping a translated string.
 */
package kd.scmc.invp.common.enumeration;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description: 枚举多语言文本，取值时按当前语言加载
 */
public class MultiLangEnumBridge {

    private final String description;
    private final String resourceId;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceId, String systemType) {
        this.description = description;
        this.resourceId = resourceId;
        this.systemType = systemType;
    }

    public String loadKDString() {
        return ResManager.loadKDString(description, resourceId, systemType);
    }
}
