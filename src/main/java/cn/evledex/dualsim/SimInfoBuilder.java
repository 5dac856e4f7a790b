/*
 * Detects the device's two SIM cards and keeps the outcome in one shared instance. refresh tries
 * the MediaTek detector, then the Samsung one, then the generic one, and stores the Builder that
 * the chosen detector's detect(context).getResult() returns. getSimInfo reads the two IMEIs from
 * that stored Builder, so refresh has to be called before getSimInfo. Builder has two setter
 * families, Sim1/Sim2 and First/Second, that write the same fields, so SimInfo sees the values
 * whichever family a detector uses.
 */
package cn.evledex.dualsim;

import android.content.Context;

/**
 * Picks the dual-SIM detector for this device (MediaTek, Samsung, or the generic reflective one),
 * runs it and hands out the result as a SimInfo.
 */
public class SimInfoBuilder {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SimInfoBuilder instance;

    /**
     * Set only by refresh; getSimInfo reads whatever the latest refresh stored here.
     */
    private Builder builder;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized SimInfoBuilder getInstance() {
        if (instance == null) {
            instance = new SimInfoBuilder();
        }
        return instance;
    }

    /**
     * Runs the detection again, so a card inserted or removed since the last call is seen.
     */
    public SimInfoBuilder refresh(Context context) {
        MtkDualsim mtk = MtkDualsim.getInstance(context);
        DualSimSamsung samsung = DualSimSamsung.getInstance(context);
        DualsimBase detector;
        // The checks run in this order, so a device that passes both the MediaTek and the Samsung
        // check is handled as MediaTek.
        if (mtk.isMtkPlatform()) {
            detector = mtk;
        } else if (samsung.isSamsungDevice()) {
            detector = samsung;
        } else {
            // Used when neither vendor check matches.
            detector = UnknownDualsim.getInstance(context);
        }
        // Replaces the previous result instead of merging with it, so values from an earlier
        // detection are not carried over.
        builder = detector.detect(context).getResult();
        return this;
    }

    /**
     * The result of the last refresh.
     */
    public SimInfo getSimInfo(Context context) {
        // Takes only the two IMEIs, read from the Builder of the latest refresh.
        return new SimInfo(builder);
    }

    /**
     * Detection result as the detectors fill it. The MTK and generic detectors use the Sim1/Sim2
     * setters, the Samsung one the First/Second setters; both name the same two cards. A device
     * id is the card slot's IMEI.
     */
    public static class Builder {
        private String dualSimType;
        private String manufacturer;
        /**
         * -1 stands for no data slot reported; it changes only when a detector calls
         * setDefaultDataSlot or setDataSlot.
         */
        private int defaultDataSlot = -1;

        /**
         * States default to 0, Java's default for int, while slots and sub ids below start at -1
         * for not reported.
         */
        private int sim1State;
        private int sim1Slot = -1;
        private String sim1Imsi;
        private String sim1Imei;
        private String sim1Operator;
        private int sim1SubId = -1;

        private int sim2State;
        private int sim2Slot = -1;
        private String sim2Imsi;
        private String sim2Imei;
        private String sim2Operator;
        private int sim2SubId = -1;

        public void setDualSimType(String dualSimType) {
            this.dualSimType = dualSimType;
        }

        public void setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
        }

        public void setDefaultDataSlot(int defaultDataSlot) {
            this.defaultDataSlot = defaultDataSlot;
        }

        /**
         * Writes the same field as setDefaultDataSlot, so whichever of the two is called last
         * wins.
         */
        public void setDataSlot(int dataSlot) {
            this.defaultDataSlot = dataSlot;
        }

        public int getSim1State() {
            return sim1State;
        }

        public void setSim1State(int sim1State) {
            this.sim1State = sim1State;
        }

        public void setSim1Slot(int sim1Slot) {
            this.sim1Slot = sim1Slot;
        }

