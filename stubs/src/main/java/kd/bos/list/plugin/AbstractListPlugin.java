package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AbstractListPlugin extends AbstractFormPlugin {
    private SetFilterEvent filter;
    private ListSelectedRowCollection selectedRows;

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public void setFilter(SetFilterEvent e) {
        this.filter = e;
    }
}
