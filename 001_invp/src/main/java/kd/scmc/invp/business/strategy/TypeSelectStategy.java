/*
 * Keeps only the fields whose type fits a given target property. Item-class targets accept any
 * base-data field, and flex targets accept only flex fields. Base-data targets match by base
 * entity, with item-class fields governed by showItemClassProp. Amount, integer, quantity, text
 * and date-time fields match fields from the same family, and anything else needs exactly the same
 * class. Link entries are hidden, and base-data expansion follows the parent's material-only
 * masterid rule.
 */
package kd.scmc.invp.business.strategy;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;

/**
 *
 * 类型选择策略
 *
 */
public class TypeSelectStategy extends NoLowerAttrStategy {
	private IDataEntityProperty property;
	private boolean showItemClassProp = true;// 是否筛选物料分类

	public TypeSelectStategy(IDataEntityProperty property) {
		this.property = property;
	}

	public TypeSelectStategy(IDataEntityProperty property, boolean showItemClassProp) {
		this.property = property;
		this.showItemClassProp = showItemClassProp;
	}

	@Override
	public boolean filterEntryPro(EntryType pro) {
		// The class comparison is exact, so subclasses of LinkEntryType are not hidden.
		if(pro.getClass().equals(LinkEntryType.class)){
			return false;
		}
		return true;
	}

	private static final Class<?>[] superClass = {AmountProp.class,IntegerProp.class,QtyProp.class,TextProp.class,DateTimeProp.class};
	@Override
	public boolean filterPro(IDataEntityProperty pro) {
		boolean isfilter = false;
		// The branches are checked in order, so the first type the target matches decides the
		// rule.
		if (property instanceof ItemClassProp) {
			return pro instanceof BasedataProp;
		} else if (property instanceof FlexProp) {
			return pro instanceof FlexProp;
		} else if(property instanceof BasedataProp){ //基础资料
			//目标字段
			BasedataProp targetPro = (BasedataProp) property;
			isfilter = checkBaseDataProp(targetPro, pro);
		}else if (isSameSuperClass(property, pro,superClass)){
			isfilter = true;
		}else{
			isfilter = pro.getClass().equals(property.getClass());
		}
		return isfilter;
	}

	private boolean checkBaseDataProp(BasedataProp targetPro, IDataEntityProperty pro) {

		// Item-class fields are caught first, so they never reach the base entity comparison.
		if (pro instanceof ItemClassProp) { //物料分类
			return showItemClassProp;
		} else if (pro instanceof MaterielProp) { //物料与物料比较，只要是物料即可
			// A material field matches only a material target, whatever entity either one points
			// at.
			return  targetPro instanceof MaterielProp;
		} else if (pro instanceof BasedataProp) { //基础资料与基础资料，基础资料实体一样即可
			String baseEntityId = targetPro.getBaseEntityId();

			BasedataProp sourceProp = (BasedataProp) pro;
			String sourceEntityId = sourceProp.getBaseEntityId();
			// E.g. two fields that point at the same base entity match; any non-base-data field
			// falls through to false.
			return baseEntityId.equals(sourceEntityId);
		}
		return false;
	}

	private boolean isSameSuperClass(Object targetProp,Object sourceProp,Class<?>... classes){
		Class<?> targetClass = targetProp.getClass();
		Class<?> sourceClass = sourceProp.getClass();
		for(Class<?> clazz : classes){
			// Both classes must be subclasses of the same listed class; a field from one family
			// and a field from another fail unless one listed class covers both.
			if(clazz.isAssignableFrom(targetClass) && clazz.isAssignableFrom(sourceClass)){
				return true;
			}
		}
		return false;
	}
}
