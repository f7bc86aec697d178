/*
 * Opens modal dialogs for editing filter conditions and for picking fields, and writes the dialog
 * results back into the data model. The show methods store context in page-cache keys
 * ("entitynumbercachekey", "fieldnodes", "entityType", "rowIndex"). The matching closeCall methods
 * read those keys later, so a show call has to run before its callback. The filter dialogs reuse a
 * cached, serialized field tree as long as the entity number stays the same. Field-picker results
 * are turned into display names by looking the key up in the entity metadata.
 */
package kd.scmc.invp.common.helper;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.designer.botp.BillTreeBuildParameter;
import kd.bos.designer.botp.EntityParseHelper;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.invp.business.IColsSelectStrategy;
import kd.scmc.invp.common.colsassist.SelectParams;
import kd.scmc.invp.common.consts.PropertyDataType;

import org.apache.commons.lang3.ObjectUtils;

public class FormShowHelper {

	/**
	 * 弹出过滤表单
	 * 
	 * @param formPlugin
	 * @param dataModel
	 * @param entityNumber         过滤实体编码
	 * @param filterJsonKey        过滤实体描述
	 * @param closeCallBackActionId 返回事件ActionId
	 */
	public static void showFilterForm(AbstractFormPlugin formPlugin, IDataModel dataModel, String entityNumber,
			String filterJsonKey, String closeCallBackActionId) {
		// The existing condition JSON is read from the header field named by filterJsonKey. It is
		// sent as "formula" so the dialog opens with the current condition.
		String filterJson = dataModel.getDataEntity().getString(filterJsonKey);

		String filedNodes = formPlugin.getPageCache().get("fieldnodes");
		// 从缓存中获取当前页面构建树的实体编码
		String entityNumberCache = formPlugin.getPageCache().get("entitynumbercachekey");

		// 判断缓存中的实体编号，是否与传入的相同，如果不同，则缓存中的treeentition废弃
		if (StringUtils.isEmpty(entityNumberCache) || !entityNumberCache.equals(entityNumber)) {
			formPlugin.getPageCache().put("entitynumbercachekey", entityNumber);
			filedNodes = "";
		}

		// The tree is built from metadata including non-physical fields, serialized to JSON, and
		// cached under "fieldnodes" for the next open of the same entity.
		if (StringUtils.isBlank(filedNodes)) {
			MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(entityType);
			parameter.setOnlyPhysicsField(false);
			TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			filedNodes = SerializationUtils.toJsonString(treeNode);
			formPlugin.getPageCache().put("fieldnodes", filedNodes);
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("assigncfg_filtercondition");
		showParameter.setCaption(ResManager.loadKDString("过滤条件", "FormShowHelper_0", "scmc-invp-form"));
		showParameter.getCustomParams().put("formula", filterJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		// 把获取到的实体信息传递到过滤表单中
		showParameter.getCustomParams().put("treenodes", filedNodes);
		// The action id lets the plugin's close handler recognize this dialog's result.
		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		IFormView view = formPlugin.getView();
		view.showForm(showParameter);
	}
	
	/**
	 * 弹出过滤表单(分录)
	 * 
	 * @param formPlugin
	 * @param dataModel
	 * @param entityNumber         过滤实体编码
	 * @param currentRowIndex      分录行索引
	 * @param filterJsonKey        过滤实体描述
	 * @param closeCallBackActionId 返回事件ActionId
	 */
	public static void showEntryFilterForm(AbstractFormPlugin formPlugin, IDataModel dataModel, String entityNumber,
			int currentRowIndex, String filterJsonKey, String closeCallBackActionId) {
		// The existing condition JSON is read from the entry row at currentRowIndex instead of
		// from the header.
		String filterJson = (String) dataModel.getValue(filterJsonKey, currentRowIndex);

		String filedNodes = formPlugin.getPageCache().get("fieldnodes");
		// 从缓存中获取当前页面构建树的实体编码
		String entityNumberCache = formPlugin.getPageCache().get("entitynumbercachekey");

		// 判断缓存中的实体编号，是否与传入的相同，如果不同，则缓存中的treeentition废弃
		if (StringUtils.isEmpty(entityNumberCache) || !entityNumberCache.equals(entityNumber)) {
			formPlugin.getPageCache().put("entitynumbercachekey", entityNumber);
			filedNodes = "";
		}

		if (StringUtils.isBlank(filedNodes)) {
			MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
			BillTreeBuildParameter parameter = new BillTreeBuildParameter(entityType);
			parameter.setOnlyPhysicsField(false);
			TreeNode treeNode = EntityParseHelper.buildBillTreeNodes(parameter);
			filedNodes = SerializationUtils.toJsonString(treeNode);
			formPlugin.getPageCache().put("fieldnodes", filedNodes);
		}
		// The row index is saved so that closeCallSetEntryFilter can write the result back into
		// the same entry row.
		formPlugin.getPageCache().put("rowIndex", String.valueOf(currentRowIndex));
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("assigncfg_filtercondition");
		showParameter.setCaption(ResManager.loadKDString("过滤条件", "FormShowHelper_0", "scmc-invp-form"));
		showParameter.getCustomParams().put("formula", filterJson);
		showParameter.getCustomParams().put("entitynumber", entityNumber);
		// 把获取到的实体信息传递到过滤表单中
		showParameter.getCustomParams().put("treenodes", filedNodes);
		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		IFormView view = formPlugin.getView();
		view.showForm(showParameter);
	}

	/**
	 * 过滤条件返回赋值
	 * @param dataModel
	 * @param pageCache
	 * @param returnData
	 * @param filterDesc
	 * @param filterJson
	 * @param filterFormula
	 */
	public static void closeCallSetFilter(IDataModel dataModel, IPageCache pageCache, String returnData,
			String filterDesc, String filterJson, String filterFormula) {

		// returnData is the dialog's CRCondition JSON. It is parsed here and also stored unchanged
		// in filterJson, so the dialog can be reopened with it.
		CRCondition crCondition = SerializationUtils.fromJsonString(returnData, CRCondition.class);
		// The entity number is the one cached by a filter show method. The builder needs the
		// entity type that the user's tree was built from.
		String entityNumCache = pageCache.get("entitynumbercachekey");

		FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityNumCache),
				crCondition.getFilterCondition()); // 返回的crCondition中获取过滤的FilterCondition表达式
		filterBuilder.buildFilter(false);
		// The first element of the script array is used as the stored formula.
		String[] scripts = filterBuilder.buildFilterScript();
		String expression = scripts[0];
		String advExpression = crCondition.getExpression();	//获取返回的高级过滤表达式
		// If both parts are non-blank, they are joined as "expr and (adv)": "a = 1" with "b > 2"
		// gives "a = 1 and (b > 2)". If only the advanced part is non-blank, it is used alone.
		// Otherwise the expression is left unchanged.
		if (StringUtils.isNotBlank(expression) && StringUtils.isNotBlank(advExpression)) {
			expression = expression + " and (" + advExpression + ")";
		} else if (StringUtils.isBlank(expression) && StringUtils.isNotBlank(advExpression)) {
			expression = advExpression;
		}

		// 从crCondition中获取形式化过滤条件
		String exprTran = crCondition.getExprTran() == null ? "" : crCondition.getExprTran();
		// The description is capped at 300 characters. A 350-character text keeps its first 297
		// characters plus "...", exactly 300.
		String destValueShow = exprTran.length() > 300 ? exprTran.substring(0, 297) + "..." : exprTran;
		dataModel.setValue(filterDesc, destValueShow);
		dataModel.setValue(filterJson, returnData);
		dataModel.setValue(filterFormula, expression);
	}

