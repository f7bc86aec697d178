package kd.bos.form.plugin;

import java.util.EventObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.runtime.FormView;

/** Stand-in for the platform type of this name: a form plug-in; the form runtime calls its events. */
public class AbstractFormPlugin implements IFormPlugin {
    private IDataModel model;
    private IPageCache pageCache;
    private IFormView view;

    public void addClickListeners(String... keys) {
        ((FormView) view).addClickListener(this, keys);
    }

    public void afterAddRow(AfterAddRowEventArgs e) {
    }

    public void afterBindData(EventObject e) {
    }

    public void afterCopyData(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void afterDoOperation(AfterDoOperationEventArgs args) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void beforeClick(BeforeClickEvent evt) {
    }

    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
    }

    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
    }

    public void beforeImportData(BeforeImportDataEventArgs e) {
    }

    public void click(EventObject evt) {
    }

    public void closedCallBack(ClosedCallBackEvent evt) {
    }

    public void confirmCallBack(MessageBoxClosedEvent evt) {
    }

    public void createNewData(BizDataEventArgs e) {
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public IDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    public IFormView getView() {
        return view;
    }

    public void propertyChanged(PropertyChangedArgs e) {
    }

    public void registerListener(EventObject e) {
    }

    /** The form runtime hands the plug-in its form when it creates it. */
    public void setView(IFormView view) {
        this.view = view;
        this.model = view.getModel();
        this.pageCache = view.getPageCache();
    }
}
