package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ShowFormHelper {
    /** The show parameter of an entity's list to pick records from; the list returns the selected rows. */
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        // This stub ignores isMultiSelect, unlike the platform helper, which sets the list's
        // multi-select from it.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        return parameter;
    }
}
