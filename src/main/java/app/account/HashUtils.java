/*
 * Turns strings into hex digests using MessageDigest. digest is the shared path behind md5 and
 * sha1Concat, and toHex formats its bytes. md5Hex is a separate UTF-8 MD5 path, and signParams
 * uses it to sign sorted parameters with a key.
 */
package app.account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;

public class HashUtils {

    public static final char[] HEX_LOWER = "0123456789abcdef".toCharArray();
    public static final char[] HEX_UPPER = "0123456789ABCDEF".toCharArray();

    /** 计算 MD5（大写 Hex） */
    public static String md5(String input) {
        return digest("MD5", input, true);
    }

    /** sha1(a + b + c) 返回小写 Hex */
    public static String sha1Concat(String a, String b, String c) {
        return digest("sha1", a + b + c, false);
    }

    /** 通用摘要函数 */
    public static String digest(String algorithm, String input, boolean upper) {
        // Null input returns null instead of hashing, and an unknown algorithm is rethrown as an
        // unchecked exception. Bytes come from the platform default charset, unlike md5Hex, which
        // uses UTF-8.
        if (input == null) return null;
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(input.getBytes());
            byte[] digest = md.digest();
            return toHex(digest, upper);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** byte[] 转 Hex */
    public static String toHex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift keeps negative bytes in range: byte -1 shifts to -1, and &
            // 0xF gives 15, so 0xFF becomes "ff" or "FF".
            sb.append(upper ? HEX_UPPER[(b >> 4) & 0xF] : HEX_LOWER[(b >> 4) & 0xF]);
            sb.append(upper ? HEX_UPPER[b & 0xF] : HEX_LOWER[b & 0xF]);
        }
        return sb.toString();
    }

    public static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            char[] result = new char[bytes.length << 1];
            int index = 0;
            // 把Hash的每个byte，转换为2个HEX字符
            for (byte b : bytes) {
                result[index++] = HEX_LOWER[(b & 0xf0) >>> 4];
                result[index++] = HEX_LOWER[b & 0xf];
            }
            return new String(result);
        } catch (Exception e) {
            // Any failure, including a null text, is swallowed here, so the caller gets an empty
            // string rather than an exception.
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 参数按键名排序后依次拼接键和值，末尾追加 key，返回小写 MD5
     */
    public static String signParams(String key,Map<String, String> params) {
        // Example: params {b=2, a=1} with key k concatenate to "a1b2k", and the lowercase MD5 of
        // that string is returned; the key is appended without a name.
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder builder = new StringBuilder();
        for (String k : keys) {
            builder.append(k).append(params.get(k));
        }
        builder.append(key);
        return md5Hex(builder.toString());
    }
}
