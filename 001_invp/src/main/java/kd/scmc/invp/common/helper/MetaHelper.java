/*
 * Converts an entity's metadata into a TreeNode tree and can serialize that tree to JSON. The tree
 * has the root, header fields, entry nodes and sub-entry nodes. A pluggable strategy builds the
 * nodes and decides which entries and properties are kept; when none is given,
 * DefaultSelectStrategy is used. buildTree takes every field. buildTreeFilterField leaves out
 * named fields, keeps only the requested data types (from getProDataType) and can add primary-key
 * nodes. Both builds use a map of node ID to node, so each entry node is attached to its parent
 * only once.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.LargeTextProp;
import kd.bos.entity.property.MaterielProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.invp.business.IColsSelectStrategy;
import kd.scmc.invp.business.strategy.DefaultSelectStrategy;
import kd.scmc.invp.common.consts.PropertyDataType;

/**
 * 元数据助手，数据转树结构；
 */
public class MetaHelper {

	/**
	 * After construction this is never null, because a null argument is replaced by the default
	 * strategy.
	 */
	private IColsSelectStrategy strategy;
	private MainEntityType meta;

	public MetaHelper(IColsSelectStrategy strategy, MainEntityType meta) {
		// Every constructor funnels into this one, so this is the single place where metadata is
		// checked for null.
		if (meta == null) {
			throw new KDBizException(getMsgMetaHelperError());
		}
		this.meta = meta;
		this.strategy = (strategy == null ? new DefaultSelectStrategy() : strategy);
	}

	public MetaHelper(IColsSelectStrategy strategy, String metaNo) {
		this(strategy, MetadataServiceHelper.getDataEntityType(metaNo));
	}

	public MetaHelper(String metaNo) {
		this(null, metaNo);
	}

	public MetaHelper(MainEntityType meta) {
		this(null, meta);
	}

	/**
	 * Fixed ID for the root node. New entry nodes are given it as their parent ID.
	 */
	private String getRootId() {
		return "0";
	}
	
	/**
	 * 作用：元数据转树结构后，序列化为JSON。
	 */
	public String buildTree2JSON() {
		return SerializationUtils.toJsonString(buildTree());
	}

	/**
	 * 作用：元数据转树结构，过滤某些项，或指定哪些项，并序列化为JSON。
	 * @param filterFields 要过滤的项
	 */
	public String buildTree2JSON(List<String> filterFields, boolean includePkField, PropertyDataType... showDataTypes) {
		// The filter names are normalized by buildFilterField before the tree is built.
		return SerializationUtils.toJsonString(buildTreeFilterField(buildFilterField(filterFields), includePkField, showDataTypes));
	}

	public TreeNode buildTree() {
		Map<String, IDataEntityProperty> allFields = meta.getAllFields();
		Map<String, TreeNode> nodeMap = new HashMap<>();
		String rootId = getRootId();
		TreeNode root = new TreeNode(null, rootId, meta.getDisplayName().getLocaleValue());
		nodeMap.put(rootId, root);
		root.setIsOpened(true);
		IDataEntityType parent = null;
		// Children are added in the order getAllFields yields the properties. A property whose
		// parent fits none of the three cases below is skipped.
		for (IDataEntityProperty pro : allFields.values()) {
			parent = pro.getParent();
			if (parent instanceof MainEntityType) {// 表头属性
				this.strategy.buildNode4Head(root, pro);
				continue;
			}
			if (parent instanceof EntryType && parent.getParent() instanceof MainEntityType) {// 表体属性
				if (!this.strategy.filterEntryPro((EntryType) parent)) {
					continue;
				}
				TreeNode entryNode = getEntryNode(nodeMap, parent);
				this.strategy.buildNode4Entry(entryNode, pro);
				// getEntryNode finds nodes by entry name, so the node is reused for later fields
				// only if its ID equals that name. The node is attached to root on the entry's
				// first kept field.
				if (!nodeMap.containsKey(entryNode.getId())) {
					nodeMap.put(entryNode.getId(), entryNode);
					root.addChild(entryNode);
				}
				continue;
			}
			if(parent instanceof EntryType && parent.getParent() instanceof EntryType) {
				EntryType grandParent = (EntryType) parent.getParent();// 子表体属性
				if(!strategy.filterEntryPro((EntryType)parent)) {
					continue;
				}
				TreeNode subEntryNode = getEntryNode(nodeMap, parent);
				// A grandparent entry node not yet registered is registered under the root with its
				// sub-entry.
				TreeNode entryNode = getEntryNode(nodeMap, grandParent);
				strategy.buildNode4Entry(entryNode, subEntryNode, pro);
				// The sub-entry and, if needed, its parent entry are registered only on the
				// sub-entry's first kept field. Later fields reuse the registered nodes.
				if(!nodeMap.containsKey(subEntryNode.getId())) {
					nodeMap.put(subEntryNode.getId(), subEntryNode);
					entryNode.addChild(subEntryNode);
					if (!nodeMap.containsKey(entryNode.getId())) {
						nodeMap.put(entryNode.getId(), entryNode);
						root.addChild(entryNode);
					}
				}
			}
		}
		return root;
	}

