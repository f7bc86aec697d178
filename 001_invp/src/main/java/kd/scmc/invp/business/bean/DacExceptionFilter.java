/*
 * Decides whether a data row is an exception against an average quantity. The constructor derives
 * an upper bound of avg × (1 + over%) and a lower bound of avg × (1 − under%), each only when its
 * percent is positive. It also collects the variables of an optional formula filter once, for
 * reuse on every row. isFilterData first runs isCheck, which evaluates the filter against the row
 * and loads referenced records for basedata variables. Only rows that pass the filter are then
 * tested against the bounds.
 */
package kd.scmc.invp.business.bean;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.ExpressionParameter;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.formula.FormulaEngine;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class DacExceptionFilter {
    private MainEntityType modelType;
    private String filter;
    private BigDecimal overPercent;
    private BigDecimal underPercent;
    private BigDecimal avgBaseQty;
    private BigDecimal overBaseQty;
    private BigDecimal underBaseQty;
    private Set<String> fields;

    /**
     * Percents are fractions. With avgBaseQty 100, an overPercent of 0.2 gives overBaseQty 120,
     * and an underPercent of 0.3 gives underBaseQty 70. A null or non-positive percent leaves its
     * bound null, so that side is never tested. entityKey only sets modelType; the filter is
     * always parsed against invp_dac_model.
     */
    public DacExceptionFilter(String entityKey, String filter, BigDecimal avgBaseQty, BigDecimal overPercent, BigDecimal underPercent) {
        this.modelType = MetadataServiceHelper.getDataEntityType(entityKey);
        this.filter = filter;
        this.avgBaseQty = avgBaseQty;
        this.overPercent = overPercent;
        this.underPercent = underPercent;
        if (null != overPercent && overPercent.compareTo(BigDecimal.ZERO) > 0){
            this.overBaseQty = avgBaseQty.multiply(overPercent).add(avgBaseQty);
        }
        if (null != underPercent && underPercent.compareTo(BigDecimal.ZERO) > 0){
            this.underBaseQty = avgBaseQty.subtract(avgBaseQty.multiply(underPercent));
        }
        // Variables are parsed only for a non-blank filter. Otherwise fields stays null, and
        // isCheck never reads it because it returns early for a blank filter.
        if (StringUtils.isNotBlank(this.filter)){
            MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_dac_model");
            RowDataModel rowDataModel = new RowDataModel("invp_dac_model", mainEntityType);
            ExpressionParameter expressionParameter = new ExpressionParameter(this.filter, rowDataModel);
            fields = expressionParameter.getBOSExpression().getVars();
        }
    }


    /**
     * Returns true only when the row passes the filter and baseQty lies strictly outside a bound.
     * With bounds 70 and 120, a baseQty of 120 is not flagged, while 121 and 69 are. With both
     * percents unset, no row is ever flagged.
     */
    public boolean isFilterData(Row modelDym, BigDecimal baseQty){
        if(!isCheck(modelDym)){
            return false;
        }
        if (null != overBaseQty && baseQty.compareTo(overBaseQty) > 0){
            return true;
        }
        if (null != underBaseQty && baseQty.compareTo(underBaseQty) < 0){
            return true;
        }
        return false;

    }

    /**
     * A blank filter accepts every row. Otherwise a value map is built, keyed by the exact
     * variable names the formula uses, and the result is cast to Boolean, so the filter must be a
     * boolean expression.
     */
    private boolean isCheck(Row modelDym){
        if (StringUtils.isBlank(this.filter)) return true;

        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("invp_dac_model");
        Map<String, Object> valMap = new HashMap<>(fields.size());
        for (String field : fields) {
            IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, field);
            if (property instanceof BasedataProp) {
                // Basedata variables are dotted paths; the referenced record is loaded by the id
                // held in the row, and the part after the last dot is read from it. An empty field
                // loads no record and gives a null value.
                String entityKey = ((BasedataProp) property).getBaseEntityId();
                Object pkId = modelDym.get(property.getName());
                DynamicObject baseDataObj = pkId == null ? null : BusinessDataServiceHelper.loadSingleFromCache(pkId, entityKey, field);
                Object val = baseDataObj == null ? null : baseDataObj.get(StringUtils.substringAfterLast(field, "."));
                // Multilingual texts are reduced to their default item, so the formula compares
                // plain values.
                if (val instanceof OrmLocaleValue){
                    valMap.put(field, ((OrmLocaleValue) val).getDefaultItem());

                }else {
                    valMap.put(field, val);
                }
            }else{
                // Plain fields are read straight from the row by property name.
                valMap.put(field, modelDym.get(property.getName()));
            }
        }
        return (Boolean) FormulaEngine.execExcelFormula(this.filter, valMap);
    }


    public MainEntityType getModelType() {
        return modelType;
    }

    public String getFilter() {
        return filter;
    }

    public BigDecimal getOverPercent() {
        return overPercent;
    }

    public BigDecimal getUnderPercent() {
        return underPercent;
    }

    public BigDecimal getAvgBaseQty() {
        return avgBaseQty;
    }


    public BigDecimal getOverBaseQty() {
        return overBaseQty;
    }

    public BigDecimal getUnderBaseQty() {
        return underBaseQty;
    }
}
