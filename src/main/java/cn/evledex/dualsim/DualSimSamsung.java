/*
 * Detects dual-SIM details on Samsung phones through reflection on platform classes outside the
 * public SDK, and falls back to the base class whenever a call fails. Below API level 21, each
 * per-slot getter fetches a slot-specific telephony object from getTelephony, which maps the slot
 * through getLogicalSlot. From API level 21 on, the getters defer straight to the base class.
 * detect reads both slot states and then fills the shared result builder from whichever slots are
 * usable, so it depends on the getters. Reflected classes are cached in fields after the first
 * lookup, and one object is shared through getInstance.
 */
package cn.evledex.dualsim;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DualSimSamsung extends DualsimBase {

    /**
     * Shared object returned by getInstance; it is created on the first call with that call's
     * Context and reused afterwards, even when a later call passes another Context.
     */
    private static DualSimSamsung instance; // 单例

    /**
     * These classes are resolved by name on first use and then reused; null means not yet looked
     * up, so a failed lookup is retried on the next call.
     */
    public Class internalManagerClass;
    public Class telephonyManagerClass;
    public Class samsungManagerClass;
    private Object samsungManager;
    private DualSimSamsung(Context context) {
        super(context);
    }

    /**
     * Reports two or more SIM slots, using getSimSlotCount on a freshly created internal manager
     * instance; a count of 1, or any missing class, method or constructor, or any thrown error,
     * yields false.
     */
    private boolean hasInternalDualSim() {
        try {
            if (internalManagerClass == null) {
                internalManagerClass = Class
                        .forName("com.android.internal.telephony.MultiSimManager");
            }
            int num = (Integer) internalManagerClass.getDeclaredMethod(
                    "getSimSlotCount").invoke(internalManagerClass.newInstance());
            return num >= 2;
        } catch (Exception e) {
            return false;
        }
    }

    static DualSimSamsung getInstance(Context context) {
        if (instance == null) {
            instance = new DualSimSamsung(context);
        }
        return instance;
    }

    /**
     * Same probe as hasInternalDualSim but against the Samsung manager class, which
     * isSamsungDevice uses from API level 21.
     */
    private boolean hasSamsungDualSim() {
        try {
            if (samsungManagerClass == null) {
                samsungManagerClass = Class.forName("com.samsung.android.telephony.MultiSimManager");
            }
            int num = (Integer) samsungManagerClass
                    .getDeclaredMethod("getSimSlotCount").invoke(samsungManagerClass.newInstance());
            return num >= 2;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Below API level 21, returns the per-slot object from the static getDefault, keyed by logical
     * slot rather than the raw index; otherwise returns one cached Samsung manager for every
     * index. Any failure gives null, which makes the callers' reflective calls throw and fall back
     * to the base class.
     */
    private Object getTelephony(int index) {
        try {
            if(sdkVersion<21){
                if (telephonyManagerClass == null) {
                    telephonyManagerClass = Class
                            .forName("android.telephony.MultiSimTelephonyManager");
                }
                Object telephony = telephonyManagerClass.getDeclaredMethod("getDefault",
                        int.class).invoke(null, getLogicalSlot(index));
                return telephony;
            }else{
                if (samsungManager == null) {
                    samsungManager=Class.forName("com.samsung.android.telephony.MultiSimManager").newInstance();
                }
                return samsungManager;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Translates a slot index to the platform's logical slot via getLogicalSimSlot on a new
     * internal manager instance; returns -1 when reflection fails.
     */
    private int getLogicalSlot(int index) {
        try {
            if (internalManagerClass == null) {
                internalManagerClass = Class
                        .forName("com.android.internal.telephony.MultiSimManager");
            }
            int slot = (Integer) internalManagerClass.getDeclaredMethod("getLogicalSimSlot",
                    int.class).invoke(internalManagerClass.newInstance(), index);
            return slot;
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public DualsimBase detect(Context context) {
        // Each call starts a fresh builder, so values from an earlier detect are dropped.
        result = new SimInfoBuilder.Builder();
        result.setManufacturer("Samsung");
        result.setFirstSimState(getSimState(0));
        result.setSecondSimState(getSimState(1));
        // The default data slot is recorded first and is only overridden when just one card is
        // usable.
        result.setDataSlot(getDefaultDataSlot(context));
        // A state counts as usable unless it is UNKNOWN, ABSENT, PERM_DISABLED or CARD_IO_ERROR;
        // the same test is applied to each slot below.
        int sim0state = result.getFirstSimState(), sim1state = result.getSecondSimState();
        // 默认取第一张卡的信息，如果第一张卡不可用则把第二张卡设置到第一张卡的位置
        if (sim0state != TelephonyManager.SIM_STATE_UNKNOWN
                && sim0state != TelephonyManager.SIM_STATE_ABSENT
                && sim0state != TelephonyManager.SIM_STATE_PERM_DISABLED
                && sim0state != TelephonyManager.SIM_STATE_CARD_IO_ERROR) {
            // 第一张卡有效
            result.setFirstSlot(0);
            result.setFirstImsi(getSubscriberId(0));
            result.setFirstDeviceId(getDeviceId(0));
            result.setFirstOperator(getSimOperator(0));
            // The cast makes the null argument match a Context parameter of getSubId.
            result.setFirstSubId(getSubId((Context) null, 0));
            if (sim1state != TelephonyManager.SIM_STATE_UNKNOWN
                    && sim1state != TelephonyManager.SIM_STATE_ABSENT
                    && sim1state != TelephonyManager.SIM_STATE_PERM_DISABLED
                    && sim1state != TelephonyManager.SIM_STATE_CARD_IO_ERROR) {
                // 第二张卡有效
                result.setSecondSlot(1);
                result.setSecondImsi(getSubscriberId(1));
                result.setSecondDeviceId(getDeviceId(1));
                result.setSecondOperator(getSimOperator(1));
                result.setSecondSubId(getSubId((Context) null, 1));
                return this;
            }
            // 第二张卡不可用，数据卡设为第一张卡
            result.setDataSlot(0);
            return this;
        }
        // Reached only when the first slot is unusable; if the second is unusable too, both raw
        // states and the default data slot stay as read above.
        if (sim1state != TelephonyManager.SIM_STATE_UNKNOWN
                && sim1state != TelephonyManager.SIM_STATE_ABSENT
                && sim1state != TelephonyManager.SIM_STATE_PERM_DISABLED
                && sim1state != TelephonyManager.SIM_STATE_CARD_IO_ERROR) {
            // 第一张卡不可用，把第二张卡的信息设置到第一张卡
            result.setFirstSimState(result.getSecondSimState());
            result.setFirstSlot(1);
            result.setDataSlot(1);
            result.setFirstImsi(getSubscriberId(1));
            result.setFirstDeviceId(getDeviceId(1));
            result.setFirstOperator(getSimOperator(1));
            result.setFirstSubId(getSubId((Context) null, 1));
            // 1 is the value of TelephonyManager.SIM_STATE_ABSENT, so the second position reads as
            // empty. Example: slot 0 ABSENT and slot 1 READY give first state READY, first slot 1,
            // data slot 1 and second state 1.
            result.setSecondSimState(1);
        }
        return this;
    }

    @Override
    public String getSubscriberId(int index) {
        // Below API level 21 the reflected per-slot value is tried first; null or empty text, or
        // any exception, including one from a null telephony object, falls back to the base class.
        if (sdkVersion < 21) {
            try {
                Object telephony = getTelephony(index);
                String imsi = (String) telephony
                        .getClass().getMethod("getSubscriberId").invoke(telephony);
                if (TextUtils.isEmpty(imsi)) {
                    imsi = super.getSubscriberId(index);
                }
                return imsi;
            } catch (Exception e) {
                return super.getSubscriberId(index);
            }
        }else{
            return super.getSubscriberId(index);
        }
    }

    @Override
    public int getSimState(int index) {
        if (sdkVersion < 21) {
            try {
                Object telephony = getTelephony(index);
                // There is no empty check here: whatever int the platform reports is returned as
                // is.
                int state = (Integer) telephony.getClass()
                        .getDeclaredMethod("getSimState").invoke(telephony);
                return state;
            } catch (Exception e) {
                return super.getSimState(index);
            }
        }else{
            return super.getSimState(index);
        }
    }

    public boolean isSamsungDevice() {
        // The case-insensitive manufacturer match comes first, so non-Samsung devices skip
        // reflection entirely.
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            if (sdkVersion < 21) { // android 5.0以下使用internal
                return hasInternalDualSim();
            }else{
                return hasSamsungDualSim();
            }
        }
        return false;
    }

    @Override
    public String getDeviceId(int index) {
        // Same pattern as getSubscriberId: the reflective per-slot IMEI is used below API level
        // 21, and the base-class value when that is empty or the call fails.
        if (sdkVersion < 21) {
            try {
                Object telephony = getTelephony(index);
                String imei = (String) telephony.getClass().getDeclaredMethod("getDeviceId")
                        .invoke(telephony);
                if (TextUtils.isEmpty(imei)) {
                    imei = super.getDeviceId(index);
                }
                return imei;
            } catch (Exception e) {
                return super.getDeviceId(index);
            }
        }else{
            return super.getDeviceId(index);
        }
    }

    @Override
    public String getSimOperator(int index) {
        // An empty operator code from the platform is replaced by the base-class value.
        if (sdkVersion < 21) {
            try {
                Object telephony = getTelephony(index);
                String operator = (String) telephony.getClass()
                        .getDeclaredMethod("getSimOperator").invoke(telephony);
                if (TextUtils.isEmpty(operator)) {
                    operator = super.getSimOperator(index);
                }
                return operator;
            } catch (Exception e) {
                return super.getSimOperator(index);
            }
        }else{
            return super.getSimOperator(index);
        }
    }
}
