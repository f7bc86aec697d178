package kd.bos.entity.validate;

import java.util.Set;
import kd.bos.entity.ExtendedDataEntity;

/** Stand-in for the platform type of this name: only the members this module calls. */
public abstract class AbstractValidator {
    private String operateKey;

  protected ExtendedDataEntity[] dataEntities;

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        throw new UnsupportedOperationException("AbstractValidator.addErrorMessage");
    }

    public String getOperateKey() {
        return operateKey;
    }

    public Set<String> preparePropertys() {
        throw new UnsupportedOperationException("AbstractValidator.preparePropertys");
    }

    public abstract void validate();
}
