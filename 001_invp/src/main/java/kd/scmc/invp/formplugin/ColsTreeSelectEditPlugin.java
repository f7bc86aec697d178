/*
 * Dialog plugin that shows a field tree passed in as JSON through the form's custom parameters and
 * returns the nodes the user picks. afterBindData parses the JSON into a TreeNode and binds it to
 * the tree control in single- or multi-select mode. The tree is re-parsed from the same parameter
 * whenever search or the OK button needs it. Each Enter in the search box steps to the next
 * matching node, keeping the match list and a cursor in the page cache between requests. OK
 * returns a JSON array of id and text pairs for the chosen nodes to the parent and closes the
 * dialog.
 */
package kd.scmc.invp.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Search;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.SearchEnterEvent;
import kd.bos.form.control.events.SearchEnterListener;
import kd.bos.form.control.events.TreeNodeCheckEvent;
import kd.bos.form.control.events.TreeNodeCheckListener;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scmc.invp.common.colsassist.SelectParams;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>字段树选择界面</p>
 *
 */
public class ColsTreeSelectEditPlugin extends AbstractFormPlugin implements TreeNodeClickListener, TreeNodeCheckListener, SearchEnterListener {

	/**
	 * Filled lazily by getParams from the custom parameters, then reused for the life of this
	 * plugin instance.
	 */
	private SelectParams params;

	private static String getMsgColsTreeSelectNotObj() {
		return ResManager.loadKDString("没有指定实体对象。","ColsTreeSelectEditPlugin_0","scmc-invp-form",new Object[0]);
	}
	
	private static String getMsgColsTreeSelectFieldFail() {
		return ResManager.loadKDString("字段树解析失败。","ColsTreeSelectEditPlugin_1","scmc-invp-form",new Object[0]);
	}
	
