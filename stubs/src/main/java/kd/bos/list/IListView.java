package kd.bos.list;

import java.util.List;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IListView extends IFormView {
    List<Long> getSelectedMainOrgIds();

    ListSelectedRowCollection getSelectedRows();
}
