package kd.scmc.invp.common.consts;

/**
 * @description: 公共常量
 */
public class CommonConst {

    /** 确认框自定义参数：修改前的值 */
    public static final String OLD_VALUE = "oldValue";

    /** 确认框自定义参数：修改后的值 */
    public static final String NEW_VALUE = "newValue";
}
