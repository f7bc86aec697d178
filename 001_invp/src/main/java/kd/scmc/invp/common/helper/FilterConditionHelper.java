/*
 * Turns a JSON filter condition for an entity into readable text. translateJsonString checks its
 * inputs, deserializes the FilterCondition and looks up the entity metadata.
 * convertFilterCondition then renders each filter row on its own with FilterBuilder. It wraps each
 * rendered row in that row's own brackets and follows it with a localized "or"/"and" word. Blank
 * input yields null.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.user.UserService;

public class FilterConditionHelper {

	public static String translateJsonString(String filters,String number) {
		
		// A blank filter JSON or a blank entity number returns null before any deserialization or
		// metadata lookup.
		if (StringUtils.isBlank(filters) || StringUtils.isBlank(number)) {
			return null;
		}
		FilterCondition filterCondition = SerializationUtils.fromJsonString(filters, FilterCondition.class);
		MainEntityType mainType = MetadataServiceHelper.getDataEntityType(number);
		
		// The returned text comes from this per-row pass. Inside it, each row's brackets are
		// cleared and then restored, so the rows of filterCondition keep their original brackets
		// afterwards.
		String filterStr = convertFilterCondition(filterCondition,mainType);
		
		FilterBuilder fb = new FilterBuilder(mainType, filterCondition, false);
		UserService userService = new UserService();
		fb.setUserService(userService);
		
		fb.buildFilter(false);
		return filterStr;

	}

	/**
	 * 转化并拼接过滤条件
	 * 
	 * @param filterCondition 单据的过滤条件
	 * @param mainType 实体类型
	 * @return 拼接后的过滤条件文本
	 */
	private static String convertFilterCondition(FilterCondition filterCondition, MainEntityType mainType) {
		List<SimpleFilterRow> simpleFilterRows = filterCondition.getFilterRow();
		Iterator<SimpleFilterRow> simpleFilterRowIterator = simpleFilterRows.iterator();
		StringBuilder filterStr = new StringBuilder();
		// One reusable single-row list. Each iteration puts exactly one row in it, so the builder
		// renders only that row, and the list is cleared again after building.
		List<SimpleFilterRow> filterRow = new ArrayList<SimpleFilterRow>(16);
		FilterCondition fc = new FilterCondition();
		// Row numbering is 1-based so that size == row marks the last row. With 3 rows, rows 1 and
		// 2 get a logic word appended and row 3 gets only a trailing space.
		int row = 1;// 从第一条开始
		int size = simpleFilterRows.size();
		
		while (simpleFilterRowIterator.hasNext()) {
			SimpleFilterRow simpleFilterRow = simpleFilterRowIterator.next();
			
			// The brackets are saved and blanked so FilterBuilder renders the bare comparison. The
			// saved brackets are then placed around that text by hand below.
			String leftBracket = simpleFilterRow.getLeftBracket();
			String rightBracket = simpleFilterRow.getRightBracket();
			simpleFilterRow.setLeftBracket("");
			simpleFilterRow.setRightBracket("");
			
			// 获取逻辑关系并转化
			String logicDesc = "";
			String logic = simpleFilterRow.getLogic();
			// Only "1" maps to "or". Any other value, null included, is treated as "and". The word
			// is appended after this row's text, so it joins this row to the next one.
			if("1".equals(logic)){	// 1=或，其余按与处理
				logicDesc = ResManager.loadKDString("或者", "FilterConditionHelper_0", "scmc-invp-form");
			}else{
				logicDesc = ResManager.loadKDString("并且", "FilterConditionHelper_1", "scmc-invp-form");
			}
			
			// 转为sql语句
			UserService userService = new UserService();
			filterRow.add(simpleFilterRow);
			fc.setFilterRow(filterRow);
			FilterBuilder fb = new FilterBuilder(mainType, fc, false);
			fb.setUserService(userService);
			fb.buildFilter(false);
			filterRow.clear();
			
			//拼接SQL
			if (size == row) {
				// Last row: no logic word. For rows A (left "(", logic "1") and B (right ")"), the
				// result is "(A" + or-word + " B) ".
				filterStr.append(leftBracket).append(fb.getFilterString().trim()).append(rightBracket).append(' ');
			} else {
				filterStr.append(leftBracket).append(fb.getFilterString().trim()).append(rightBracket).append(logicDesc).append(' ');
			}
			
			// Restoring the brackets leaves the caller's condition object as it was before
			// rendering.
			simpleFilterRow.setLeftBracket(leftBracket);	//恢复原值
			simpleFilterRow.setRightBracket(rightBracket);
			row++;
		}
		return filterStr.toString();
	}
	
}
