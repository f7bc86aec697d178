package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ConvertServiceHelper {
    public static ConvertOperationResult push(PushArgs pushArgs) {
        throw new UnsupportedOperationException("ConvertServiceHelper.push");
    }

    public static ConvertOperationResult pushAndSave(PushArgs pushArgs) {
        throw new UnsupportedOperationException("ConvertServiceHelper.pushAndSave");
    }
}
