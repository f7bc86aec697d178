package kd.bos.permission.api;

import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface HasPermOrgResult {
    List<Long> getHasPermOrgs();

    boolean hasAllOrgPerm();
}
