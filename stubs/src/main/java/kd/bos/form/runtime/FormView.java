package kd.bos.form.runtime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityOperation;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.ext.scmc.operation.entryrowop.model.EntryRowOpArgs;
import kd.bos.ext.scmc.plugin.operation.IEntryRowOpFormPlugin;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7ViewDetailEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in for the platform's form runtime: one open form. Opening it creates the plug-ins bound
 * to the form in its metadata (and those the show parameter adds) and fires their events in the
 * platform's order. The methods that are not {@link IFormView}'s are what a user does on the form
 * (set a value, click, pick, answer a confirm) and what the user sees (notifications, visibility,
 * enabling). Nothing is drawn: {@code updateView} has nothing to refresh.
 */
public class FormView implements IFormView {
    protected final FormShowParameter parameter;
    protected final MainEntityType type;
    protected final DataModel model;
    protected final FormView parent;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<AbstractFormPlugin>> clickListeners = new HashMap<>();
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<FormView> children = new ArrayList<>();
    private ConfirmCallBackListener confirm;
    private String confirmCustomValue;
    private Object returnData;
    private boolean closed;

    protected FormView(FormShowParameter parameter, FormView parent) {
        this.parameter = parameter;
        this.parent = parent;
        if (parameter.getPageId() == null) {
            parameter.setPageId(UUID.randomUUID().toString().replace("-", ""));
        }
        this.type = EntityMetadataCache.getDataEntityType(formOf(parameter));
        this.model = new DataModel(this, type, BusinessDataServiceHelper.newDynamicObject(type.getName()));
    }

    /** Opens a form as the show parameter says: a stored record when it names one, else new data. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view = parameter instanceof ListShowParameter ? new ListView((ListShowParameter) parameter, parent)
                : new FormView(parameter, parent);
        view.start();
        return view;
    }

    protected String formOf(FormShowParameter parameter) {
        return parameter.getFormId();
    }

    protected List<String> pluginClasses() {
        return type.getFormPlugins();
    }

    protected void start() {
        List<String> classes = new ArrayList<>(pluginClasses());
        classes.addAll(parameter.getCustPlugins());
        for (String className : classes) {
            AbstractFormPlugin plugin = TypesContainer.newInstance(className);
            plugin.setView(this);
            plugins.add(plugin);
        }
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.registerListener(event));
        Object pkId = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        if (pkId != null) {
            model.setData(BusinessDataServiceHelper.loadSingle(pkId, type.getName()));
        } else {
            BizDataEventArgs create = new BizDataEventArgs(this);
            plugins.forEach(plugin -> plugin.createNewData(create));
            if (create.getDataEntity() != null) {
                model.setData((DynamicObject) create.getDataEntity());
            }
            plugins.forEach(plugin -> plugin.afterCreateNewData(event));
        }
        bindData();
    }

    private void bindData() {
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.beforeBindData(event));
        plugins.forEach(plugin -> plugin.afterBindData(event));
    }

    public void addClickListener(AbstractFormPlugin plugin, String... keys) {
        for (String key : keys) {
            clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(plugin);
        }
    }

    void firePropertyChanged(PropertyChangedArgs args) {
        plugins.forEach(plugin -> plugin.propertyChanged(args));
    }

    void fireAfterAddRow(AfterAddRowEventArgs args) {
        plugins.forEach(plugin -> plugin.afterAddRow(args));
    }

    // ---- what the user does ----

    /** The user types a value into a field of the header. */
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /** The user types a value into a field of an entry row; {@code beforeFieldPostBack} may refuse it. */
    public void setValue(String key, Object value, int rowIndex) {
        BeforeFieldPostBackEvent event = new BeforeFieldPostBackEvent(this, key, rowIndex);
        plugins.forEach(plugin -> plugin.beforeFieldPostBack(event));
        if (event.isCancel()) {
            return;
        }
        focus(type.findProperty(key), rowIndex);
        model.setValue(key, value, rowIndex);
    }

    private void focus(IDataEntityProperty property, int rowIndex) {
        if (rowIndex >= 0 && property.getParent() != type) {
            model.setEntryCurrentRowIndex(property.getParent().getName(), rowIndex);
        }
    }

    /** The user adds a row to an entry; returns its index. */
    public int addRow(String entryKey) {
        return model.createNewEntryRow(entryKey);
    }

    /** The user deletes a row of an entry. */
    public void deleteRow(String entryKey, int rowIndex) {
        model.deleteEntryRows(entryKey, new int[] {rowIndex});
    }

