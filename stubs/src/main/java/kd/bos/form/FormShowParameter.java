package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import kd.bos.bill.OperationStatus;

/** Stand-in for the platform type of this name: what a form is opened with: its form id, caption, status, custom parameters and close callback. */
public class FormShowParameter {
    private String appId;
    private String caption;
    private CloseCallBack closeCallBack;
    private String formId;
    private boolean hasRight;
    private String pageId;
    private OperationStatus status = OperationStatus.ADDNEW;
    private final Map<String, Object> customParams = new HashMap<>();
    private final OpenStyle openStyle = new OpenStyle();
    private final List<String> custPlugins = new ArrayList<>();

    public FormShowParameter() {
    }

    public void addCustPlugin(String className) {
        custPlugins.add(className);
    }

    /** Plug-ins added to the form for this opening only. */
    public List<String> getCustPlugins() {
        return custPlugins;
    }

    public String getAppId() {
        return appId;
    }

    public String getCaption() {
        return caption;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public Map<String,Object> getCustomParams() {
        return customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public String getFormId() {
        return formId;
    }

    public String getPageId() {
        return pageId;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public void setCustomParams(Map<String,Object> customParams) {
        this.customParams.clear();
        this.customParams.putAll(customParams);
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }
}
