package cn.com.elmelor.kdy.utils;

import android.content.Context;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Checks on the sender's details entered for walk-in customers.
 */
public class SenderUtils {

    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[0-9x]");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'x', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * An 18-character resident ID with a lowercase 'x' check character (callers lower-case it)
     * whose last character matches the GB 11643 checksum. Shows a toast and returns false
     * otherwise.
     */
    public static boolean checkIdCard(Context context, String idCard) {
        if (idCard != null && ID_CARD.matcher(idCard).matches()) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CODES[sum % 11] == idCard.charAt(17)) {
                return true;
            }
        }
        Toast.makeText(context, "身份证号码不正确", Toast.LENGTH_SHORT).show();
        return false;
    }
}
