/*
 * Defines the three initialization configuration items, each with a multilingual title and
 * description, and looks an item up by its title in the current language.
 */
package kd.scmc.invp.common.enumeration;

import kd.bos.dataentity.utils.StringUtils;

/**
 * @Description： 项目初始化配置字段
 */
public enum InitContextEnum {
    ResModule(
            new MultiLangEnumBridge("资源模型", "InitContextEnum_0","scmc-invp-form"),
            new MultiLangEnumBridge("生成需求、供应、安全库存天数、日均消耗量资源模型的配置","InitContextEnum_1","scmc-invp-form")),
    AlgoModule(
    		new MultiLangEnumBridge("算法模型", "InitContextEnum_2","scmc-invp-form"),
            new MultiLangEnumBridge("生成算法注册、算法方案的配置","InitContextEnum_3","scmc-invp-form")),
    LevelFactor(
    		new MultiLangEnumBridge("水位因子模型", "InitContextEnum_4","scmc-invp-form"),
            new MultiLangEnumBridge("生成水位因子计算规则的配置","InitContextEnum_5","scmc-invp-form"));

    private MultiLangEnumBridge name;
    private MultiLangEnumBridge value;

    InitContextEnum(MultiLangEnumBridge name, MultiLangEnumBridge value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Matches against the localized title, so callers must pass the text in the language active at
     * call time; returns null when no constant matches.
     */
    public static InitContextEnum fromName(String name) {
        for (InitContextEnum typeEnum : InitContextEnum.values()) {
            if (StringUtils.equals(name, typeEnum.getName())) {
                return typeEnum;
            }
        }
        return null;
    }

    public String getName() {
        return name.loadKDString();
    }

    /**
     * Both getters resolve their text on every call rather than caching it.
     */
    public String getValue() {
        return value.loadKDString();
    }
}
