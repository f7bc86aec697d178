package kd.bos.ext.scmc.operation.entryrowop.model;

import java.util.List;
import kd.bos.form.IFormView;

/** Stand-in for the platform type of this name: a row of an entry being split, and the new rows made from it. */
public class EntryRowOpArgs {
    private String entryKey;
    private List<Integer> newRowIndex;
    private Integer srcRowIndex;
    private IFormView view;

    public EntryRowOpArgs(IFormView view, String entryKey, Integer srcRowIndex, List<Integer> newRowIndex) {
        this.view = view;
        this.entryKey = entryKey;
        this.srcRowIndex = srcRowIndex;
        this.newRowIndex = newRowIndex;
    }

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
