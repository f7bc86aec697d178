package kd.bos.form;

import java.util.Map;
import kd.bos.bill.OperationStatus;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FormShowParameter {
    private String appId;
    private String caption;
    private CloseCallBack closeCallBack;
    private String formId;
    private boolean hasRight;
    private String pageId;
    private OperationStatus status;
    private Map<String,Object> customParams;
    private OpenStyle openStyle;

    public FormShowParameter() {
    }

    public void addCustPlugin(String className) {
        throw new UnsupportedOperationException("FormShowParameter.addCustPlugin");
    }

    public String getAppId() {
        return appId;
    }

    public Object getCustomParam(String key) {
        throw new UnsupportedOperationException("FormShowParameter.getCustomParam");
    }

    public Map<String,Object> getCustomParams() {
        return customParams;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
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
        throw new UnsupportedOperationException("FormShowParameter.setCustomParam");
    }

    public void setCustomParams(Map<String,Object> customParams) {
        throw new UnsupportedOperationException("FormShowParameter.setCustomParams");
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
