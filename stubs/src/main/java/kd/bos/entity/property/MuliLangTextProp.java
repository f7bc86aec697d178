package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class MuliLangTextProp extends TextProp {
    @Override
    public Class<?> getPropertyType() {
        return LocaleString.class;
    }
}
