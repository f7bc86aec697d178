package kd.bos.entity.plugin;

import java.util.List;
import kd.bos.entity.validate.AbstractValidator;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class AddValidatorsEventArgs {
    private List<AbstractValidator> validators;

    public void addValidator(AbstractValidator validator) {
        throw new UnsupportedOperationException("AddValidatorsEventArgs.addValidator");
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
