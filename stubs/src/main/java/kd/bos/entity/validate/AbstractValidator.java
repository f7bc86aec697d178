package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;

/**
 * Stand-in for the platform type of this name: a check an operation runs over its records before
 * acting; a record given an error message is not acted on.
 */
public abstract class AbstractValidator {
    private String operateKey;
    protected ExtendedDataEntity[] dataEntities;
    private final List<Object[]> errors = new ArrayList<>();

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(new Object[] {dataEntity, message});
    }

    public String getOperateKey() {
        return operateKey;
    }

    /** The fields the check reads; the stand-in loads whole records, so they are all there. */
    public Set<String> preparePropertys() {
        return new HashSet<>();
    }

    public abstract void validate();

    /** Runs the check over the records for an operation and returns the errors: each {record, message}. */
    public List<Object[]> validate(String operateKey, ExtendedDataEntity[] dataEntities) {
        this.operateKey = operateKey;
        this.dataEntities = dataEntities;
        errors.clear();
        validate();
        return new ArrayList<>(errors);
    }
}
