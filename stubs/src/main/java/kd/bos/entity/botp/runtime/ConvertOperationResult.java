package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.IRefrencedataProvider;
import kd.bos.entity.MainEntityType;

/** Stand-in for the platform type of this name: the target bills a conversion made, or why it failed. */
public class ConvertOperationResult {
    private final List<DynamicObject> targets;
    private final List<String> billReports = new ArrayList<>();
    private final String message;

    public ConvertOperationResult(List<DynamicObject> targets, String message) {
        this.targets = targets;
        this.message = message;
    }

    public List<String> getBillReports() {
        return billReports;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return message == null;
    }

    /** The target bills, after the provider has filled their referenced records. */
    public List<DynamicObject> loadTargetDataObjects(IRefrencedataProvider refrencedataProvider, MainEntityType targetType) {
        refrencedataProvider.fillReferenceData(targets.toArray(), targetType);
        return new ArrayList<>(targets);
    }
}
