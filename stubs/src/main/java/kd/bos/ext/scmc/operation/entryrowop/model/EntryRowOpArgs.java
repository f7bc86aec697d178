package kd.bos.ext.scmc.operation.entryrowop.model;

import java.util.List;
import kd.bos.form.IFormView;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class EntryRowOpArgs {
    private String entryKey;
    private List<Integer> newRowIndex;
    private Integer srcRowIndex;
    private IFormView view;

    public String getEntryKey() {
        return entryKey;
    }

    public List<Integer> getNewRowIndex() {
        return newRowIndex;
    }

    public Integer getSrcRowIndex() {
        return srcRowIndex;
    }

    public IFormView getView() {
        return view;
    }
}
