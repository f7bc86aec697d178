package kd.bos.form;

import kd.bos.list.ListShowParameter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ShowFormHelper {
    public static ListShowParameter createShowListForm(String formId, boolean isMultiSelect) {
        throw new UnsupportedOperationException("ShowFormHelper.createShowListForm");
    }
}