	private TreeNode getEntryNode(Map<String, TreeNode> nodeMap, IDataEntityType entryType) {
		String entryName = entryType.getName();
		// A node that is not yet in the map is created fresh on every call and is not stored here.
		// The caller must put it in nodeMap, or the next call returns a different node.
		TreeNode entryNode = nodeMap.get(entryName);
		if (entryNode == null) {
			entryNode = this.strategy.getTreeNode(getRootId(), entryName, entryType.getDisplayName().toString());
			entryNode.setIsOpened(true);
		}
		return entryNode;
	}

	private String getMsgMetaHelperError() {
		return ResManager.loadKDString("MetaHelper:传入的实体对象不能为空。", "MetaHelper_0", "scmc-invp-form", new Object[0]);
	}

	private List<String> buildFilterField(List<String> filterFields) {
		List<String> fieldNames = new ArrayList<>();
		if (!CollectionUtils.isEmpty(filterFields)) {
			for (String field : filterFields) {
				// Null names are skipped.
				if (field == null) {
					continue;
				}
				// "entryentity.material" becomes "material" and "number" stays as it is.
				// "entryentity.id" is kept whole, which matches the prefixed key names built by
				// buildPkTreeNode.
				String[] fields = field.split("\\.");
				if (fields.length > 1) {
					String endField = fields[fields.length - 1];
					if ("id".equals(endField))
						fieldNames.add(field);
					else
						fieldNames.add(endField);
				} else {
					fieldNames.add(field);
				}
			}
		}
		return fieldNames;
	}
	
	/**
	 * 作用：元数据转树结构，过滤某些项，或指定哪些项。
	 * @param filterFields 要过滤的项
	 * @param includePkField 是否包含实体的内码字段
	 * @param showDataTypes 支持显示的数据类型（对应元数据的属性类型），为空时不过滤。
	 */
	public TreeNode buildTreeFilterField(List<String> filterFields, boolean includePkField, PropertyDataType... showDataTypes) {
		// The header and each entry get one primary key node, added just before their first field
		// that passes the filters.
		boolean includeMainPk = true;
		Map<String, IDataEntityProperty> allFields = meta.getAllFields();
		Map<String, TreeNode> nodeMap = new HashMap<>();
		String rootId = getRootId();
		// 构造根节点
		TreeNode root = new TreeNode(null, rootId, meta.getDisplayName().getLocaleValue());
		nodeMap.put(rootId, root);
		root.setIsOpened(true);
		IDataEntityType parent = null;			
		for (IDataEntityProperty pro : allFields.values()) {
			// 过滤不符合条件的实体，filterFields 不为空 && 包含当前实体则略过。
			if (!CollectionUtils.isEmpty(filterFields) && filterFields.contains(pro.getName())) {
				continue;
			}
			
			// 过滤：只显示指定类型的实体。数据类型 dataType，即显示包含在显示类型列表里的实体。如果列表为空，则不过滤，显示所有类型实体。
			if (showDataTypes.length != 0) {
				// For example, with showDataTypes {QTY-style enum whose value is "qty"}, only
				// properties for which getProDataType returns "qty" are kept.
				boolean isShow = false;
				String proDataType = getProDataType(pro);
				for (PropertyDataType dataTypeEnum : showDataTypes) {
					String dataType = dataTypeEnum.getDataType();
					if (dataType.equals(proDataType)) {
						isShow = true;
						break;
					}
				}
				if (!isShow) {
					continue;
				}
			}
			
			parent = pro.getParent();
			// 表头属性
			if (parent instanceof MainEntityType) {
				
				// 构建内码字段树节点
				if (includePkField && includeMainPk) {
					// An empty prefix makes the header key node's ID the bare key name, such as
					// "id".
					buildPkTreeNode(parent, root, "", filterFields);
					includeMainPk = false;
				}
				
				// 构建当前字段树节点
				this.strategy.buildNode4Head(root, pro);
				continue;
			}
			// 表体属性
			if (parent instanceof EntryType && parent.getParent() instanceof MainEntityType) {
				// 过滤不符合条件的实体分录
				if (!this.strategy.filterEntryPro((EntryType) parent)) {
					continue;
				}
				
				TreeNode entryNode = getEntryNode(nodeMap, parent);
				// 构建内码字段树节点
				if (includePkField && !nodeMap.containsKey(entryNode.getId())) {
					// This runs only while the entry is not yet in the tree, so each attached
					// entry gets one key node.
					buildPkTreeNode(parent, entryNode, parent.getName(), filterFields);
				}
				
				this.strategy.buildNode4Entry(entryNode, pro);
				// An entry node that still has no children is not registered. The entry's next
				// kept field then starts from a new node and adds a key node again.
				if (!nodeMap.containsKey(entryNode.getId()) && entryNode.getChildren() != null) {
					nodeMap.put(entryNode.getId(), entryNode);
					root.addChild(entryNode);
				}
				continue;
			}
			// 子表体属性
			if(parent instanceof EntryType && parent.getParent() instanceof EntryType) {
				EntryType grandParent = (EntryType) parent.getParent();
				// 过滤不符合条件的实体分录
				if (!this.strategy.filterEntryPro((EntryType) parent)) {
					continue;
				}
				
				TreeNode subEntryNode = getEntryNode(nodeMap, parent);
				TreeNode entryNode = getEntryNode(nodeMap, grandParent);
				
				// 构建内码字段树节点
				if (includePkField && !nodeMap.containsKey(subEntryNode.getId())) {
					buildPkTreeNode(parent, subEntryNode, parent.getName(), filterFields);
				}
				
				this.strategy.buildNode4Entry(entryNode, subEntryNode, pro);
				// Same rule for sub-entries: a node with no children stays out of the map and out
				// of the tree.
				if (!nodeMap.containsKey(subEntryNode.getId()) && subEntryNode.getChildren() != null) {
					nodeMap.put(subEntryNode.getId(), subEntryNode);
					entryNode.addChild(subEntryNode);
					// A parent entry not yet in the tree is added with its sub-entry.
					if (!nodeMap.containsKey(entryNode.getId())) {
						nodeMap.put(entryNode.getId(), entryNode);
						root.addChild(entryNode);
					}
				}
			}
		}
		return root;
	}
	
