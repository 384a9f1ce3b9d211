/*
 * Stateless static helpers for an MD5 hex digest and AES/CBC encryption.
 */
package app.support;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DataUtils {
    /**
     * MD5 of the UTF-8 bytes as 32 lowercase hex chars; null for null input or on failure.
     */
    public static String md5Hex(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255 and %02x pads it to two digits, so
                // byte 0x0a gives "0a" and byte -1 gives "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * AES/CBC/PKCS5Padding 加密；key 和 iv 取 16 字符字符串的 UTF-8 字节。
     */
    public static byte[] encryptAes(byte[] data, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's byte length sets the AES size, so 16 UTF-8 bytes gives AES-128, while a length
        // other than 16, 24 or 32 makes init throw. The IV must be exactly 16 bytes. A non-ASCII
        // character takes more than one UTF-8 byte, so a 16-character string can still fail.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }
}
