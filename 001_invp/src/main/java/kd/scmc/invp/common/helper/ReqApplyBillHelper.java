/*
 * Fills quantity fields on requisition entry rows from the base quantity and unit conversions.
 * calDefaultReqApplyLogical walks every bill's billentry rows and fills a missing base unit and
 * auxiliary unit from the material master. It then writes applyqty in the row unit and, for
 * unit-convert direction A or C, auxqty in the auxiliary unit. Each conversion goes through
 * getDesQtyConv, which scales by the material's conversion ratio and rounds with the target unit's
 * precision and rounding rule from getPrecision and getPrecisionType.
 */
package kd.scmc.invp.common.helper;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
*      <p> 计算请购订单单据数量、业务数量</p>
* 		<p> 多包装计算</p>
*/
public class ReqApplyBillHelper {

	public static void calDefaultReqApplyLogical(List<DynamicObject> reqList) {
		
		for(DynamicObject reqApplyBill : reqList) {
			DynamicObjectCollection billEntry = reqApplyBill.getDynamicObjectCollection("billentry");
			for (DynamicObject row : billEntry) {
				DynamicObject material = row.getDynamicObject("material");
				DynamicObject unit = row.getDynamicObject("unit");
				DynamicObject baseUnit = row.getDynamicObject("baseunit");
				// Rows without a material are skipped and keep their current values.
				if(material == null) {
					continue;
				}
				DynamicObject materialMaster = material.getDynamicObject("masterid");
				if (baseUnit == null) {
					baseUnit = materialMaster.getDynamicObject("baseunit");// base单位
					if (baseUnit != null) {
						row.set("baseunit", baseUnit);
					}
				}
				
				Long materialMasterId = (Long) materialMaster.getPkValue();
				BigDecimal baseQty =  row.getBigDecimal("baseqty");
				
				// 计算数量
				if (baseUnit != null) {
					// When no base unit can be found on the row or the master, applyqty keeps its
					// current value.
					row.set("applyqty", getDesQtyConv(materialMasterId, baseUnit, baseQty, unit));
				}
				// 多包装
				DynamicObject auxUnit = row.getDynamicObject("auxunit");
				
				if(auxUnit == null) {
					DynamicObject auxptyUnit = materialMaster.getDynamicObject("auxptyunit");
					row.set("auxunit", auxptyUnit);
				}
				// Re-read so auxUnit reflects the master default just written, which may itself be
				// null.
				auxUnit = row.getDynamicObject("auxunit");
				
				if (auxUnit != null) {
					String unitConvertDir = materialMaster.getString("unitconvertdir");
					if ("A".equals(unitConvertDir) || "C".equals(unitConvertDir)) {
						BigDecimal auxQty = getDesQtyConv(materialMasterId, baseUnit, baseQty, auxUnit);
						row.set("auxqty", auxQty);
					}
				}
			}
		}
	}
	
	/**
	 * <p> 根据物料id返回转换后的数量</p>
	 * @param srcUnit  来源单位
	 * @param srcQty		来源单位数量
	 * @param desUnit 目标单位
	 * @return  转换后实际数量
	 */
	public static BigDecimal getDesQtyConv(Long materialId, DynamicObject srcUnit, BigDecimal srcQty, DynamicObject desUnit) {
		
		BigDecimal desQty = BigDecimal.ZERO;
		// Zero is returned for a missing id, unit or quantity and for a zero quantity, and also
		// below when no conversion record exists or its denominator is 0.
		if (materialId == null || srcUnit == null || desUnit == null || srcQty == null || srcQty.compareTo(BigDecimal.ZERO) == 0) {
			return desQty;
		}
		if (srcUnit.getPkValue().equals(desUnit.getPkValue())) {
			desQty = srcQty;
		} else {
			DynamicObject muConv = BaseDataServiceHelper.getMUConv(materialId, (Long) srcUnit.getPkValue(), (Long) desUnit.getPkValue());
			if (muConv != null) {
				int numberator = muConv.getInt("numerator");
				int denominator = muConv.getInt("denominator");
				if (denominator != 0) {
					// Example: srcQty 10, numerator 12, denominator 5 and target precision 2 give
					// 10 * 12 / 5 = 24.00.
					desQty = srcQty.multiply(new BigDecimal(numberator)).divide(new BigDecimal(denominator), getPrecision(desUnit), getPrecisionType(desUnit));
				}
			}
		}
		return desQty;
	}
	
	/**
	 * 返回精度
	 * @param unit 计量单位
	 * @return 精度，单位为空时为10
	 */
	public static int getPrecision(DynamicObject unit) {
		int precision = 10;
		if(unit != null) {
			precision = unit.getInt("precision");
		}
		return precision;
	}
	
	public static int getPrecisionType(DynamicObject unit) {
		int precisionType = 4; //默认四舍五入   
		if(unit != null && StringUtils.isNotBlank(unit.get("precisionaccount"))) {
			String precisionAccount = unit.getString("precisionaccount");
			// The results are legacy BigDecimal rounding constants: 4 is ROUND_HALF_UP, 1 is
			// ROUND_DOWN (drop the rest) and 0 is ROUND_UP (away from zero); any other code keeps
			// 4.
			switch (precisionAccount) {
			case "1": // 四舍五入
				precisionType = 4;
				break;
			case "2": 	// 舍零
				precisionType = 1;
				break;
			case "3": // 进一
				precisionType = 0;
				break;
			default:
			}
		}
		return precisionType;
	}
}