	/**
	 * 作用：由元数据实体属性，获取其数据类型标识，比如BooleanProp布尔实体属性，返回 boolean 等。
	 * @param property 元数据实体属性
	 * @return 数据类型标识
	 */
	public static String getProDataType(IDataEntityProperty property) {
		// Branches are tested in order and the first matching instanceof wins. Reordering them
		// could change the result for a property that matches more than one type.
		if (property instanceof BooleanProp) {
			return "boolean";
		} else if (property instanceof LargeTextProp) {
			return ((LargeTextProp) property).getClientType(); // remark、longText
		} else if (property instanceof TextProp) {
			return "simpleText";
		} else if (property instanceof AmountProp) {
			return "amount";
		} else if (property instanceof BigIntProp) {
			return "long";
		} else if (property instanceof IntegerProp) {
			return "int";
		} else if (property instanceof QtyProp) {
			return "qty";
		} else if (property instanceof DecimalProp) { // 其他数字
			return "othernumber";
		} else if (property instanceof DateProp) { // date、datetime
			return ((DateProp) property).getFilterControlType();
		} else if (property instanceof MaterielProp) { // 物料基础资料
			return "material";
		} else if (property instanceof OrgProp) { // 组织
			return ((OrgProp) property).getFilterControlType();
		} else if (property instanceof UserProp) {
			return ((UserProp) property).getFilterControlType();
		} else if (property instanceof ItemClassProp) {
			return "multibasedata";
		} else if (property instanceof ComboProp) {
			return ((ComboProp) property).getFilterControlType(); // bizstatus、cycbizstatus 等
		} else if (property instanceof FlexProp) {
			return "flex";
		} else if (property instanceof BasedataProp) { // 基础资料
			return "otherbasedata";
		}
		// When a type filter is given, a property that falls here is kept only if some requested
		// type's value equals "unknown".
		return "unknown";
	}
	
	/**
	 * 作用：构建内码字段树节点
	 * @param entityType 内码所属实体
	 * @param parentNode 父节点
	 * @param prefix 内码字段名前缀，为空时不加前缀
	 * @param filterFields 要过滤的项
	 */
	private void buildPkTreeNode(IDataEntityType entityType, TreeNode parentNode, String prefix, List<String> filterFields) {
		// An entity without a primary key gets no key node.
		IDataEntityProperty fIdProperty = entityType.getPrimaryKey();
		TreeNode idNode = null;
		if (fIdProperty != null) {
			// The strategy can veto the key node. The header and entry paths then go on without
			// one.
			if (!this.strategy.filterPro(entityType.getPrimaryKey())) {
				return;
			}
			// Prefix "entryentity" and key "id" give the ID "entryentity.id". That ID is then
			// checked against the filter list.
			String fIdPropName = StringUtils.isBlank(prefix) ? fIdProperty.getName() : prefix + "." + fIdProperty.getName();
			if (!CollectionUtils.isEmpty(filterFields) && filterFields.contains(fIdPropName))
				return;
			String fIdNodeName = fIdProperty.getDisplayName() == null ? fIdProperty.getName()
					: fIdProperty.getDisplayName().toString();
			idNode = new TreeNode(parentNode.getId(), fIdPropName, fIdNodeName);
			idNode.setIsOpened(false);
		}
		if (idNode != null) {
			// The node text is set to the localized key label, formatted with the entity's display
			// name.
			idNode.setText(String.format(ResManager.loadKDString("%s.内码", "MetaHelper_1", "scmc-invp-form", new Object[0]), entityType.getDisplayName().toString()));
			parentNode.addChild(idNode);
		}
	}
}