        public void setSim1Imsi(String sim1Imsi) {
            this.sim1Imsi = sim1Imsi;
        }

        public void setSim1Imei(String sim1Imei) {
            this.sim1Imei = sim1Imei;
        }

        public void setSim1Operator(String sim1Operator) {
            this.sim1Operator = sim1Operator;
        }

        public void setSim1SubId(int sim1SubId) {
            this.sim1SubId = sim1SubId;
        }

        public int getSim2State() {
            return sim2State;
        }

        public void setSim2State(int sim2State) {
            this.sim2State = sim2State;
        }

        public void setSim2Slot(int sim2Slot) {
            this.sim2Slot = sim2Slot;
        }

        public void setSim2Imsi(String sim2Imsi) {
            this.sim2Imsi = sim2Imsi;
        }

        public void setSim2Imei(String sim2Imei) {
            this.sim2Imei = sim2Imei;
        }

        public void setSim2Operator(String sim2Operator) {
            this.sim2Operator = sim2Operator;
        }

        public void setSim2SubId(int sim2SubId) {
            this.sim2SubId = sim2SubId;
        }

        /**
         * Returns sim1State, the same value as getSim1State.
         */
        public int getFirstSimState() {
            return sim1State;
        }

        public void setFirstSimState(int state) {
            this.sim1State = state;
        }

        public void setFirstSlot(int slot) {
            this.sim1Slot = slot;
        }

        public void setFirstImsi(String imsi) {
            this.sim1Imsi = imsi;
        }

        /**
         * The device id is stored as slot one's IMEI, which is the value SimInfo.getFirstImei
         * returns.
         */
        public void setFirstDeviceId(String deviceId) {
            this.sim1Imei = deviceId;
        }

        public void setFirstOperator(String operator) {
            this.sim1Operator = operator;
        }

        public void setFirstSubId(int subId) {
            this.sim1SubId = subId;
        }

        public int getSecondSimState() {
            return sim2State;
        }

        public void setSecondSimState(int state) {
            this.sim2State = state;
        }

        public void setSecondSlot(int slot) {
            this.sim2Slot = slot;
        }

        public void setSecondImsi(String imsi) {
            this.sim2Imsi = imsi;
        }

        /**
         * The device id is stored as slot two's IMEI, read back by SimInfo.getSecondImei.
         */
        public void setSecondDeviceId(String deviceId) {
            this.sim2Imei = deviceId;
        }

        public void setSecondOperator(String operator) {
            this.sim2Operator = operator;
        }

        public void setSecondSubId(int subId) {
            this.sim2SubId = subId;
        }

        @Override
        public String toString() {
            // Includes every field as it stands, including IMSI and IMEI; unset strings print as
            // "null" and unset slots as -1.
            return "type=" + dualSimType + ", manufacturer=" + manufacturer + ", dataSlot=" + defaultDataSlot
                    + ", sim1[state=" + sim1State + ", slot=" + sim1Slot + ", imsi=" + sim1Imsi + ", imei=" + sim1Imei
                    + ", operator=" + sim1Operator + ", subId=" + sim1SubId + "]"
                    + ", sim2[state=" + sim2State + ", slot=" + sim2Slot + ", imsi=" + sim2Imsi + ", imei=" + sim2Imei
                    + ", operator=" + sim2Operator + ", subId=" + sim2SubId + "]";
        }
    }

    /**
     * Read-only view of a detection result.
     */
    public static class SimInfo {
        private final String firstImei;
        private final String secondImei;

        /**
         * Reads Builder's private fields directly, which Java allows because both classes are
         * nested in SimInfoBuilder.
         */
        SimInfo(Builder builder) {
            this.firstImei = builder.sim1Imei;
            this.secondImei = builder.sim2Imei;
        }

        public String getFirstImei() {
            return firstImei;
        }

        public String getSecondImei() {
            return secondImei;
        }
    }
}
