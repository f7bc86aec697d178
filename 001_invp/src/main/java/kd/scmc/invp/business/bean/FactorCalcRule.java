/*
 * Pairs a result factor id with the expression that computes it and the ids of the factors that
 * expression uses.
 */
package kd.scmc.invp.business.bean;

import java.util.Set;

public class FactorCalcRule {
    private Long resultFactorId;

    private String calcExp;

    private Set<Long> calcFactorIdSet;

    public FactorCalcRule(Long resultFactorId, String calcExp, Set<Long> calcFactorIdSet) {
        this.resultFactorId = resultFactorId;
        this.calcExp = calcExp;
        this.calcFactorIdSet = calcFactorIdSet;
    }

    public Long getResultFactorId() {
        return resultFactorId;
    }

    public String getCalcExp() {
        return calcExp;
    }

    /**
     * Returns the set passed to the constructor, not a copy.
     */
    public Set<Long> getCalcFactorIdSet() {
        return calcFactorIdSet;
    }
}
