/*
 * Generic dual-SIM detection that overrides none of DualsimBase's getters, so every value comes
 * from the base reflection fallback chains. One lazily created instance is reused. detect
 * delegates to detectSims, which records results the same way as the MediaTek variant but labels
 * the type "unknown".
 */
package cn.evledex.dualsim;

import android.content.Context;
import android.telephony.TelephonyManager;

public class UnknownDualsim extends DualsimBase {
    private static UnknownDualsim instance = null;

    /**
     * The first call builds the instance; contexts passed in later calls are ignored.
     */
    static UnknownDualsim getInstance(Context context) {
        if (instance == null) {
            instance = new UnknownDualsim(context);
        }
        return instance;
    }

    private UnknownDualsim(Context context) {
        super(context);
    }

    @Override //未知双卡的侦测
    public DualsimBase detect(Context context) {
        return detectSims(context);
    }

    /**
     * A slot counts as holding a card unless its state is UNKNOWN, ABSENT, PERM_DISABLED or
     * CARD_IO_ERROR. A lone slot-1 card is stored in the card-1 fields with data slot 1 and card 2
     * set to ABSENT.
     */
    public UnknownDualsim detectSims(Context context) {
        result = new SimInfoBuilder.Builder();

        result.setDualSimType("unknown");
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
            // Without a second card, the data slot is pinned to 0 and replaces the value from
            // getDefaultDataSlot, even -1.
            result.setDefaultDataSlot(0);
            return this;
        }
        if (sta2 != TelephonyManager.SIM_STATE_UNKNOWN
                && sta2 != TelephonyManager.SIM_STATE_ABSENT
                && sta2 != TelephonyManager.SIM_STATE_PERM_DISABLED
                && sta2 != TelephonyManager.SIM_STATE_CARD_IO_ERROR) {//仅卡2有卡，作为卡1记录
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
}
