/*
 * Builds localized prompt texts under the scmc-invp-form resource system type, filling each
 * placeholder with a field's display name or with a given entity name.
 */
package kd.scmc.invp.common.Lang;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * @description: 公共提示语
 */
public class InvpLang {

    private static final String SYSTEM_TYPE = "scmc-invp-form";

    /**
     * 请先选择字段
     */
    public static String plsSelectedValue(String entityNumber, String fieldKey) {
        return ResManager.loadKDString("请先选择{0}。", "InvpLang_0", SYSTEM_TYPE, getDisplayName(entityNumber, fieldKey));
    }

    /**
     * 请先录入字段
     */
    public static String plsInputValue(String entityNumber, String fieldKey) {
        return ResManager.loadKDString("请先录入{0}。", "InvpLang_1", SYSTEM_TYPE, getDisplayName(entityNumber, fieldKey));
    }

    /**
     * 切换实体将清空匹配分录，确认是否继续
     */
    public static String changeEntity(String systemType, String entityName) {
        // Takes the resource system type from the caller instead of SYSTEM_TYPE.
        return ResManager.loadKDString("切换{0}将清空匹配字段分录，确认是否继续操作？", "InvpLang_2", systemType, entityName);
    }

    private static String getDisplayName(String entityNumber, String fieldKey) {
        // Reads the display name in the current locale from the entity's metadata; a field the
        // entity does not have is shown as its raw key.
        IDataEntityProperty property = MetadataServiceHelper.getDataEntityType(entityNumber).findProperty(fieldKey);
        return property == null ? fieldKey : property.getDisplayName().getLocaleValue();
    }
}
