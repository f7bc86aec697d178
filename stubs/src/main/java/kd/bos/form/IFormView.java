package kd.bos.form;

import java.util.Map;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IFormView {
    void close();

    <T extends Control> T getControl(String key);

    String getEntityId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    String getPageId();

    void invokeOperation(String operationKey);

    void returnDataToParent(Object returnData);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener, Map<Integer,String> btnNameMaps, String customValue);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showErrorNotification(String message);

    void showForm(FormShowParameter parameter);

    void showSuccessNotification(String message);

    void showTipNotification(String message);

    void updateControlMetadata(String key, Map<String,Object> metadata);

    void updateView();

    void updateView(String key);

    void updateView(String key, int rowIndex);
}
