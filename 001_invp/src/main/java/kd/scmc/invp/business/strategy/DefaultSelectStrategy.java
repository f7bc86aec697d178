/*
 * Builds a field-selection tree from entity metadata: head fields hang under the root, entry
 * fields under their entry node, and base-data fields become nodes whose children are fields of
 * the referenced entity. Node ids and texts are dotted paths through their ancestors, so an entry
 * field gets an id like entry.qty. Subclasses steer which fields appear through the filter hooks
 * and through the two getNeedColsOfBaseData hooks, which choose the base-data sub-columns;
 * fixedFilter always applies on top.
 */
package kd.scmc.invp.business.strategy;

import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.invp.business.IColsSelectStrategy;

import org.apache.commons.lang3.StringUtils;

public  class DefaultSelectStrategy implements IColsSelectStrategy {
	@Override
	public TreeNode buildNode4BaseData(TreeNode parentNode, TreeNode entryNode, BasedataProp pro,boolean needBaseDataSubAttr) {
		// Returns null when filtered out; callers then add no node.
		if (!filterBaseDataPro(pro))
			return null;
		TreeNode baseDataNode = null;
		// Entry fields pass true here, giving ids that include the parent path; head fields pass
		// false.
		if(needBaseDataSubAttr){
			baseDataNode = getLowerTreeNode(parentNode, entryNode, pro);
		}else{
			// Without sub-attributes the id is just the field name, while the node is parented
			// under the entry's id.
			baseDataNode = getTreeNode(entryNode.getId(), pro.getName(), pro.getDisplayName().getLocaleValue());
		}
		// Flex fields stop here and get no child columns.
		if (pro instanceof FlexProp)
			return baseDataNode;
		fillBaseDataTree(baseDataNode, pro.getBaseEntityId(), pro);
		return baseDataNode;
	}
	@Override
	public TreeNode buildNode4BaseData(TreeNode parentNode, BasedataProp pro, boolean needBaseDataSubAttr) {
		if (!filterBaseDataPro(pro))
			return null;
		TreeNode baseDataNode = null;
		if(needBaseDataSubAttr){
			baseDataNode = getLowerTreeNode(parentNode,pro);
		}else{
			baseDataNode = getTreeNode(parentNode.getId(), pro.getName(), pro.getDisplayName().getLocaleValue());
		}
		if (pro instanceof FlexProp)
			return baseDataNode;
		fillBaseDataTree(baseDataNode, pro.getBaseEntityId(),pro);
		return baseDataNode;
	}

	private TreeNode getTreeNode(String parentId, IDataEntityProperty pro) {
		return getTreeNode(parentId, pro.getName(), pro.getDisplayName().getLocaleValue());
	}

	private void fillBaseDataTree(TreeNode baseDataNode, String baseDataNo,BasedataProp basedataProp) {
		// A blank base entity id leaves the node without children.
		if (StringUtils.isBlank(baseDataNo))
			return;
		MainEntityType type = MetadataServiceHelper.getDataEntityType(baseDataNo);
		Map<String, IDataEntityProperty> fields = type.getFields();
		
		// The hooks are merged: a null first set defers to the second set; two non-null sets are
		// united into the first; when both are null every field of the base entity is expanded,
		// while an empty set adds nothing.
		Set<String> cols = getNeedColsOfBaseData(baseDataNo);
		Set<String> addCols = getNeedColsOfBaseData(baseDataNo,basedataProp);
		if(cols == null)
			cols = addCols;
		else if(addCols != null)
			cols.addAll(addCols);
		
		if (cols == null) {
			for (IDataEntityProperty pro : fields.values()) {
				if (!fixedFilter(pro))
					continue;
				baseDataNode.addChild(getLowerTreeNode(baseDataNode, pro));
			}
		} else {
			// Names that are not fields of the base entity are skipped without error.
			for (String col : cols) {
				IDataEntityProperty pro = fields.get(col);
				if (pro != null && fixedFilter(pro)) {
					baseDataNode.addChild(getLowerTreeNode(baseDataNode, pro));
				}
			}
		}

	}

	private TreeNode getLowerTreeNode(TreeNode baseDataNode, IDataEntityProperty pro) {
		String parentId = baseDataNode.getId();
		String parentText = baseDataNode.getText();
		// E.g. a parent with id entry and a field named qty gives the id entry.qty, with the text
		// built the same way.
		return getTreeNode(parentId, parentId + "." + pro.getName(), parentText + "." + pro.getDisplayName());
	}
	private TreeNode getLowerTreeNode(TreeNode parentbaseDataNode,TreeNode baseDataNode, IDataEntityProperty pro) {
		String grandParentId = parentbaseDataNode.getId();
		String grandparentText = parentbaseDataNode.getText();
		String parentId = baseDataNode.getId();
		String parentText = baseDataNode.getText();
		// Three-level path: a grandparent entry, a parent material and a field masterid give
		// entry.material.masterid, while the node stays parented under the immediate parent's id.
		return getTreeNode(parentId, grandParentId+ "."+parentId + "." + pro.getName(), grandparentText+ "."+parentText + "." + pro.getDisplayName());
	}
	
	@Override
	public void buildNode4Head(TreeNode root, IDataEntityProperty pro) {
		// Both the fixed filter and this strategy's own filter must accept the field before any
		// node is built.
		if (!fixedFilter(pro))
			return;
		if (!filterPro(pro))
			return;
		TreeNode node = null;
		if(pro instanceof BasedataProp){
			// Head base-data fields use short ids with no sub-attribute path.
			node = buildNode4BaseData(root,(BasedataProp)pro,false);
		}else{
			node = getTreeNode(root.getId(), pro);
		}
		// A null node means the base-data filter rejected the field.
		if (node != null)
			root.addChild(node);
	}

	@Override
	public void buildNode4Entry(TreeNode entryNode, IDataEntityProperty pro) {
		if (!fixedFilter(pro))
			return;
		if (!filterPro(pro))
			return;
		TreeNode node = null;
		if(pro instanceof BasedataProp){
			node = buildNode4BaseData(entryNode,(BasedataProp)pro,true);
		}else{
			node = getLowerTreeNode(entryNode, pro);
		}
		if (node != null)
			entryNode.addChild(node);
	}
	
	@Override
	public void buildNode4Entry(TreeNode parentEntryNod, TreeNode entryNode, IDataEntityProperty pro) {
		if (!fixedFilter(pro))
			return;
		if (!filterPro(pro))
			return;
		TreeNode node = null;
		if(pro instanceof BasedataProp){
			// Nested entries build base-data ids from both the outer entry and the inner entry.
			node = buildNode4BaseData(parentEntryNod,entryNode,(BasedataProp)pro,true);
		}else{
			node = getLowerTreeNode(parentEntryNod, entryNode,pro);
		}
		if (node != null)
			entryNode.addChild(node);
	}
}
