package cn.com.elmelor.kdy.utils;

import java.util.regex.Pattern;

/**
 * Checks for phone numbers and the text codes stored in scanType columns.
 */
public class PhoneUtils {

    /** 11-digit mainland mobile number, e.g. 13812345678. */
    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    /** Landline with area code, e.g. 0571-88888888 or 057188888888. */
    private static final Pattern LANDLINE = Pattern.compile("0\\d{2,3}-?\\d{7,8}");
    private static final Pattern NUMERIC = Pattern.compile("\\d+");

    /**
     * Scan types written to DDPPS_OPT_INFO by the scanning screens.
     */
    private static final String[] SCAN_TYPES = {"收件", "发件", "到件", "派件", "签收", "装袋", "拆袋",
            "装车", "卸车", "封车", "解封车"};

    /**
     * Only mobile numbers, the ones that can receive an SMS.
     */
    public static boolean isMobileNumber(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * A mobile or a landline number.
     */
    public static boolean isValidPhone(String phone) {
        if (phone == null) {
            return false;
        }
        String text = phone.trim();
        return MOBILE.matcher(text).matches() || LANDLINE.matcher(text).matches();
    }

    /**
     * Digits only; null and empty text are not numeric.
     */
    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    /**
     * Whether the text is one of the scan operations stored in DDPPS_OPT_INFO.
     */
    public static boolean isScanType(String scanType) {
        for (String type : SCAN_TYPES) {
            if (type.equals(scanType)) {
                return true;
            }
        }
        return false;
    }
}
