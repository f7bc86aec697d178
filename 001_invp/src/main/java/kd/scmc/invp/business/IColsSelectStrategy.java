package kd.scmc.invp.business;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.tree.TreeNode;

/**
 * @Description 字段选择策略
 *
 */
public interface IColsSelectStrategy {
	/**
	 * 一些固定的过滤规则，默认过滤多选基础资料属性
	 * @param pro
	 * @return
	 */
	default boolean fixedFilter(IDataEntityProperty pro) {
		// Returning false drops multi-select base data properties; every other type passes this
		// default.
		if (pro instanceof MulBasedataProp) {
			return false;
		}
		
		return true;
	}
	
	default boolean filterBaseDataPro(BasedataProp pro) {
		return true;
	}

	default boolean filterEntryPro(EntryType pro) {
		return true;
	}
	
	/**
	 * 过滤掉当前属性不需要显示到选择框上
	 * @param pro
	 * @return
	 */
	default boolean filterPro(IDataEntityProperty pro) {
		return true;
	}

	/**
	 * 基础资料需要的字段（默认返回null）
	 * @param baseDataNo
	 * @return
	 */
	default Set<String> getNeedColsOfBaseData(String baseDataNo) {
		
		// A null result leaves the choice to the caller; the two-argument overload below gives a
		// name-and-number default.
		return null;
	}
	
	/**
	 * 基础资料需要的字段（默认返回名称、编码）
	 * @param baseDataNo
	 * @param basedataProp
	 * @return
	 */
	default Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
		Set<String> cols = new HashSet<>();
		cols.add("name");
		cols.add("number");
		return cols;
	}
	
	default TreeNode getTreeNode(String parentId, String id, String text) {
		return new TreeNode(parentId, id, text);
	}
	
	/**
	 * 构建表头数据
	 * @param headNode
	 * @param entry 
	 */
	void buildNode4Head(TreeNode headNode, IDataEntityProperty entry);
	
	/**
	 * 构建头部分录节点
	 * @param entryNode
	 * @param entry
	 */
	void buildNode4Entry(TreeNode entryNode, IDataEntityProperty entry);
	
	
	/**
	 * 构建分录节点
	 * @param parentEntryNode
	 * @param subEntryNode
	 * @param subEntry
	 */
	default void buildNode4Entry(TreeNode parentEntryNode, TreeNode subEntryNode, IDataEntityProperty subEntry) {
		// This default ignores the parent node and builds the sub-entry as if it were a head
		// entry.
		buildNode4Entry(subEntryNode, subEntry);
	}
	
	/**
	 * 构建基础资料节点
	 * @param parentNode
	 * @param basedataPro
	 * @param needBaseDataSubAttr
	 */
	TreeNode buildNode4BaseData(TreeNode parentNode, BasedataProp basedataPro, boolean needBaseDataSubAttr);

	
	/**
	 * 构建基础资料节点
	 * @param parentNode
	 * @param subBaseDataNode
	 * @param basedataPro
	 * @param needBaseDataSubAttr
	 */
	default TreeNode buildNode4BaseData(TreeNode parentNode, TreeNode subBaseDataNode, BasedataProp basedataPro, boolean needBaseDataSubAttr) {
		// This default ignores the parent node and builds straight into the given sub node.
		return buildNode4BaseData(subBaseDataNode, basedataPro, needBaseDataSubAttr);
	}
}
