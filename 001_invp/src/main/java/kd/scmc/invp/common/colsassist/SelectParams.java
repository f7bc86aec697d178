/*
 * Carries the field tree JSON and the multi-select flag to the field selection form: toMap writes
 * them as custom parameters, and fillByFormShowParameter reads them back.
 */
package kd.scmc.invp.common.colsassist;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 字段选择树表单（invp_fieldselected）的参数，经表单自定义参数传递
 */
public class SelectParams {

    private static final String JSON_TREE = "jsontree";
    private static final String IS_MULTI = "ismulti";

    private String jsonTree;
    private boolean multi;

    public void fillByFormShowParameter(Map<String, Object> customParams) {
        jsonTree = (String) customParams.get(JSON_TREE);
        // Only a Boolean true counts; a missing value or the text "true" gives false.
        multi = Boolean.TRUE.equals(customParams.get(IS_MULTI));
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>(2);
        map.put(JSON_TREE, jsonTree);
        map.put(IS_MULTI, multi);
        return map;
    }

    public String getJsonTree() {
        return jsonTree;
    }

    public void setJsonTree(String jsonTree) {
        this.jsonTree = jsonTree;
    }

    public boolean isMulti() {
        return multi;
    }
}
