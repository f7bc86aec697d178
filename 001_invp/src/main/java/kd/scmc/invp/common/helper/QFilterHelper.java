/*
 * Turns a serialized CRCondition JSON string into a QFilter for a named entity by parsing the
 * condition, building it against that entity's metadata and returning the built filter; a blank
 * entity key or blank JSON yields null instead.
 */
package kd.scmc.invp.common.helper;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * <p>字符串序列化为过滤器的辅助类</p>
 *
 */
public class QFilterHelper {

	/**
	 *	<p>JSON解析为过滤器条件</p>
	 * @param entityKey 实体编码
	 * @param filterJson 过滤条件JSON串
	 * @return 过滤器，参数为空时返回null
	 */
	public static final QFilter parseQFilter(String entityKey,String filterJson) {
		if (StringUtils.isBlank(entityKey) || StringUtils.isBlank(filterJson)) {
			return null;
		}
		CRCondition condition = SerializationUtils.fromJsonString(filterJson,CRCondition.class);
		FilterBuilder filterBuilder = new FilterBuilder(MetadataServiceHelper.getDataEntityType(entityKey), condition.getFilterCondition());
		filterBuilder.buildFilter();
		return filterBuilder.getQFilter();
	}
}
