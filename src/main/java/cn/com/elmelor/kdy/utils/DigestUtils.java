/*
 * Computes SHA-1 digests of strings and renders byte arrays as lowercase hex, two digits per byte.
 */
package cn.com.elmelor.kdy.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Digest编码
 *
 */
public class DigestUtils {
    /**
     * 使用SHA1计算摘要
     */
    public static String sha1(String inStr) {
        MessageDigest md = null;
        byte[] digest = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on that charset.
            md.update(inStr.getBytes());
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return toHexString(digest);
    }

    public static String toHexString(byte[] b) {
        String tmp = "";
        String hexResult = "";

        for (int n = 0; n < b.length; n++) {
            // Masking with 0xFF stops sign extension, and a lone digit gets a leading zero: byte
            // -1 gives "ff" and byte 10 gives "0a", so 20 SHA-1 bytes give 40 characters.
            tmp = (Integer.toHexString(b[n] & 0xFF));
            if (tmp.length() == 1) {
                hexResult = hexResult + "0" + tmp;
            } else {
                hexResult = hexResult + tmp;
            }
        }
        return hexResult;
    }
}
