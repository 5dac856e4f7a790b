/*
 * Dual-SIM detection for MediaTek-style devices. Below API 21 it reads SIM state, IMSI, IMEI and
 * operator through a vendor TelephonyManagerEx object obtained reflectively, and falls back to
 * DualsimBase whenever that object is missing, the call fails or the result is empty. From API 21
 * each getter uses the base chains directly. One instance is created lazily and reused. detect
 * reads both slot states and then fills the per-card fields, so that a lone card in slot 1 is
 * recorded as card 1. isMtkPlatform decides platform membership from system properties through
 * getProp.
 */
package cn.evledex.dualsim;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class MtkDualsim extends DualsimBase {

    private static MtkDualsim instance = null;
    /** MTK手机双卡管理的反射对象 */
    private Object telephonyManagerEx;
    /**
     * smsManagerEx and geminiSmsClass are set by initReflectionHandles and stay null when their
     * classes cannot be loaded.
     */
    private Object smsManagerEx;
    private Class geminiSmsClass;

    /**
     * The instance is created on the first call; later calls return it whatever context they pass.
     */
    static MtkDualsim getInstance(Context context) {
        if (instance == null) {
            instance = new MtkDualsim(context);
        }
        return instance;
    }

    private MtkDualsim(Context context) {
        super(context);
        // The vendor manager is resolved here, before detect runs, so the pre-21 getters can test
        // it for null.
        telephonyManagerEx = initTelephonyManagerEx();
        initReflectionHandles();
    }

    /**
     * Each lookup has its own try, so one missing class does not stop the other; the null checks
     * keep a handle that is already loaded.
     */
    private void initReflectionHandles() {
        try {
            if (geminiSmsClass == null) {
                geminiSmsClass = Class.forName("android.telephony.gemini.GeminiSmsManager");
            }
        } catch (Exception e) {
        }

        try {
            if (smsManagerEx == null) {
                Class<?> clazz = Class.forName("com.mediatek.telephony.SmsManagerEx");
                Method getDefault = clazz.getDeclaredMethod("getDefault");
                smsManagerEx = getDefault.invoke(null);
            }
        } catch (Exception e) {
        }
    }

    /**
     * A slot holds a card when its state is not UNKNOWN, ABSENT, PERM_DISABLED or CARD_IO_ERROR.
     * With both cards, both are filled and the data slot from getDefaultDataSlot is kept. With
     * only slot 0, the data slot is forced to 0. With only slot 1, its details go into the card-1
     * fields with slot 1, data slot 1 and card 2 marked ABSENT. With neither, only the states and
     * the data slot are set.
     */
    @Override
    public DualsimBase detect(Context context) {
        result = new SimInfoBuilder.Builder();

        result.setDualSimType("MTK");
        result.setSim1State(getSimState(0));
        result.setSim2State(getSimState(1));
        int dataSlot = getDefaultDataSlot(context);
        result.setDefaultDataSlot(dataSlot);

        int sta1 = result.getSim1State();
        int sta2 = result.getSim2State();
        if (sta1 != TelephonyManager.SIM_STATE_UNKNOWN
                && sta1 != TelephonyManager.SIM_STATE_ABSENT
                && sta1 != TelephonyManager.SIM_STATE_PERM_DISABLED
                && sta1 != TelephonyManager.SIM_STATE_CARD_IO_ERROR) {//卡1有卡
            result.setSim1Slot(0);
            result.setSim1Imsi(getSubscriberId(0));
            result.setSim1Imei(getDeviceId(0));
            result.setSim1Operator(getSimOperator(0));
            // A null context sends getSubId down its reflective branch.
            result.setSim1SubId(getSubId(null, 0));

            if (sta2 != TelephonyManager.SIM_STATE_UNKNOWN
                    && sta2 != TelephonyManager.SIM_STATE_ABSENT
                    && sta2 != TelephonyManager.SIM_STATE_PERM_DISABLED
                    && sta2 != TelephonyManager.SIM_STATE_CARD_IO_ERROR) {
                result.setSim2Slot(1);
                result.setSim2Imsi(getSubscriberId(1));
                result.setSim2Imei(getDeviceId(1));
                result.setSim2Operator(getSimOperator(1));
                result.setSim2SubId(getSubId(null, 1));
                return this;
            }
            result.setDefaultDataSlot(0);
            return this;
        }
        if (sta2 != TelephonyManager.SIM_STATE_UNKNOWN
                && sta2 != TelephonyManager.SIM_STATE_ABSENT
                && sta2 != TelephonyManager.SIM_STATE_PERM_DISABLED
                && sta2 != TelephonyManager.SIM_STATE_CARD_IO_ERROR) {//仅卡2有卡，作为卡1记录
            // Card 1's state is overwritten with card 2's, so readers of card 1 see the lone card.
            result.setSim1State(result.getSim2State());
            result.setSim1Slot(1);
            result.setDefaultDataSlot(1);
            result.setSim1Imsi(getSubscriberId(1));
            result.setSim1Imei(getDeviceId(1));
            result.setSim1Operator(getSimOperator(1));
            result.setSim1SubId(getSubId(null, 1));
            result.setSim2State(TelephonyManager.SIM_STATE_ABSENT);
        }
        return this;
    }

    @Override //SIM状态
    public int getSimState(int simId) {
        // getDeclaredMethod finds only methods declared on the vendor object's own class, not
        // inherited ones. Any failure, including a missing method, falls back to the base chain.
        if (sdkVersion >= 21) {
            return super.getSimState(simId);
        }

        int simState = TelephonyManager.SIM_STATE_UNKNOWN;
        if (telephonyManagerEx != null) {
            try {
                Method getSimState = telephonyManagerEx.getClass().getDeclaredMethod("getSimState",
                        int.class);
                simState = (Integer) getSimState.invoke(telephonyManagerEx, simId);
            } catch (Exception e) {
                simState = super.getSimState(simId);
            }
        } else {
            simState = super.getSimState(simId);
        }
        return simState;
    }

    @Override
    public String getSubscriberId(int simId) {
        if (sdkVersion >= 21) {
            return super.getSubscriberId(simId);
        }

        String iMSI = null;
        if (telephonyManagerEx != null) {
            Class<? extends Object> cls = null;
            try {
                cls = telephonyManagerEx.getClass();

                Method getSubscriberId =
                        cls.getDeclaredMethod("getSubscriberId", int.class);
                iMSI = (String) getSubscriberId.invoke(telephonyManagerEx, simId);
                // An empty vendor IMSI also triggers the base fallback, as in getDeviceId and
                // getSimOperator.
                if (TextUtils.isEmpty(iMSI)) {
                    iMSI = super.getSubscriberId(simId);
                }
            } catch (Exception e) {
                iMSI = super.getSubscriberId(simId);
            }
        } else {
            iMSI = super.getSubscriberId(simId);
        }
        return iMSI;
    }

    @Override
    public String getDeviceId(int simId) {
        if (sdkVersion >= 21) {
            return super.getDeviceId(simId);
        }

        String IMEI = "";
        if (telephonyManagerEx != null) {
            try {
                // Unlike getSimState and getSubscriberId, this call goes through invokeMethod,
                // which also finds public inherited methods.
                IMEI = (String) invokeMethod(telephonyManagerEx, "getDeviceId",
                        new Object[] { simId }, new Class[] { int.class });
                if (TextUtils.isEmpty(IMEI)) {
                    IMEI = super.getDeviceId(simId);
                }
            } catch (DualSimMatchException e) {
                IMEI = super.getDeviceId(simId);
            }
        } else {
            IMEI = super.getDeviceId(simId);
        }
        return IMEI;
    }

    @Override
    public String getSimOperator(int simId) {
        if (sdkVersion >= 21) {
            return super.getSimOperator(simId);
        }

        String simProver = "";
        if (telephonyManagerEx != null) {
            try {
                simProver = (String) invokeMethod(telephonyManagerEx, "getSimOperator",
                        new Object[] { simId }, new Class[] { int.class });
                if (TextUtils.isEmpty(simProver)) {
                    simProver = super.getSimOperator(simId);
                }
            } catch (DualSimMatchException e) {
                simProver = super.getSimOperator(simId);
            }
        } else {
            simProver = super.getSimOperator(simId);
        }
        return simProver;
    }

    protected Object initTelephonyManagerEx() {
        try {
            Class<?> clazz = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
            Method getDefault = clazz.getDeclaredMethod("getDefault");
            // getDefault is static, so the argument passed to invoke is ignored; any failure is
            // logged and gives null.
            return getDefault.invoke(clazz);
        } catch (Exception e) {
            Log.d("mydebug", "isMTKDoubleSim-error:" + e.getMessage());
        }
        return null;
    }

    /**
     * 检测是否是MTK双卡双待手机
     *
     * @return 是否为MTK平台
     */
    public boolean isMtkPlatform() {
        // The result is true when ro.mediatek.platform starts with "MT" or "mt", e.g. "MTxxxx";
        // otherwise ro.gn.platform.support is tested the same way. A null or empty property, or
        // any exception while running getprop, gives false.
        boolean isMtkDualSim = false;
        try {
            Log.d("mydebug", "check MTKSystem");
            String cpuPlatForm = getProp("ro.mediatek.platform");
            isMtkDualSim = !TextUtils.isEmpty(cpuPlatForm) && (cpuPlatForm.startsWith("MT") ||
                    cpuPlatForm.startsWith("mt"));
            if (!isMtkDualSim) {
                Log.d("mydebug", "check MTKSystem");
                String oemCpuPlatForm = getProp("ro.gn.platform.support");
                isMtkDualSim = !TextUtils.isEmpty(oemCpuPlatForm) && (oemCpuPlatForm.startsWith("MT") ||
                        oemCpuPlatForm.startsWith("mt"));
            }
            Log.d("mydebug", "check MTKSystem");
        } catch (Exception e) {
        }
        return isMtkDualSim;
    }
}
