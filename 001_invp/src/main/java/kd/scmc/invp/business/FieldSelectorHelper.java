/*
 * Helpers for a field-picking tree: prune nodes by id, pack a tree into parameters for a modal
 * selection form, and turn a dotted field key into its full path from the bill head or into a
 * dotted display caption. The path and caption methods only read entity metadata and share no
 * state. removeTreeNode changes the given tree in place.
 */
package kd.scmc.invp.business;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @Description 字段选择帮助类
 *
 */
public class FieldSelectorHelper {
	
	/**
	 * 
	 * @param node
	 * @param field
	 *            格式：f7.baseunit
	 */
	public static void removeTreeNode(TreeNode node, Set<String> field) {
		// Children are removed through the iterator so the list can shrink while it is walked. A
		// matched node is dropped with its whole subtree. The method recurses only into unmatched
		// children that have a non-empty child list.
		List<TreeNode> childrens = node.getChildren();
		Iterator<TreeNode> iterator = childrens.iterator();
		while(iterator.hasNext()) {
			TreeNode child = iterator.next();
			if(field.contains(child.getId())) {
				iterator.remove();
			} else if(child.getChildren() != null && !child.getChildren().isEmpty()) {
				removeTreeNode(child, field);
			}
		}
	}
	
	public static FormShowParameter showSelectFieldForm(TreeNode srcBillNode) {
		final FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("botp_selectfield");
		
		// The whole tree goes to the form as JSON under the custom parameter "treenodes"; the
		// caller shows the returned parameter.
		String nodesJson = SerializationUtils.toJsonString(srcBillNode);
		showParameter.getCustomParams().put("treenodes", nodesJson);
		
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		return showParameter;
	}
	
	/**
	 * 在字段前面逐级追加所属分录名，得到从单据头开始的完整字段路径。
	 * @param srcEntity
	 * @param col
	 * @return
	 */
	public static String getFullCol(MainEntityType srcEntity, String col) {
		// Only the first dotted segment names a property of srcEntity, so "material.name" is
		// looked up as "material".
		String ignoreColName = col;
		int index = col.indexOf(".");
		if(index > 0) {//子属性，保留一级，剩余的都删掉。
			ignoreColName = col.substring(0, index);
		}
		//检查属性
		IDataEntityProperty pro = srcEntity.findProperty(ignoreColName);
		
		if(pro == null) {
			// A missing property returns a localized message formatted with col, not a path and
			// not an exception.
			return String.format(ResManager.loadKDString("\u5b57\u6bb5%s\u4e0d\u5b58\u5728\uff0c\u8bf7\u5220\u9664", "FieldSelectorHelper_0", "scmc-invp-form", new Object[0]), col);
		}
		
		IDataEntityType parent = null;
		int count = 0;
		// Each pass climbs one parent and puts its name in front of col until the main entity is
		// reached. For example, "material.name" in an entry named e directly under the head
		// becomes "e.material.name". At most five steps run before the check below throws.
		do {
			parent = (parent == null) ? pro.getParent() : parent.getParent();
			
			if(parent instanceof MainEntityType) {
				break;
			} else {// 在单据属性的前面追加分录属性
				col = parent.getName() + "." + col;
			}
			ignoreColName = parent.getName() + "." + ignoreColName;
		} while(++count <= 4);
		
		if(!(parent instanceof MainEntityType)) {//循环解析超4层，不能再解析
			throw new KDBizException(String.format(ResManager.loadKDString("\u5b57\u6bb5%s\u5faa\u73af\u89e3\u6790\u8d85\u8fc74\u5c42\uff0c\u4e0d\u80fd\u518d\u89e3\u6790\u3002", "FieldSelectorHelper_1", "scmc-invp-form", new Object[0]), col));
		}
		
		return col;
	}
	
	/**
	 * 分录属性1.基础资料属性1.子基础资料属性1<br/>
	 * f7分录.f7分录.物料.长描述<br/>
	 * @param entity
	 * @param col
	 * @return 物料编号，长描述；f7物料编号，长描述（用来验证辅助属性的效果）。
	 */
	public static String getColName(MainEntityType entity, String col) {
		if(StringUtils.isBlank(col)) {
			return null;
		}
		// The first segment's display name starts the caption. Later segments are resolved only
		// while the current property is base data, and the loop stops at the first one that is
		// not.
		String[] proCols = col.split("\\.");
		IDataEntityProperty pro = entity.findProperty(proCols[0]);
		StringBuilder name = new StringBuilder(pro.getDisplayName().getLocaleValue());
		
		if(proCols.length > 1) {
			BasedataProp basePro = null;
			for(int i = 1; i < proCols.length; i++) {
				if(!(pro instanceof BasedataProp)) {
					break;
				}
				String subName = null;
				String propSubContent = proCols[i];
				// Flex segments are kept as written, except "id", which gets the localized label
				// under key FieldSelectorHelper_2. Since pro is not advanced, every later segment
				// is handled the same way.
				if(pro instanceof FlexProp) {
					if("id".equals(propSubContent)) {
						subName = ResManager.loadKDString("\u5185\u7801", "FieldSelectorHelper_2", "scmc-invp-form", new Object[0]);
					} else {
						subName = propSubContent;
					}
				} else {
					basePro = (BasedataProp)pro;
					// Otherwise the segment is looked up in the referenced base data entity and
					// pro moves to it, so deeper segments walk nested base data. A property with
					// no display name adds the id label or an empty part.
					MainEntityType type = MetadataServiceHelper.getDataEntityType(basePro.getBaseEntityId());
					pro = type.findProperty(propSubContent);

					if (pro.getDisplayName() == null) {
						if ("id".equals(pro.getName())) {
							subName = ResManager.loadKDString("\u5185\u7801", "FieldSelectorHelper_2", "scmc-invp-form",
									new Object[0]);
						} else {
							subName = "";
						}
					} else {
						subName = pro.getDisplayName().getLocaleValue();
					}
				}
				name.append('.').append(subName);
			}
		}
		return name.toString();
	}
}
