package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.tree.TreeNode;

/**
 * Stand-in for the platform type of this name: the field tree of an entity. The root's id is the
 * entity number; the header's fields hang under a node {@code billhead}, each entry's under a node
 * with the entry's key (sub-entries under theirs). A field's id is its key (with the option to,
 * entry fields as {@code entry.key}); a base-data field has its base entity's fields as children
 * ({@code key.field}) unless the option leaves them out. Matched class types or a matched property
 * keep only the fields of those types (a matched base-data property: the base-data fields of its
 * base entity, whatever their kind); groups left empty are dropped.
 */
public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType entityType, PropTreeBuildOption option) {
        TreeNode root = new TreeNode("", entityType.getName(), entityType.getDisplayName().getLocaleValue());
        TreeNode head = new TreeNode(root.getId(), "billhead", entityType.getDisplayName().getLocaleValue());
        EntityFieldTreeBuildOption fieldOption = option instanceof EntityFieldTreeBuildOption ? (EntityFieldTreeBuildOption) option : null;
        if (fieldOption != null && fieldOption.isIncludePKField()) {
            head.addChild(new TreeNode(head.getId(), "id", "id"));
        }
        addGroup(root, head, entityType, "", option);
        return root;
    }

    private static void addGroup(TreeNode parent, TreeNode group, EntityType entity, String prefix, PropTreeBuildOption option) {
        EntityFieldTreeBuildOption fieldOption = option instanceof EntityFieldTreeBuildOption ? (EntityFieldTreeBuildOption) option : null;
        for (IDataEntityProperty property : entity.getProperties()) {
            if (property instanceof EntryProp) {
                EntityType entry = (EntityType) ((EntryProp) property).getItemType();
                TreeNode entryNode = new TreeNode(group.getId(), entry.getName(), entry.getDisplayName().getLocaleValue());
                boolean withPrefix = fieldOption != null && fieldOption.isIncludeEntryEntityAsKeyPrefix();
                addGroup(entity instanceof MainEntityType ? parent : group, entryNode, entry, withPrefix ? prefix + entry.getName() + "." : "", option);
            } else if (entity.getFields().containsKey(property.getName()) && matches(property, option)) {
                TreeNode node = new TreeNode(group.getId(), prefix + property.getName(), property.getDisplayName().getLocaleValue());
                if (property instanceof BasedataProp && (fieldOption == null || fieldOption.isIncludeBDRefProp())) {
                    MainEntityType base = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
                    for (IDataEntityProperty sub : base.getFields().values()) {
                        node.addChild(new TreeNode(node.getId(), node.getId() + "." + sub.getName(), sub.getDisplayName().getLocaleValue()));
                    }
                }
                group.addChild(node);
            }
        }
        if (group.getChildren() != null) {
            parent.addChild(group);
        }
    }

    private static boolean matches(IDataEntityProperty property, PropTreeBuildOption option) {
        IDataEntityProperty matched = option instanceof EntityFieldTreeBuildOption ? ((EntityFieldTreeBuildOption) option).getMatchedProperty() : null;
        if (matched != null) {
            return matched instanceof BasedataProp ? property instanceof BasedataProp
                    && ((BasedataProp) matched).getBaseEntityId().equals(((BasedataProp) property).getBaseEntityId())
                    : property.getClass() == matched.getClass();
        }
        return option.getMatchedClassTypes().isEmpty()
                || option.getMatchedClassTypes().stream().anyMatch(type -> type.isInstance(property));
    }
}
