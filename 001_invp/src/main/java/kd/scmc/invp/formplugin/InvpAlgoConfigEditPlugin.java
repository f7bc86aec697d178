/*
 * Keeps each algorithm-entry row's "isbatchcal" flag consistent with the algorithm chosen for it.
 * A static table lists step implementation classes and says whether each may run in batch. A row's
 * flag is true only when its algorithm's class is in the table as true and the algorithm's type is
 * not "1". Choosing an algorithm recalculates that row only. Turning "batchcal" on recalculates
 * every row of "entryentity", and turning it off changes nothing.
 */
package kd.scmc.invp.formplugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * <p>
 * 供应策略配置编辑插件。 </br>
 *
 */
public class InvpAlgoConfigEditPlugin extends AbstractFormPlugin {

	/**
	 * Maps a step implementation class name to whether it supports batch calculation. Classes not
	 * listed are read as false through getOrDefault. For example, InvPlanGetDemandData gives true
	 * and InvPlanPrepare gives false.
	 */
	private static Map<String, Boolean> classBatchMap = new HashMap<>();

	static {
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanPrepare", false);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanInitCalendar", false);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanClearHistoryData", false);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanUpdateInvLevel", false);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanGetMatRange", false);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanGetDemandData", true);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanGetSupplyData", true);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanCalcPurDemand", true);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanStorePlanAdvise", true);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanSaveProcessData", true);
		classBatchMap.put("kd.scmc.invp.business.step.impl.InvPlanAutoOutPut", false);
	}

	/**
	 * 处理相应属性变更。
	 * 
	 * @param e
	 *            事件
	 */
	@Override
	public void propertyChanged(final PropertyChangedArgs e) {
		String prop = e.getProperty().getName();
		switch (prop) {
		case "batchcal":
			batchCalChange(e);
			break;
		case "algorithm":
			algorithmChange(e);
			break;
		default:
			break;
		}
	}

	private void algorithmChange(final PropertyChangedArgs e) {
		// Only the first change-set entry is read, so its row index decides which row is updated.
		DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
		int index = e.getChangeSet()[0].getRowIndex();
		// Clearing the algorithm leaves the row's existing flag as it is.
		if (newValue != null) {
			String implClass = newValue.getString("algoimpletcalss");
			Boolean isBatch = classBatchMap.getOrDefault(implClass, false);
			// Type "1" forces false even for a class mapped to true. For example,
			// InvPlanCalcPurDemand with type "1" ends up false.
			if (newValue.getString("algotype").equals("1")) {
				isBatch = false;
			}
			getModel().setValue("isbatchcal", isBatch, index);
		}
	}

	private void batchCalChange(final PropertyChangedArgs e) {
		Boolean isBatchCal = (Boolean) e.getChangeSet()[0].getNewValue();
		// Only switching batch calculation on triggers a recalculation. Switching it off leaves
		// the row flags untouched.
		if (isBatchCal) {
			DynamicObjectCollection entries = getModel().getEntryEntity("entryentity");
			for (int i = 0; i < entries.size(); i++) {
				DynamicObject entry = entries.get(i);
				DynamicObject algorithm = entry.getDynamicObject("algorithm");
				// Rows with no algorithm selected are skipped and keep their flag.
				if (algorithm != null) {
					String implClass = algorithm.getString("algoimpletcalss");
					Boolean isBatch = classBatchMap.getOrDefault(implClass, false);
					if (algorithm.getString("algotype").equals("1")) {
						isBatch = false;
					}
					getModel().setValue("isbatchcal", isBatch, i);
				}
			}

		}
	}
}
