/*
 * Base-data fields get no default columns; material fields are expanded only to masterid, and
 * other base-data fields get no children.
 */
package kd.scmc.invp.business.strategy;

import java.util.HashSet;
import java.util.Set;

import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MaterielProp;

public class NoLowerAttrStategy extends DefaultSelectStrategy {
	@Override
	public Set<String> getNeedColsOfBaseData(String baseDataNo) {
		// Returning null leaves the choice of columns entirely to the second hook's set.
		return null;
	}

	@Override
	public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
		Set<String> cols = new HashSet<String>();
		if (basedataProp instanceof MaterielProp) {
			cols.add("masterid");
		}
		return cols;
	}
}