    /**
     * The user splits a row of an entry by an entry-row operation of the form: {@code newRows} copies
     * of the row are put after it, then the operation's entry-row plug-ins compute their quantities.
     * When a plug-in refuses, the copies are taken out again and its message is shown.
     */
    public void splitRow(String operationKey, String entryKey, int rowIndex, int newRows) {
        DynamicObjectCollection rows = model.getEntryEntity(entryKey);
        DynamicObject source = rows.get(rowIndex);
        List<Integer> newRowIndex = new ArrayList<>();
        for (int i = 1; i <= newRows; i++) {
            rows.add(rowIndex + i, (DynamicObject) OrmUtils.clone(source, source.getDataEntityType(), true, true));
            newRowIndex.add(rowIndex + i);
        }
        DataModel.renumber(rows);
        EntryRowOpArgs args = new EntryRowOpArgs(this, entryKey, rowIndex, newRowIndex);
        try {
            for (String className : type.getOperations().get(operationKey).getPlugins()) {
                IEntryRowOpFormPlugin plugin = TypesContainer.newInstance(className);
                plugin.calQtyTypeFields(args);
            }
        } catch (KDBizException e) {
            rows.subList(rowIndex + 1, rowIndex + 1 + newRows).clear();
            DataModel.renumber(rows);
            showErrorNotification(e.getMessage());
        }
    }

    /** The user clicks a button or field: {@code beforeClick}, then {@code click} unless cancelled, to the plug-ins listening to it. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) { // a button: getControl gives null for a key that is no field and not in the form's controls
            control = new Control();
            control.bind(this, key);
        }
        List<AbstractFormPlugin> listeners = clickListeners.getOrDefault(key, List.of());
        BeforeClickEvent before = new BeforeClickEvent(control);
        listeners.forEach(plugin -> plugin.beforeClick(before));
        if (!before.isCancel()) {
            EventObject event = new EventObject(control);
            listeners.forEach(plugin -> plugin.click(event));
        }
    }

    /** The user clicks a cell of an entry. */
    public void cellClick(String entryKey, String fieldKey, int rowIndex) {
        model.setEntryCurrentRowIndex(entryKey, rowIndex);
        ((EntryGrid) getControl(entryKey)).cellClick(fieldKey, rowIndex);
    }

