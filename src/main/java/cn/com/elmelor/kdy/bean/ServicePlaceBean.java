/*
 * Summarises one service site by province, city, site code, site name and dispatch range, all
 * private Strings with unchanged get and set access.
 */
package cn.com.elmelor.kdy.bean;

public class ServicePlaceBean {
    private String city;
    /**
     * Shares its name with the matching field of ServicePlaceDetailBean, which carries these
     * summary fields plus contact and service details for a site.
     */
    private String dispatchRange;
    private String province;
    private String siteCode;
    private String siteName;

    public String getCity() {
        return city;
    }

    public String getDispatchRange() {
        return dispatchRange;
    }

    public String getProvince() {
        return province;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDispatchRange(String dispatchRange) {
        this.dispatchRange = dispatchRange;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}
