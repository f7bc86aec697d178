/*
 * Turns a set of dimension values into a fixed-length key. Each non-default value is written as
 * "column:value," and the text is hashed with SHA-256 and Base64-encoded, so equal dimension sets
 * always give equal keys. The Row overload follows the caller's column order, while the Map
 * overload sorts keys first so map iteration order does not matter. Null, blank, zero and "0"
 * values are skipped, so a dimension holding zero and a dimension left out give the same key.
 */
package kd.scmc.invp.common.helper;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Row;
import kd.bos.exception.KDBizException;

import org.apache.commons.lang3.StringUtils;

public class BalKeyHelper {
	static String calKeyStr(Row row, List<String> keyCols) {
		StringBuilder sb = new StringBuilder();
		for (String keyCol : keyCols) {
			Object value = row.get(keyCol);
			// Dropping default values keeps keys stable whether a column is absent or empty; e.g.
			// {lot:"", material:100} and {material:100} both hash "material:100,".
			if (!isDbDefaultValue(value)) {
				sb.append(keyCol).append(':').append(value).append(',');
			}
		}
		return getKeyStr(sb.toString());
	}
	
	public static String calKeyStr(Map<String,Object> dimensionMap) {
		StringBuilder sb = new StringBuilder();
		// Sorting the key names makes the key independent of the map's iteration order.
		List<String> keyCols = dimensionMap.keySet().stream().sorted().collect(Collectors.toList());
		for (String keyCol : keyCols) {
			Object value = dimensionMap.get(keyCol);
			if (!isDbDefaultValue(value)) {
				sb.append(keyCol).append(':').append(value).append(',');
			}
		}
		return getKeyStr(sb.toString());
	}
	
	private static boolean isDbDefaultValue(Object value) {
		if (value == null) {
			return true;
		} else if (value.getClass() == String.class) {
			return StringUtils.isBlank((String)value);
		} else if (value.getClass() == BigDecimal.class) {
			// compareTo ignores scale, so 0, 0.00 and 0E-8 all count as empty.
			return ((BigDecimal)value).compareTo(BigDecimal.ZERO) == 0;
		} else {
			// Covers other types through their text form, e.g. a Long or Integer 0.
			return value.toString().equals("0");
		}
	}

	static String getKeyStr(String message){
		return getSHA256Base64Str(message);
	}

	private static String getSHA256Base64Str(String message) {
	    try{
	        MessageDigest digest = MessageDigest.getInstance("SHA-256");
	        digest.update(message.getBytes( StandardCharsets.UTF_8));
	        byte[] computation = digest.digest();
	        // A SHA-256 digest is 32 bytes, so the Base64 key is always 44 characters.
	        return Base64.getEncoder().encodeToString(computation);
	    }catch (NoSuchAlgorithmException e){
	        throw new KDBizException(String.format("BalanceUtil:[%s] args:[%s]", e.getMessage(), message));
	    }
	}
}