    /**
     * The user opens the picker (F7) of a base-data field: the listeners add filters or cancel it.
     * Returns the records the picker lists, or null when it was cancelled.
     */
    public List<DynamicObject> pick(String key, int rowIndex) {
        BasedataEdit edit = getControl(key);
        focus(edit.getProperty(), rowIndex);
        String entity = edit.getProperty() instanceof MulBasedataProp ? ((MulBasedataProp) edit.getProperty()).getBaseEntityId()
                : edit.getProperty() instanceof ItemClassProp ? (String) model.getValue(((ItemClassProp) edit.getProperty()).getTypePropName(), rowIndex)
                : ((BasedataProp) edit.getProperty()).getBaseEntityId();
        ListShowParameter list = new ListShowParameter();
        list.setFormId(entity);
        list.setBillFormId(entity);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, edit.getProperty(), Math.max(rowIndex, 0), list);
        edit.fireBeforeF7Select(event);
        if (event.isCancel()) {
            return null;
        }
        return listed(entity, list.getListFilterParameter(), event.getCustomQFilters());
    }

    /** The stored records of an entity that pass a list's filters and the given ones, as a list or picker shows them. */
    static List<DynamicObject> listed(String entity, ListFilterParameter listFilter, List<QFilter> filters) {
        List<QFilter> all = new ArrayList<>(filters);
        all.addAll(listFilter.getQFilters());
        if (listFilter.getFilter() != null) {
            all.add(listFilter.getFilter());
        }
        return Arrays.asList(BusinessDataServiceHelper.load(entity, "id", all.toArray(new QFilter[0])));
    }

    /** The user opens the detail of a base-data field's value; the listeners may cancel the platform's view. Returns whether it opened. */
    public boolean viewDetail(String key, int rowIndex) {
        BasedataEdit edit = getControl(key);
        Object value = model.getValue(key, rowIndex);
        BeforeF7ViewDetailEvent event = new BeforeF7ViewDetailEvent(edit, value == null ? null : ((DynamicObject) value).getPkValue());
        edit.fireBeforeF7ViewDetail(event);
        if (event.isCancel()) {
            return false;
        }
        BillShowParameter detail = new BillShowParameter();
        detail.setFormId(((BasedataProp) edit.getProperty()).getBaseEntityId());
        detail.setPkId(event.getPkId());
        showForm(detail);
        return true;
    }

    /** The user answers the open confirm. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirm;
        if (listener == null) {
            throw new KDBizException("No confirm is open on " + type.getName() + ".");
        }
        confirm = null;
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result, confirmCustomValue);
        eachListener(listener.getPlugin(), plugin -> plugin.confirmCallBack(event));
    }

    private void eachListener(Object target, Consumer<AbstractFormPlugin> action) {
        if (target instanceof AbstractFormPlugin) {
            action.accept((AbstractFormPlugin) target);
        } else {
            plugins.forEach(action);
        }
    }

    // ---- what the user sees ----

    public List<String> getNotifications() {
        return notifications;
    }

    /** The last form this form opened. */
    public FormView child() {
        return children.isEmpty() ? null : children.get(children.size() - 1);
    }

    public List<FormView> getChildren() {
        return children;
    }

    public boolean hasConfirm() {
        return confirm != null;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    // ---- IFormView ----

    @Override
    public void close() {
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            parent.eachListener(callBack.getPlugin(), plugin -> plugin.closedCallBack(event));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            Control control = newControl(k);
            if (control != null) {
                control.bind(this, k);
            }
            return control;
        });
    }

    private Control newControl(String key) {
        IDataEntityProperty property = type.findProperty(key);
        if (property instanceof EntryProp && !(property instanceof MulBasedataProp)) {
            return new EntryGrid();
        } else if (property instanceof BasedataProp || property instanceof MulBasedataProp) {
            return new BasedataEdit();
        } else if (property != null) {
            return new FieldEdit();
        }
        String controlType = type.getControls().get(key);
        return controlType == null ? null : TypesContainer.newInstance("kd.bos.form.control." + controlType);
    }

    @Override
    public String getEntityId() {
        return type.getName();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }
        };
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    /** Runs an operation of the form: {@code beforeDoOperation}, the entity's operation on the form's record, {@code afterDoOperation}. */
    @Override
    public void invokeOperation(String operationKey) {
        FormOperate operate = new FormOperate(operationKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, selectedRows());
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return;
        }
        OperationResult result = operate(operationKey);
        if (result != null && !result.isSuccess()) {
            showErrorNotification(result.getMessage());
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
    }

    protected ListSelectedRowCollection selectedRows() {
        return null;
    }

    /** The entity's operation on the form's record; a refresh reloads the record and binds it again. */
    protected OperationResult operate(String operationKey) {
        EntityOperation operation = type.getOperations().get(operationKey);
        if (operation == null) {
            return null;
        }
        DynamicObject data = model.getDataEntity(true);
        OperationResult result = OperationServiceHelper.executeOperate(operationKey, type.getName(), new DynamicObject[] {data}, OperateOption.create());
        if ("refresh".equals(operation.getAction())) {
            model.setData(BusinessDataServiceHelper.loadSingle(data.getPkValue(), type.getName()));
            bindData();
        }
        return result;
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /**
     * Unlike the platform, which sends the change to the client's controls, this stub only records
     * the flag for each key, and isEnabled reads it back; a key never set counts as enabled.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    /**
     * Unlike the platform, which shows or hides the controls on the client, this stub only records
     * the flag for each key, and isVisible reads it back; a key never set counts as visible.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /**
     * Unlike the platform, which shows a message box and calls back when the user presses a
     * button, this stub shows nothing. It appends "confirm: " and the message to the
     * notifications, keeps the listener and custom value, and calls confirmCallBack only when
     * answerConfirm is called. A second confirm replaces the first one's listener. The detail,
     * options, confirm type and button names are ignored.
     */
    @Override
    public void showConfirm(String msg, String detail, MessageBoxOptions options, ConfirmTypes confirmTypes, ConfirmCallBackListener listener, Map<Integer,String> btnNameMaps, String customValue) {
        notifications.add("confirm: " + msg);
        confirm = listener;
        confirmCustomValue = customValue;
    }

    @Override
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(msg, null, options, null, listener, null, null);
    }

    @Override
    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        children.add(open(parameter, this));
    }

    @Override
    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    /**
     * Unlike the platform, which sends the metadata to the control on the client, this stub only
     * merges it into a map kept per key, in insertion order, and getControlMetadata reads it back.
     * A later entry with the same name overwrites the earlier one.
     */
    @Override
    public void updateControlMetadata(String key, Map<String,Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new LinkedHashMap<>()).putAll(metadata);
    }

    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateView(String key, int rowIndex) {
    }
}
