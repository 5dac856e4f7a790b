package cn.com.elmelor.kdy.utils;

/**
 * Request signatures for the VIP order service.
 */
public class SignUtil {

    /**
     * SHA-1 of the text as 40 lowercase hex digits.
     */
    public static String sha1(String text) {
        return DigestUtils.sha1(text);
    }
}