	/**
	 * Entry-row counterpart of closeCallSetFilter. It builds the same combined expression and
	 * truncated description, then writes all three values into the row cached by
	 * showEntryFilterForm.
	 */
	public static void closeCallSetEntryFilter(IDataModel dataModel, IPageCache pageCache, String returnData,
			String filterField, String filterJsonField, String filterFormulaField) {
		
		CRCondition crCondition = SerializationUtils.fromJsonString(returnData, CRCondition.class);
		String entityNumCache = pageCache.get("entitynumbercachekey");

		FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(entityNumCache),
				crCondition.getFilterCondition()); // 返回的crCondition中获取过滤的FilterCondition表达式
		filterBuilder.buildFilter(false);
		String[] scripts = filterBuilder.buildFilterScript();
		String expression = scripts[0];
		String advExpression = crCondition.getExpression();
		// Joined with the advanced expression as in closeCallSetFilter.
		if (StringUtils.isNotBlank(expression) && StringUtils.isNotBlank(advExpression)) {
			expression = expression + " and (" + advExpression + ")";
		} else if (StringUtils.isBlank(expression) && StringUtils.isNotBlank(advExpression)) {
			expression = advExpression;
		}

		// 从crCondition中获取形式化过滤条件
		String exprTran = crCondition.getExprTran() == null ? "" : crCondition.getExprTran();
		// Same 300-character cap as the header variant.
		String destValueShow = exprTran.length() > 300 ? exprTran.substring(0, 297) + "..." : exprTran;
		// The row index must have been cached by showEntryFilterForm on this page. Without the
		// key, Integer.parseInt receives null and throws NumberFormatException.
		String rowIndex = pageCache.get("rowIndex");
		dataModel.setValue(filterField, destValueShow, Integer.parseInt(rowIndex));
		dataModel.setValue(filterJsonField, returnData, Integer.parseInt(rowIndex));
		dataModel.setValue(filterFormulaField, expression, Integer.parseInt(rowIndex));
	}
	
	/**
	 * 指定实体编码、分录内行索引，是否添加表头主键字段
	 * @param formPlugin
	 * @param entityNumber
	 * @param currentRowIndex
	 * @param includePkField
	 * @param closeCallBackActionId
	 * @param matchedProperty
	 */
	public static void showColTreeFormWithEntry(AbstractFormPlugin formPlugin, String entityNumber, int currentRowIndex,
			boolean includePkField, String closeCallBackActionId, IDataEntityProperty matchedProperty) {
		// 获取MainEntityType
		MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
		// 构造EntityFieldTreeBuildOption
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		// 不加分录名称前缀
		option.setIncludeEntryEntityAsKeyPrefix(false);
		// 设置是否包含主键属性
		option.setIncludePKField(includePkField);
		// 设置是否包含基础资料类型（基础资料类型一般不能在过滤条件中使用）
		option.setIncludeBDRefProp(false);
		// 传入匹配属性
		if (matchedProperty != null) {
			// For a base-data property, a BasedataEntityType carrying only the base entity id as
			// its name is set as the property's complex type before it becomes the matched
			// property. This mutates the caller's property object.
			if (matchedProperty instanceof BasedataProp) {
				BasedataEntityType basedataEntityType = new BasedataEntityType();
				basedataEntityType.setName(((BasedataProp) matchedProperty).getBaseEntityId());
				((BasedataProp) matchedProperty).setComplexType(basedataEntityType);
			}
			option.setMatchedProperty(matchedProperty);
		}
		// 构建带基础资料子属性的动态属性树
		TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(type, option);

		IPageCache pageCache = formPlugin.getPageCache();
		// closeCallSetEntryField reads "entityType" to resolve the display name and "rowIndex" to
		// pick the target row.
		pageCache.put("entityType", entityNumber);
		pageCache.put("rowIndex", String.valueOf(currentRowIndex));
		FormShowParameter showParameter = new FormShowParameter();
		// 设置标准选择字段表单id
		showParameter.setFormId("botp_selectfield");
		// 传入树节点
		String nodesJson = SerializationUtils.toJsonString(treeNode);
		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// 获取当前视图，并展示为模态窗体
		formPlugin.getView().showForm(showParameter);
	}
	 
	/**
	 * 指定树节点JSON、分录内行索引
	 * @param formPlugin
	 * @param treeJson
	 * @param currentRowIndex
	 * @param closeCallBackActionId
	 */
	public static void showColTreeFormWithEntry(AbstractFormPlugin formPlugin, String treeJson, int currentRowIndex,
			String closeCallBackActionId) {
		
		// Only the row index is cached here. "entityType" is left as an earlier call set it, and
		// closeCallSetEntryField resolves names against that entity.
		IPageCache pageCache = formPlugin.getPageCache();
		pageCache.put("rowIndex", String.valueOf(currentRowIndex));
		FormShowParameter showParameter = new FormShowParameter();
		// 设置标准选择字段表单id
		showParameter.setFormId("botp_selectfield");
		// 传入树节点
		showParameter.getCustomParams().put("treenodes", treeJson);
		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// 获取当前视图，并展示为模态窗体
		formPlugin.getView().showForm(showParameter);
	}

	/**
	 * 标准选择字段确认事件触发
	 * 
	 * @param model
	 * @param pageCache
	 * @param returnData 返回数据
	 * @param field      字段
	 * @param fieldKey   真实key
	 */
	public static void closeCallSetEntryField(IDataModel model, IPageCache pageCache, String returnData, String field,
			String fieldKey) {
		// The row index is parsed before returnData is checked, so "rowIndex" must be cached even
		// when the dialog returns nothing.
		String currentRowIndex = pageCache.get("rowIndex");
		int rowIndex = Integer.parseInt(currentRowIndex);
		// Null or empty returnData leaves the row untouched.
		if (ObjectUtils.isNotEmpty(returnData)) {
			String entityNumber = pageCache.get("entityType");
			// The display name goes to field and the raw key to fieldKey. A key with no matching
			// property throws KDBizException and writes nothing.
			String fieldName = getFullPropertyName(entityNumber, returnData);
			model.setValue(field, fieldName, rowIndex);
			model.setValue(fieldKey, returnData, rowIndex);
		}
	}
	
	/**
	 * 根据实体编码构造字段树并弹出选择字段表单
	 * @param formPlugin
	 * @param entityNumber
	 * @param includePkField
	 * @param closeCallBackActionId
	 */
	public static void showColTreeForm(AbstractFormPlugin formPlugin, String entityNumber, boolean includePkField,
			String closeCallBackActionId) {
		// 获取MainEntityType
		MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
		// 构造EntityFieldTreeBuildOption
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		// 加上分录名称前缀
		option.setIncludeEntryEntityAsKeyPrefix(true);
		// 设置是否包含主键属性
		option.setIncludePKField(includePkField);
		// 设置是否包含基础资料类型（基础资料类型一般不能在过滤条件中使用）
		option.setIncludeBDRefProp(false);
		// 构建带基础资料子属性的动态属性树
		TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(type, option);

		// Only "entityType" is cached, for closeCallSetField to resolve the display name. Unlike
		// the entry variant, keys here carry the entry-name prefix.
		IPageCache pageCache = formPlugin.getPageCache();
		pageCache.put("entityType", entityNumber);

		FormShowParameter showParameter = new FormShowParameter();
		// 设置标准选择字段表单id
		showParameter.setFormId("botp_selectfield");
		// 传入树节点
		String nodesJson = SerializationUtils.toJsonString(treeNode);
		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// 获取当前视图，并展示为模态窗体
		formPlugin.getView().showForm(showParameter);
	}
	
	/**
	 * 标准选择字段确认事件触发
	 * @param model
	 * @param pageCache
	 * @param returnData 返回数据
	 * @param field 字段
	 * @param fieldKey 真实key
	 */
	public static void closeCallSetField(IDataModel model, IPageCache pageCache, String returnData,String field,String fieldKey) {
		// Header counterpart of closeCallSetEntryField. Null or empty returnData changes nothing.
		if (ObjectUtils.isNotEmpty(returnData)) {
			String entityNumber = pageCache.get("entityType");
			String fieldName = getFullPropertyName(entityNumber, returnData);
			model.setValue(field, fieldName);
			model.setValue(fieldKey, returnData);
		}
	}

	
	/**
	 * 根据属性key获取属性文本。
	 * 
	 * @param entityNumber 实体编码
	 * @param fieldKey 属性Key
	 */
	private static String getFullPropertyName(String entityNumber, String fieldKey) {
		// 获取MainEntityType
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityNumber);
		// Loads the entity metadata by number and delegates to the overload that takes the type.
		return getFullPropertyName(entityType, fieldKey);
	}
	
	/**
	 * 根据属性key获取属性文本。
	 * 
	 * @param entityType MainEntityType
	 * @param targetKey 属性Key
	 */
	private static String getFullPropertyName(MainEntityType entityType, String targetKey) {
		// RowDataModel.findProperty resolves the key against the entity. Any key with no property
		// found stops here with a KDBizException asking the user to choose a specific field.
		IDataEntityProperty property = RowDataModel.findProperty(entityType, targetKey);
		if (null == property) {
			throw new KDBizException(
					ResManager.loadKDString("请选择具体的字段。", "InvpMatchConfigEditPlugin_2", "scmc-invp-form"));
		}
		// The result is the localized display name, not the key.
		return property.getDisplayName().getLocaleValue();
	}
	
	/**
	 * 指定树节点的树
	 * @param formPlugin
	 * @param nodesJson
	 * @param rowIdx
	 * @param closeCallBackActionId
	 */
	public static void showCustomColTreeFormWithEntry(AbstractFormPlugin formPlugin, String nodesJson, 
			int rowIdx, Boolean includePkField, String closeCallBackActionId, BasedataProp... includeProps) {
		// The caller supplies the tree JSON. Only the row index is cached for the close callback.
		IPageCache pageCache = formPlugin.getPageCache();
		pageCache.put("rowIndex", String.valueOf(rowIdx));
		FormShowParameter showParameter = new FormShowParameter();
		// 设置标准选择字段表单id
		showParameter.setFormId("botp_selectfield");
		// 传入树节点
		showParameter.getCustomParams().put("treenodes", nodesJson);
		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		// 获取当前视图，并展示为模态窗体
		formPlugin.getView().showForm(showParameter);
	}
	
	/**
	 * Builds the field tree JSON by passing filterFields, includePkField and dataTypes to
	 * MetaHelper.buildTree2JSON under the given strategy, then opens "invp_fieldselected" with
	 * that tree. Unlike the botp_selectfield variants, nothing is written to the page cache.
	 */
	public static void showColsTreeForm(AbstractFormPlugin formPlugin, String entityNumber,
			IColsSelectStrategy selectStrategy, List<String> filterFields,
			boolean includePkField, String closeCallBackActionId, PropertyDataType... dataTypes) {
		SelectParams params = new SelectParams();
		MetaHelper meta = new MetaHelper(selectStrategy, entityNumber);

		String jsonTree = meta.buildTree2JSON(filterFields, includePkField, dataTypes);
		params.setJsonTree(jsonTree);

		// 弹出列选择列表
		FormShowParameter showParameter = new FormShowParameter();
		// 设置标准选择字段表单id
		showParameter.setFormId("invp_fieldselected");

		// The dialog's custom params are exactly what SelectParams.toMap produces, including the
		// JSON tree.
		showParameter.getCustomParams().putAll(params.toMap());

		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		IFormView view = formPlugin.getView();
		view.showForm(showParameter);
	}

	/**
	 * 完整树结构展示
	 * 
	 * @param formPlugin
	 * @param entityNumber
	 * @param includePkField          是否包含主键字段
	 * @param closeCallBackActionId
	 */
	public static void showTreeForm(AbstractFormPlugin formPlugin, String entityNumber,
			boolean includePkField, String closeCallBackActionId) {
		// Same dialog as showColsTreeForm, but the full tree is built here directly from metadata,
		// with entry-name key prefixes and without base-data reference properties.
		SelectParams params = new SelectParams();

		// 获取MainEntityType
		MainEntityType type = MetadataServiceHelper.getDataEntityType(entityNumber);
		// 构造EntityFieldTreeBuildOption
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		// 加上分录名称前缀
		option.setIncludeEntryEntityAsKeyPrefix(true);
		// 设置是否包含主键属性
		option.setIncludePKField(includePkField);
		// 设置是否包含基础资料类型（基础资料类型一般不能在过滤条件中使用）
		option.setIncludeBDRefProp(false);

		// The tree is serialized into SelectParams rather than put into "treenodes" directly.
		TreeNode node = FormTreeBuilder.buildDynamicPropertyTree(type, option);
		params.setJsonTree(SerializationUtils.toJsonString(node));

		// 弹出列选择列表
		FormShowParameter showParameter = new FormShowParameter();
		// 设置标准选择字段表单id
		showParameter.setFormId("invp_fieldselected");

		showParameter.getCustomParams().putAll(params.toMap());

		showParameter.setCloseCallBack(new CloseCallBack(formPlugin, closeCallBackActionId));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		IFormView view = formPlugin.getView();
		view.showForm(showParameter);
	}
}
