/*
 * Holds the full description of one site in twenty-three private String fields covering identity
 * and location, contacts, dispatch coverage and timing, and bl-prefixed service flags. Getters
 * come first and setters after, each storing or returning the value unchanged. Nothing here
 * converts flags to booleans, checks phone formats or keeps the dispatch range fields consistent
 * with one another. The site code, name, province, city and dispatch range fields share names with
 * ServicePlaceBean.
 */
package cn.com.elmelor.kdy.bean;

public class ServicePlaceDetailBean {
    /**
     * The five bl-prefixed fields are Strings, not booleans; only blWeb is documented as Y/N, so
     * test it as "Y".equals(getBlWeb()), which also handles null without throwing.
     */
    private String blAllPromise ;
    private String blAllowAgentSign ;//该网点是否支持代签
    private String blAllowTopayment ;//该网点是否支持到付
    private String blCalcSite ;//该网点是否支持计算报价
    private String blWeb ;//是否有服务的城区(Y/N)
    private String city ;
    /**
     * dispatchRange, dispatchRange1, dispatchRange2 and notDispatchRange are separate free-text
     * strings; nothing here stops one area from being listed in more than one of them, so any
     * precedence between them is left to the code that reads them.
     */
    private String dispatchRange ;//所列范围有服务,其他范围不确定
    private String dispatchRange1 ;//一部分可以到
    private String dispatchRange2 ;//不能到的一小部分
    /**
     * The time limit is kept as text, so no unit or numeric range is enforced.
     */
    private String disptchTimeLimit ;//派送时效
    private String fax ;
    private String fourRange ;//四边范围
    /**
     * manager, managerPhone, principal, salePhone and fax are plain Strings; no phone-number
     * format is checked on set.
     */
    private String manager ;//网点管理者联系人
    private String managerPhone ;//网点管理者联系人电话
    private String notDispatchRange ;//所列范围暂不支持,其他范围待查询
    private String principal ;//负责人
    private String province ;//省份
    private String salePhone ;//销售联系电话
    private String siteAddress ;
    private String siteCode ;//网点编号
    private String siteName ;//网点名称
    private String specserviceRange ;//综合服务
    private String traditionPlace ;

    /**
     * Getters return the stored reference with no defaulting, so a field that was never set reads
     * null.
     */
    public String getBlAllPromise() {
        return blAllPromise;
    }

    public String getBlAllowAgentSign() {
        return blAllowAgentSign;
    }

    public String getBlAllowTopayment() {
        return blAllowTopayment;
    }

    public String getBlCalcSite() {
        return blCalcSite;
    }

    public String getBlWeb() {
        return blWeb;
    }

    public String getCity() {
        return city;
    }

    public String getDispatchRange() {
        return dispatchRange;
    }

    public String getDispatchRange1() {
        return dispatchRange1;
    }

    public String getDispatchRange2() {
        return dispatchRange2;
    }

    public String getDisptchTimeLimit() {
        return disptchTimeLimit;
    }

    public String getFax() {
        return fax;
    }

    public String getFourRange() {
        return fourRange;
    }

    public String getManager() {
        return manager;
    }

    public String getManagerPhone() {
        return managerPhone;
    }

    public String getNotDispatchRange() {
        return notDispatchRange;
    }

    public String getPrincipal() {
        return principal;
    }

    public String getProvince() {
        return province;
    }

    public String getSalePhone() {
        return salePhone;
    }

    public String getSiteAddress() {
        return siteAddress;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getSpecserviceRange() {
        return specserviceRange;
    }

    public String getTraditionPlace() {
        return traditionPlace;
    }

    /**
     * Setters start here; each assigns its argument as given, so passing null clears a field and
     * later getters return null.
     */
    public void setBlAllPromise(String blAllPromise) {
        this.blAllPromise = blAllPromise;
    }

    public void setBlAllowAgentSign(String blAllowAgentSign) {
        this.blAllowAgentSign = blAllowAgentSign;
    }

    public void setBlAllowTopayment(String blAllowTopayment) {
        this.blAllowTopayment = blAllowTopayment;
    }

    public void setBlCalcSite(String blCalcSite) {
        this.blCalcSite = blCalcSite;
    }

    public void setBlWeb(String blWeb) {
        this.blWeb = blWeb;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDispatchRange(String dispatchRange) {
        this.dispatchRange = dispatchRange;
    }

    public void setDispatchRange1(String dispatchRange1) {
        this.dispatchRange1 = dispatchRange1;
    }

    public void setDispatchRange2(String dispatchRange2) {
        this.dispatchRange2 = dispatchRange2;
    }

    public void setDisptchTimeLimit(String disptchTimeLimit) {
        this.disptchTimeLimit = disptchTimeLimit;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setFourRange(String fourRange) {
        this.fourRange = fourRange;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setManagerPhone(String managerPhone) {
        this.managerPhone = managerPhone;
    }

    public void setNotDispatchRange(String notDispatchRange) {
        this.notDispatchRange = notDispatchRange;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSalePhone(String salePhone) {
        this.salePhone = salePhone;
    }

    public void setSiteAddress(String siteAddress) {
        this.siteAddress = siteAddress;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setSpecserviceRange(String specserviceRange) {
        this.specserviceRange = specserviceRange;
    }

    public void setTraditionPlace(String traditionPlace) {
        this.traditionPlace = traditionPlace;
    }
}
