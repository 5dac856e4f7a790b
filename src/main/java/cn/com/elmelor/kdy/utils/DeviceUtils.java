/*
 * Produces a device identifier string. It uses the uppercase Md5Utils.md5Id of the telephony or
 * dual-SIM IMEI when one exists, otherwise a code kept in preferences, with a fixed constant as
 * the last resort. formatWithDashes groups such a code into blocks of four.
 */
package cn.com.elmelor.kdy.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.evledex.dualsim.SimInfoBuilder;

import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.Md5Utils;
import com.melnodex.lib.util.PrefsHelper;

/**
 * 工具类
 *
 */
public class DeviceUtils {

    /**
     * 获取认证IMEI
     *
     * @param context
     * @return
     */
    public static String getDeviceImei(Context context) {
        String imei = "";
        TelephonyManager imeiManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId may give an empty value, in which case the dual-SIM reader is refreshed and
        // asked for both slots.
        imei = imeiManager.getDeviceId();
        if (StrUtil.isEmpty(imei)) {
            SimInfoBuilder.SimInfo simInfo = SimInfoBuilder.getInstance()
                    .refresh(context).getSimInfo(context);
            // A slot is used only if its IMEI is non-empty and not numerically zero, and the first
            // slot wins; Double.valueOf throws on non-numeric text.
            String imei1 = simInfo.getFirstImei();
            String imei2 = simInfo.getSecondImei();

            //先判断1卡是否插入

            if ((!StrUtil.isEmpty(imei1)) && (Double.valueOf(imei1) != 0.0)) {
                imei = imei1;
            } else if (StrUtil.isEmpty(imei) && (!StrUtil.isEmpty(imei2)) && (Double.valueOf(imei2) != 0.0)) {
                imei = imei2;
            }
        }
        String imeiNo = "";
        if (!TextUtils.isEmpty(imei)) {
            imeiNo = Md5Utils.md5Id(imei).toUpperCase();
            // A real IMEI clears the stored date used for generated codes.
            PrefsHelper.put(context, "imeiDate", null);
            return TextUtils.isEmpty(imeiNo) ? "ABCD1234ABCD1234" : imeiNo;
        } else {
            String imeiCreateDate = PrefsHelper.getString(context, "imeiDate");
            String imeiCode;
            // A new code from Md5Utils.md5Id(null) is made only when a stored date exists and lies
            // more than 30 days from today; otherwise the value under "imei" is returned.
            if (!StrUtil.isEmpty(imeiCreateDate)
                    && Math.abs(DateUtils.getDaysBetween(DateUtils.getCurrentDate(), imeiCreateDate)) > 30) {
                //重新生成一个，且只能当月使用
                imeiCode = Md5Utils.md5Id(null).toUpperCase();
                if (!TextUtils.isEmpty(imeiCode)) {
                    PrefsHelper.put(context, "imeiDate", DateUtils.getCurrentDate());
                }
                Toast.makeText(context, "检测到您当前的设备号异常，目前为您生成的设备号仅限当月使用，次月失效，请知悉！", Toast.LENGTH_SHORT).show();
            } else {
                imeiCode = PrefsHelper.getString(context, "imei");
            }
            return TextUtils.isEmpty(imeiCode) ? "ABCD1234ABCD1234" : imeiCode;
        }
    }
    /**
     * 每4个字符插入一个"-"
     *
     * @param str
     * @return
     */
    public static String formatWithDashes(String str) {
        String result = "";
        for (int i = 0; i < str.length(); i++) {
            // "ABCD1234" becomes "ABCD-1234"; no dash goes before the first or after the last
            // character, and an empty string stays empty.
            if(i % 4 == 0 && i != 0){
                result+="-";
            }
            result += str.charAt(i);
        }
        return result;
    }

}