	private static String getMsgColsTreeSelectCompleteNoSel() {
		return ResManager.loadKDString("已完成搜索,没有找到搜索项。","ColsTreeSelectEditPlugin_2","scmc-invp-form",new Object[0]);
	}
	private static String getMsgColsTreeSelectComplete() {
		return ResManager.loadKDString("已完成搜索。","ColsTreeSelectEditPlugin_3","scmc-invp-form",new Object[0]);
	}
	private SelectParams getParams() {
		if (params == null) {
			params = new SelectParams();
			params.fillByFormShowParameter(this.getView().getFormShowParameter().getCustomParams());
		}
		return params;
	}
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		bindTree();
	}

	/**
	 *  绑定树
	 */
	private void bindTree() {
		TreeNode rootNode = parseTree();
		TreeView tree = this.getView().getControl("tree");
		tree.addNode(rootNode);
		boolean isMulti = getParams().isMulti();
		tree.setMulti(isMulti);
	}
	
	/**
	 * <p>获取多列树</p> 
	 * @return 根节点，解析失败时为提示节点
	 */
	private TreeNode parseTree() {
		String treeStr = getParams().getJsonTree();
		if (StringUtils.isBlank(treeStr)) {
			// Id "0" marks the placeholder nodes built here and on parse failure; getReturnInfo
			// skips that id so a message node is never returned.
			return new TreeNode("", "0", getMsgColsTreeSelectNotObj());
		}
		TreeNode rootNode = null;
		try {
			rootNode = SerializationUtils.fromJsonString(treeStr,TreeNode.class);
		} catch (Exception e) {//NOSONAR
			rootNode = new TreeNode("", "0", getMsgColsTreeSelectFieldFail());
			Log log = LogFactory.getLog(ColsTreeSelectEditPlugin.class);
			log.error(String.format("字段树解析失败:jsonTree[%s]",treeStr),e);
		}
		return rootNode;
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		String key = ((Control)evt.getSource()).getKey();
		switch (key) {
		case "btnok":
			List<String> ids = getSelectedNodeId();
			JSONArray returnInfo = getReturnInfo(ids);
			// The result is sent as a JSON string such as [{"id":"a","text":"A"}]; an empty
			// selection yields "[]".
			getView().returnDataToParent(SerializationUtils.toJsonString(returnInfo));
			getView().close();
			break;
		case "btncancel":
			getView().close();
			break;
		default:break;
		}
	}
	
	@Override
	public void treeNodeClick(TreeNodeEvent e) {
		// Only single-select clicks store the clicked id in the page cache under selectedNodeIds;
		// a blank id is stored as an empty string.
		if (getParams().isMulti()) {
			// 多选不做页面缓存
			return;
		}
		String currNodeId = (String) e.getNodeId();
		if (StringUtils.isBlank(currNodeId)) {
			currNodeId = "";
		}
		this.getPageCache().put("selectedNodeIds", currNodeId);
	}
	
	/**
	 * <p>获取本窗口中选择的节点id</p>
	 */
	private List<String> getSelectedNodeId() {
		TreeView tree = getControl("tree");
		TreeView.TreeState treeState = tree.getTreeState();
		// Multi-select returns the checked node ids; single-select returns a one-element list
		// holding the focused node id.
		if (getParams().isMulti()) {
			return treeState.getCheckedNodeIds();
		}
		List<String> ids = new ArrayList<>();
		String nodeId = treeState.getFocusNodeId();
		ids.add(nodeId);
		return ids;
	}
	
	private JSONArray getReturnInfo(List<String> ids) {
        JSONArray jsonArr = new JSONArray(16);
        if(ids == null) {
            return jsonArr;
        }
        TreeNode tree = parseTree();
        TreeNode node = null;
        for (String id : ids) {
        	if ("0".equals(id)) {
        		continue;
        	}
            // Ids not found in the freshly parsed tree are dropped, so the returned array can be
            // shorter than the selection.
            node = tree.getTreeNode(id, 6);
            if (node != null) {
            	JSONObject jsonObject = new JSONObject(2);
                jsonObject.put("id", node.getId());
                jsonObject.put("text", node.getText());
            	jsonArr.add(jsonObject);
            }
        }
        return jsonArr;
    }
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btncancel", "btnok");
		Search search = getControl("search");
		search.addEnterListener(this);
		TreeView tree = getControl("tree");
		tree.addTreeNodeClickListener(this);
		tree.addTreeNodeCheckListener(this);
	}
	
	@Override
	public void search(SearchEnterEvent e) {
		// 按查询文字匹配树节点，每次回车依次定位下一个匹配节点
		String searchText = e.getText();// 查询节点
		TreeNode rootNode = parseTree();// 原始树
		List<TreeNode> treeNodes = null;
		// 页面缓存
		IPageCache pageCache = getPageCache();
		String pageId = getView().getPageId();
		// Cache keys are prefixed with the page id so each dialog instance keeps its own search
		// state.
		String searchNodesCacheKey = pageId + "_searchNodes";
		String matchNodesCacheKey = pageId + "_matchNodes";
		String oldSearchTextCacheKey = pageId + "_oldSearchText";
		String searchIndexCacheKey = pageId + "_searchIndex";
		String oldSearchText = pageCache.get(oldSearchTextCacheKey);
		pageCache.put(oldSearchTextCacheKey, searchText);
		String matchNodesCache = pageCache.get(matchNodesCacheKey);
		
		// 查询文字有改变或第一次查询， 要更新searchNodes， matchNodes，searchIndex
		if (oldSearchText != null && !oldSearchText.equals(searchText) || StringUtils.isBlank(matchNodesCache)) {
			treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, 16);
			pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchIndexCacheKey, String.valueOf(0));
		} else {
			// 查询文字没有改变，并且已有查询节点。例如不断按Enter
            // searchIndex代表查询节点的游标，searchNodes代表查询结果，核对项matchNodes是查询结果的备份
            // oldSearchText用来判断查询文字是否改变
			String searchNodesCache = pageCache.get(searchNodesCacheKey);
			if (StringUtils.isBlank(searchNodesCache)) {
				// searchNodes为空，利用核对项matchNodes作为查询节点
				treeNodes = SerializationUtils.fromJsonStringToList(matchNodesCache, TreeNode.class);
			} else {
				treeNodes = SerializationUtils.fromJsonStringToList(searchNodesCache, TreeNode.class);
			}
		}
		// An empty list means nothing matched; the caches are reset to a fresh match result and
		// the cursor to 0 before the not-found tip is shown.
		if (treeNodes.isEmpty()) {
			// 查询节点为空，用查询文字重新匹配，缓存更新为匹配结果；
			// 信息提示没有找到，索引指向0
			treeNodes = rootNode.getTreeNodeListByText(new LinkedList<>(), searchText, 16);
			pageCache.put(matchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
			pageCache.put(searchIndexCacheKey, String.valueOf(0));
			getView().showTipNotification(getMsgColsTreeSelectCompleteNoSel());
		} else {
			TreeView treeView = getView().getControl("tree");
			if (StringUtils.isNotEmpty(pageCache.get(searchIndexCacheKey))) {
				// 有游标缓存，需要判断游标是否越界，如果越界要提示已经定位到最后一点，
				// 然后将索引赋值为0，下次查询的时候重新开始循环。如果没有越界，则定位当前游标节点
				int indexCache = Integer.parseInt(pageCache.get(searchIndexCacheKey));
				if (indexCache < treeNodes.size()) {
					// The match is clicked, its parent shown and the node focused, so it becomes
					// the focused node that a single-select OK reads.
					treeView.treeNodeClick(treeNodes.get(indexCache).getParentid(), treeNodes.get(indexCache).getId());
					treeView.showNode(treeNodes.get(indexCache).getParentid());
					treeView.focusNode(treeNodes.get(indexCache));
					indexCache = indexCache + 1;
					pageCache.put(searchIndexCacheKey, String.valueOf(indexCache));
				} else {
					// 游标越界，说明本次查询已经结束，提示信息，指针指向0，下次重新查询
					getView().showTipNotification(getMsgColsTreeSelectComplete());
					pageCache.put(searchIndexCacheKey, String.valueOf(0));
				}
			} else {
				// 没有游标缓存，定位到第一个匹配节点
				treeView.treeNodeClick(treeNodes.get(0).getParentid(), treeNodes.get(0).getId());
				treeView.showNode(treeNodes.get(0).getParentid());
				treeView.focusNode(treeNodes.get(0));
				pageCache.put(searchIndexCacheKey, String.valueOf(0));
			}
			// 除了定位到树节点，还要把查询到的结果树进行更新
			pageCache.put(searchNodesCacheKey, SerializationUtils.toJsonString(treeNodes));
		}
	}

	/**
	 * Required by TreeNodeCheckListener; checked ids are read from the tree state when OK is
	 * pressed, so nothing is done here.
	 */
	@Override
	public void treeNodeCheck(TreeNodeCheckEvent e) {
	}
	
}
