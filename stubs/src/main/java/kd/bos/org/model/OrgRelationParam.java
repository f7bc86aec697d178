package kd.bos.org.model;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OrgRelationParam implements Serializable {
    private String directViewType;
    private String fromViewType;
    private Long orgId;
    private String toViewType;

    public OrgRelationParam() {
    }

    public void setDirectViewType(String directViewType) {
        this.directViewType = directViewType;
    }

    public void setFromViewType(String fromViewType) {
        this.fromViewType = fromViewType;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public void setToViewType(String toViewType) {
        this.toViewType = toViewType;
    }

    public String getDirectViewType() {
        return directViewType;
    }

    public String getFromViewType() {
        return fromViewType;
    }

    public Long getOrgId() {
        return orgId;
    }

    public String getToViewType() {
        return toViewType;
    }
}
