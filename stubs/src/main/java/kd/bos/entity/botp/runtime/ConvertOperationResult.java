package kd.bos.entity.botp.runtime;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.IRefrencedataProvider;
import kd.bos.entity.MainEntityType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ConvertOperationResult {
    private List<String> billReports;
    private String message;
    private boolean success;

    public List<String> getBillReports() {
        return billReports;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refrencedataProvider, MainEntityType targetType) {
        throw new UnsupportedOperationException("ConvertOperationResult.loadTargetDataObjects");
    }
}
