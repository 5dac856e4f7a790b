/*
 * Holds a response made of an int status and a list of site records, where each record is a nested
 * DataBean whose every field, flag-like ones included, is kept as a raw String. The outer and
 * nested classes share no state; a caller checks the status and then iterates data to read
 * per-site details. The outer class and DataBean have only field accessors, with no parsing,
 * defaults or checks, so any interpretation of the strings falls to the caller.
 */
package cn.com.elmelor.kdy.bean;

import java.util.List;

public class AreaSiteBean {

    /**
     * Both the field and its accessor pair use the spelling stauts, so getStauts and setStauts
     * stay matched as one bean property. Renaming one side alone would split them.
     */
    private int stauts;
    /**
     * Null until setData is called. An empty list and a missing list are different states that
     * callers must handle separately.
     */
    private List<DataBean> data;

    /**
     * Returns the stored list reference itself, so a caller that adds or removes items changes
     * what this bean holds.
     */
    public List<DataBean> getData() {
        return data;
    }

    public int getStauts() {
        return stauts;
    }

    /**
     * Keeps the reference it is given rather than copying it, so later changes to the caller's
     * list show through getData.
     */
    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setStauts(int stauts) {
        this.stauts = stauts;
    }

    /**
     * One site record. It is static, so it can be created without an AreaSiteBean instance and
     * holds no link back to the wrapper.
     */
    public static class DataBean {

        /**
         * The bl-prefixed fields below are yes/no style values stored as strings. Nothing here
         * converts them, so each caller decides which string counts as true, and null must be
         * handled too.
         */
        private String blAllowAgent;
        private String blAllowAgentSign;
        private String blAllowTopayment;
        private String blNoclass;
        private String blNotInput;
        private String carCode;
        private String dispatchRange;
        private String dispatchTime;
        private String fax;
        /**
         * The limit is a String, not a number. Comparing it with an amount needs an explicit parse
         * by the caller, which fails on null or non-numeric text.
         */
        private String goodsPaymentLimit;
        private String headerarea;
        private String managerPhone;
        private String notDispatchRange;
        private String place;
        private String prov;
        private String remark;
        /**
         * site and siteCode are independent fields. Setting one never updates the other, so they
         * can disagree if only one is assigned.
         */
        private String site;
        private String siteCode;
        private String specserviceRange;
        private String tel;
        private String traditionPlace;
        private String principal;

        public String getBlAllowAgent() {
            return blAllowAgent;
        }

        public String getBlAllowAgentSign() {
            return blAllowAgentSign;
        }

        public String getBlAllowTopayment() {
            return blAllowTopayment;
        }

        public String getBlNoclass() {
            return blNoclass;
        }

        public String getBlNotInput() {
            return blNotInput;
        }

        public String getCarCode() {
            return carCode;
        }

        public String getDispatchRange() {
            return dispatchRange;
        }

        public String getDispatchTime() {
            return dispatchTime;
        }

        public String getFax() {
            return fax;
        }

        public String getGoodsPaymentLimit() {
            return goodsPaymentLimit;
        }

        public String getHeaderarea() {
            return headerarea;
        }

        public String getManagerPhone() {
            return managerPhone;
        }

        public String getNotDispatchRange() {
            return notDispatchRange;
        }

        public String getPlace() {
            return place;
        }

        public String getProv() {
            return prov;
        }

        public String getRemark() {
            return remark;
        }

        public String getSite() {
            return site;
        }

        public String getSiteCode() {
            return siteCode;
        }

        public String getSpecserviceRange() {
            return specserviceRange;
        }

        public String getTel() {
            return tel;
        }

        public String getTraditionPlace() {
            return traditionPlace;
        }

        /**
         * principal is declared last, but its accessors sit before the others. Its getter and
         * setter behave like every other plain pair here.
         */
        public String getPrincipal() {
            return principal;
        }

        public void setPrincipal(String principal) {
            this.principal = principal;
        }

        public void setBlAllowAgent(String blAllowAgent) {
            this.blAllowAgent = blAllowAgent;
        }

        public void setBlAllowAgentSign(String blAllowAgentSign) {
            this.blAllowAgentSign = blAllowAgentSign;
        }

        public void setBlAllowTopayment(String blAllowTopayment) {
            this.blAllowTopayment = blAllowTopayment;
        }

        public void setBlNoclass(String blNoclass) {
            this.blNoclass = blNoclass;
        }

        public void setBlNotInput(String blNotInput) {
            this.blNotInput = blNotInput;
        }

        public void setCarCode(String carCode) {
            this.carCode = carCode;
        }

        public void setDispatchRange(String dispatchRange) {
            this.dispatchRange = dispatchRange;
        }

        public void setDispatchTime(String dispatchTime) {
            this.dispatchTime = dispatchTime;
        }

        public void setFax(String fax) {
            this.fax = fax;
        }

        public void setGoodsPaymentLimit(String goodsPaymentLimit) {
            this.goodsPaymentLimit = goodsPaymentLimit;
        }

        public void setHeaderarea(String headerarea) {
            this.headerarea = headerarea;
        }

        public void setManagerPhone(String managerPhone) {
            this.managerPhone = managerPhone;
        }

        public void setNotDispatchRange(String notDispatchRange) {
            this.notDispatchRange = notDispatchRange;
        }

        public void setPlace(String place) {
            this.place = place;
        }


        /**
         * Plain store with no check on the value; null is accepted like any other string.
         */
        public void setProv(String prov) {
            this.prov = prov;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setSite(String site) {
            this.site = site;
        }

        public void setSiteCode(String siteCode) {
            this.siteCode = siteCode;
        }

        public void setSpecserviceRange(String specserviceRange) {
            this.specserviceRange = specserviceRange;
        }

        public void setTel(String tel) {
            this.tel = tel;
        }

        /**
         * Last setter of the record, a plain assignment like the rest. DataBean has no
         * constructor, so every field starts null until its setter runs.
         */
        public void setTraditionPlace(String traditionPlace) {
            this.traditionPlace = traditionPlace;
        }

    }
}
