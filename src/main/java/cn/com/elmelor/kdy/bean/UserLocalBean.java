/*
 * Holds one user record as twenty-two String fields. They cover identifiers, the last known
 * location split into address, coordinates and administrative parts, and employee and site
 * details. Fields have package-private access, so other classes in this package can read or write
 * them without the accessors. Code elsewhere must use the getters and setters, which store and
 * return values unchanged.
 */
package cn.com.elmelor.kdy.bean;

public class UserLocalBean {

    /**
     * isUpdate is a String, not a boolean, and its accepted values are not fixed here; compare it
     * with equals rather than ==.
     */
    String isUpdate;
    String pushId ;
    String phoneIme ;
    String usrId ;
    String lastAddress ;
    /**
     * lastLat and lastLon are Strings; converting them with Double.parseDouble throws
     * NullPointerException when unset and NumberFormatException on non-numeric text.
     */
    String lastLat ;
    String lastLon ;
    String key ;

    /**
     * The address-part fields below are set independently, so nothing guarantees they describe the
     * same place as lastAddress or the coordinates.
     */
    String lastBuiding; //建筑标号
    String lastNumber;  //门牌号
    String lastAdcode;  //区域code
    /**
     * lastCity and lastCitycode are distinct fields with their own accessors; setting one does not
     * touch the other.
     */
    String lastCity;    //城市编码
    String lastCitycode;//城市code
    String lastProvice; //省
    String lastTownship;//乡
    String lastStreet;  //街道
    String lastDistrict; //区
    String lastNeighborhood;    //区域编号
    String empName; //账号名字
    String empPhone;//电话
    /**
     * siteCode and siteName repeat field names used by several other beans in this package, which
     * lets site values be passed across by name.
     */
    String siteCode;//网点编号
    String siteName;

    /**
     * Accessors start here, with getters in alphabetical order followed by setters; none derives
     * one field from another.
     */
    public String getEmpName() {
        return empName;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public String getIsUpdate() {
        return isUpdate;
    }

    public String getKey() {
        return key;
    }

    public String getLastAdcode() {
        return lastAdcode;
    }

    public String getLastAddress() {
        return lastAddress;
    }

    public String getLastBuiding() {
        return lastBuiding;
    }

    public String getLastCity() {
        return lastCity;
    }

    public String getLastCitycode() {
        return lastCitycode;
    }

    public String getLastDistrict() {
        return lastDistrict;
    }

    public String getLastLat() {
        return lastLat;
    }

    public String getLastLon() {
        return lastLon;
    }

    public String getLastNeighborhood() {
        return lastNeighborhood;
    }

    public String getLastNumber() {
        return lastNumber;
    }

    public String getLastProvice() {
        return lastProvice;
    }

    public String getLastStreet() {
        return lastStreet;
    }

    public String getLastTownship() {
        return lastTownship;
    }

    public String getPhoneIme() {
        return phoneIme;
    }

    public String getPushId() {
        return pushId;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpPhone(String empPhone) {
        this.empPhone = empPhone;
    }

    public void setIsUpdate(String isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLastAdcode(String lastAdcode) {
        this.lastAdcode = lastAdcode;
    }

    public void setLastAddress(String lastAddress) {
        this.lastAddress = lastAddress;
    }

    public void setLastBuiding(String lastBuiding) {
        this.lastBuiding = lastBuiding;
    }

    public void setLastCity(String lastCity) {
        this.lastCity = lastCity;
    }

    public void setLastCitycode(String lastCitycode) {
        this.lastCitycode = lastCitycode;
    }

    public void setLastDistrict(String lastDistrict) {
        this.lastDistrict = lastDistrict;
    }

    public void setLastLat(String lastLat) {
        this.lastLat = lastLat;
    }

    public void setLastLon(String lastLon) {
        this.lastLon = lastLon;
    }

    public void setLastNeighborhood(String lastNeighborhood) {
        this.lastNeighborhood = lastNeighborhood;
    }

    public void setLastNumber(String lastNumber) {
        this.lastNumber = lastNumber;
    }

    public void setLastProvice(String lastProvice) {
        this.lastProvice = lastProvice;
    }

    public void setLastStreet(String lastStreet) {
        this.lastStreet = lastStreet;
    }

    public void setLastTownship(String lastTownship) {
        this.lastTownship = lastTownship;
    }

    public void setPhoneIme(String phoneIme) {
        this.phoneIme = phoneIme;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }
}
