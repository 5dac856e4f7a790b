/*
 * Collects per-slot SIM facts on dual-SIM phones by trying hidden TelephonyManager and
 * SubscriptionManager methods through reflection, then Gemini-named variants, then the public
 * single-SIM call for slot 0. invokeMethod turns any reflective failure into
 * DualSimMatchException, which the getters catch to move down their fallback chain, ending at
 * SIM_STATE_UNKNOWN, an empty string or -1. Subclasses implement detect and assign result there,
 * so detect must run before getResult or toString. sdkVersion chooses between the long-id
 * signatures of API 21 and the int-id signatures used elsewhere.
 */
package cn.evledex.dualsim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

/** 双卡的一些共同方法 */
public abstract class DualsimBase {

    /** SDK版本号 */
    protected int sdkVersion = Build.VERSION.SDK_INT;
    protected TelephonyManager telephonyManager;

    /**
     * 侦测双卡SKD和相关参数
     *
     * @param context Context
     * @return DualsimBase
     */
    public abstract DualsimBase detect(Context context);

    /** 携带侦测结果的对象 */
    protected SimInfoBuilder.Builder result;

    protected DualsimBase(Context context) {
        Context ct = context.getApplicationContext();
        telephonyManager = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public SimInfoBuilder.Builder getResult() {
        return result;
    }

    /**
     * Runs the command, blocks until it exits, and returns only the first line of its standard
     * output. A non-zero exit status gives null, and so does a command that prints nothing,
     * because readLine returns null at end of stream.
     */
    private String runCommand(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(command);

        if (process.waitFor() == 0) {
            InputStream in = process.getInputStream();

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(in));
                String line = reader.readLine();

                return line;
            } finally {
                in.close();
            }
        } else {
            return null;
        }
    }

    /**
     * The result comes straight from runCommand, so callers must handle null as well as an empty
     * string.
     */
    protected String getProp(String key) throws IOException, InterruptedException {
        return runCommand("getprop " + key);
    }

    /**
     * 取出SimSate
     *
     * @param simId 卡槽位
     * @return SimState
     */
    public int getSimState(int simId) {
        // Fallback chain: the hidden per-slot getSimState(int), then getSimStateGemini(int), then
        // the public no-argument getSimState for slot 0 only. Any other slot that reaches the end
        // returns SIM_STATE_UNKNOWN.
        try {
            return invokeIntMethod(telephonyManager, "getSimState", simId);
        } catch (DualSimMatchException e) {
            try {
                return invokeIntMethod(telephonyManager, "getSimStateGemini", simId);
            } catch (DualSimMatchException e1) {
                if (simId == 0) return telephonyManager.getSimState();
            }
        }
        return TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * 取出默认数据卡
     *
     * @param context 用于5.1及以上版本取出默认数据卡
     * @return 默认数据卡
     */
    @SuppressLint("NewApi")
    public int getDefaultDataSlot(Context context) {
        // From API 22 with a context, the slot comes from the default data SubscriptionInfo. Below
        // 22, or with a null context, the default data id is found reflectively and mapped to a
        // slot. Both branches return -1 when nothing is found or any step fails.
        if (sdkVersion >= 22 && context != null) {
            SubscriptionManager sManager =
                    SubscriptionManager.from(context.getApplicationContext());
            if (sManager != null) {
                try {
                    SubscriptionInfo sus =
                            invokeSubscriptionInfo(sManager, "getDefaultDataSubscriptionInfo",
                                    null);
                    if (sus != null) {
                        return sus.getSimSlotIndex();
                    }
                } catch (DualSimMatchException e) {
                }
            }
        } else {
            try {
                Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
                Method getDefaultDataSubId = null;
                // getDefaultDataSubId is tried first, then getDefaultDataSubscriptionId. If both
                // are missing, the NoSuchMethodException reaches the outer catch and the result is
                // -1.
                try {
                    getDefaultDataSubId = clazz.getDeclaredMethod("getDefaultDataSubId");
                } catch (NoSuchMethodException e) {
                    getDefaultDataSubId =
                            clazz.getDeclaredMethod("getDefaultDataSubscriptionId");
                }
                int id = ((Number) getDefaultDataSubId.invoke(null)).intValue();
                Method getSlotId;
                // On API 21 the slot lookup takes a long id, so the int id is widened before the
                // call; other levels pass the int unchanged.
                if (sdkVersion == 21) {
                    getSlotId = clazz.getDeclaredMethod("getSlotId", long.class);
                    return (int) getSlotId.invoke(null, (long) id);
                } else {
                    getSlotId = clazz.getDeclaredMethod("getSlotId", int.class);
                    return (int) getSlotId.invoke(null, id);
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * 取出IMSI号
     *
     * @param simId 卡槽位
     * @return IMSI号
     */
    public String getSubscriberId(int simId) {
        // The hidden getSubscriberId receives the subscription id, not the slot. getSubId is given
        // a null context, so it resolves the id reflectively and falls back to the slot number
        // itself; it never throws DualSimMatchException. The Gemini variant and the slot-0 public
        // call are the fallbacks, with "" as the final result.
        try {
            if (sdkVersion == 21) {
                return invokeStringLong(telephonyManager, "getSubscriberId", getSubId(null,
                        simId));
            }
            return invokeStringInt(telephonyManager, "getSubscriberId", getSubId(null, simId));
        } catch (DualSimMatchException e) {
            try {
                return invokeStringInt(telephonyManager, "getSubscriberIdGemini", simId);
            } catch (DualSimMatchException e1) {
                if (simId == 0) return telephonyManager.getSubscriberId();
            }
        }
        return "";
    }

    /**
     * 取出IMEI号
     *
     * @param simId 卡槽位
     * @return IMEI号
     */
    @SuppressLint("NewApi")
    public String getDeviceId(int simId) {
        // Above API 22 the public per-slot getDeviceId is called directly, so only the reflective
        // path can raise DualSimMatchException and reach the Gemini or slot-0 fallbacks.
        try {
            if (sdkVersion > 22) {
                return telephonyManager.getDeviceId(simId);
            } else {
                return invokeStringInt(telephonyManager, "getDeviceId", simId);
            }
        } catch (DualSimMatchException e) {
            try {
                return invokeStringInt(telephonyManager, "getDeviceIdGemini", simId);
            } catch (DualSimMatchException e1) {
                if (simId == 0) return telephonyManager.getDeviceId();
            }
        }
        return "";
    }

    /**
     * 取出SIM卡商ID
     *
     * @param simId 卡槽位
     * @return SIM卡商ID
     */
    public String getSimOperator(int simId) {
        try {
            // A subscription id of -1 is replaced by the slot number. For example, slot 1 whose id
            // resolves to -1 queries getSimOperator(1).
            int id = getSubId(null, simId);
            if (sdkVersion == 21) {
                return invokeStringLong(telephonyManager, "getSimOperator", id == -1 ? simId : id);
            }
            return invokeStringInt(telephonyManager, "getSimOperator", id == -1 ? simId : id);
        } catch (DualSimMatchException e) {
            try {
                return invokeStringInt(telephonyManager, "getSimOperatorGemini", simId);
            } catch (DualSimMatchException e1) {
                if (simId == 0) return telephonyManager.getSimOperator();
            }
        }
        return "";
    }

    /**
     * 取出订阅ID
     *
     * @param context Context
     * @param simId 卡槽位
     * @return 订阅ID
     */
    @SuppressLint("NewApi")
    public int getSubId(Context context, int simId) {
        // The context branch uses the active subscription for the slot; detect and the getters
        // pass null, so they take the reflective branch. There the array holds long values on API
        // 21 and int values otherwise, and its first entry is returned, e.g. {5} gives 5. A null
        // array returns simId itself.
        if (sdkVersion >= 22 && context != null) {
            int sus = findSubscriptionBySlot(getActiveSubscriptions(context), simId)
                    .getSubscriptionId();
            return sus;
        } else {
            Object id = getSubIdObject(simId);
            if (id != null) {
                if (Build.VERSION.SDK_INT == 21) return (int) ((long[]) id)[0];
                else return ((int[]) id)[0];
            }
        }
        return simId;
    }

    /** 反射取出SubScriptionId */
    protected Object getSubIdObject(int simId) {
        try {
            Class<?> clazz = Class.forName("android.telephony.SubscriptionManager");
            Method getSubId = clazz.getDeclaredMethod("getSubId", int.class);
            return getSubId.invoke(null, simId);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 5.1及以上版本取出SubscriptionInfo
     *
     * @param context Context
     * @return 多卡订阅信息
     */
    @SuppressLint("NewApi")
    protected List<SubscriptionInfo> getActiveSubscriptions(Context context) {
        SubscriptionManager smanager =
                SubscriptionManager.from(context.getApplicationContext());
        if (smanager != null) {
            return smanager.getActiveSubscriptionInfoList();
        }
        return null;
    }

    /**
     * 5.1及以上版本取出SubScriptionInfo
     *
     * @param list 多卡订阅信息
     * @param simId 卡槽位
     * @return 当前卡槽订阅信息
     */
    @SuppressLint("NewApi")
    protected SubscriptionInfo findSubscriptionBySlot(List<SubscriptionInfo> list, int simId) {
        // The first entry is the default when no entry's slot index equals simId, so the list must
        // be non-empty. For example, a list holding only a slot-1 subscription returns that entry
        // even for simId 0.
        SubscriptionInfo sus = list.get(0);
        for (SubscriptionInfo si : list) {
            if (si.getSimSlotIndex() == simId) {
                sus = si;
                break;
            }
        }
        return sus;
    }

    /** 反射方法 */
    protected Object invokeMethod(Object target, String methodName, Object[] args,
            Class[] parameterTypes) throws DualSimMatchException {
        // The method is looked up publicly on the target's runtime class, inherited methods
        // included. The single-argument form is used only when both args and parameterTypes are
        // non-null; otherwise the no-argument method is called. Every failure, whether a missing
        // method, an access error or an exception thrown by the method, becomes
        // DualSimMatchException named after the method.
        try {
            Class<?> clazz = Class.forName(target.getClass().getName());
            if (args != null && parameterTypes != null) {
                Method method = clazz.getMethod(methodName, parameterTypes);
                return method.invoke(target, args);
            }

            Method method = clazz.getMethod(methodName);
            return method.invoke(target);
        } catch (Exception e) {
            throw new DualSimMatchException(methodName);
        }
    }

    /**
     * 反射执行返回int的方法
     *
     * @param target 反射对象
     * @param methodName 方法名
     * @param simId sim卡槽位
     * @return 执行结果
     */
    protected int invokeIntMethod(TelephonyManager target, String methodName, int simId)
            throws DualSimMatchException {
        Object obj = invokeMethod(target, methodName, new Object[] { simId },
                new Class[] { int.class });
        // A null result becomes 0, which equals SIM_STATE_UNKNOWN; anything else is parsed from
        // its string form.
        int state = 0;
        if (obj != null) {
            state = Integer.parseInt(obj.toString());
        }
        return state;
    }

    /**
     * 以int参数反射执行返回String的方法
     *
     * @param target 反射对象
     * @param methodName 方法名
     * @param id ID
     * @return 执行结果
     */
    protected String invokeStringInt(TelephonyManager target, String methodName, int id)
            throws DualSimMatchException {
        Object obj = invokeMethod(target, methodName, new Object[] { id },
                new Class[] { int.class });
        String state = "";
        if (obj != null) {
            state = obj.toString();
        }
        return state;
    }

    /**
     * 以long参数反射执行返回String的方法
     *
     * @param target 反射对象
     * @param methodName 方法名
     * @param id ID
     * @return 执行结果
     */
    protected String invokeStringLong(TelephonyManager target, String methodName, long id)
            throws DualSimMatchException {
        Object obj = invokeMethod(target, methodName, new Object[] { id },
                new Class[] { long.class });
        String str = "";
        if (obj != null) {
            str = obj.toString();
        }
        return str;
    }

    /**
     * 5.1及以上版本反射取出SubscriptionInfo
     *
     * @param target SubscriptionManager
     * @param methodName 方法名
     * @param args 方法参数
     * @return SubscriptionInfo
     */
    @SuppressLint("NewApi")
    protected SubscriptionInfo invokeSubscriptionInfo(Object target, String methodName,
            Object[] args) throws DualSimMatchException {
        // parameterTypes is null, so invokeMethod always calls the no-argument form and args is
        // ignored.
        return (SubscriptionInfo) invokeMethod(target, methodName, args, null);
    }

    @Override
    public String toString() {
        // result stays null until detect has run, so this must follow detect.
        return result.toString();
    }

    /**
     * A checked exception whose message is the reflected method name. It is raised by invokeMethod
     * and caught by the getters to select a fallback.
     */
    static class DualSimMatchException extends Exception {
        private static final long serialVersionUID = -996812356902545308L;
        DualSimMatchException(String methodName) {
            super(methodName);
        }
    }
}
