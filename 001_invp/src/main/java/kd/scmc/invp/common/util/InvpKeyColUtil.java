/*
 * Builds a fixed-length key string from a collection of values by concatenating their toString
 * forms in iteration order and hashing that text.
 */
package kd.scmc.invp.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collection;

import kd.bos.exception.KDBizException;

public class InvpKeyColUtil {
	
	public static String getKeyStr(Collection<Object> keySet) {
		StringBuilder sb = new StringBuilder();
		// Values are joined with no separator, so ["ab","c"] and ["a","bc"] give the same key,
		// while reordering the values changes it.
		for(Object key : keySet ) {
			sb.append(key.toString());
		}
		return getSHA256Base64Str(sb.toString());
	}
	
	/**
     * <p>生成一个sha256的base64code</p>
     * @return string
     */
    private static String getSHA256Base64Str(String message) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(message.getBytes(StandardCharsets.UTF_8));
            // The 32-byte SHA-256 digest of the UTF-8 bytes is Base64 encoded, which always yields
            // a 44-character string.
            byte[] computation = digest.digest();
            return Base64.getEncoder().encodeToString(computation);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this wrap into KDBizException is not
            // expected to run.
            throw new KDBizException(String.format("InvpKeyColUtil:[%s] args:[%s]", e.getMessage(), message));
        }
    }
}
