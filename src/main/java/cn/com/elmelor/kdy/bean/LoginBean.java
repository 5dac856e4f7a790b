/*
 * Holds the logged-in employee's profile: codes, names, role, department, site, a photo value and
 * several site flags, each behind a plain getter and setter. Nothing here validates a field or
 * derives one field from another.
 */
package cn.com.elmelor.kdy.bean;

public class LoginBean {
    private String empCode;
    private String empName;
    /**
     * barPassword is kept as a plain String and returned by getBarPassword exactly as it was set.
     */
    private String barPassword;
    private String empPhone;
    private String empRole;
    private String empRoleName;
    private String deptName;
    private String siteCode;
    private String siteName;
    /**
     * blPhoto is an int; this class gives no meaning to its values and it reads 0 until set.
     */
    private int blPhoto;

    /**
     * Both boolean flags read false until their setters run.
     */
    private boolean zhejiang;          //是否为浙江
    private String blType;
    private String ownerRange;
    /**
     * The field is named isCoreSite, but its accessors are isCoreSite() and setCoreSite. By bean
     * rules the property is therefore coreSite, while a mapper that goes by field names uses
     * isCoreSite.
     */
    private boolean isCoreSite;             //是否为核心网点

    private String employeeType;

    public String getBarPassword() {
        return barPassword;
    }

    public int getBlPhoto() {
        return blPhoto;
    }

    public String getBlType() {
        return blType;
    }

    public String getDeptName() {
        return deptName;
    }

    public String getEmpCode() {
        return empCode;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpPhone() {
        return empPhone;
    }

    public String getEmpRole() {
        return empRole;
    }

    public String getEmpRoleName() {
        return empRoleName;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public String getOwnerRange() {
        return ownerRange;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getSiteName() {
        return siteName;
    }

    /**
     * A false result means either a stored false or that setCoreSite was never called.
     */
    public boolean isCoreSite() {
        return isCoreSite;
    }

    public boolean isZhejiang() {
        return zhejiang;
    }

    public void setBarPassword(String barPassword) {
        this.barPassword = barPassword;
    }

    public void setBlPhoto(int blPhoto) {
        this.blPhoto = blPhoto;
    }

    public void setBlType(String blType) {
        this.blType = blType;
    }

    /**
     * The parameter coreSite differs from the field name, so the assignment needs no this.
     */
    public void setCoreSite(boolean coreSite) {
        isCoreSite = coreSite;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setEmpCode(String empCode) {
        this.empCode = empCode;
    }

    public void setEmpName(String empName) {
        this.empName = empName;
    }

    public void setEmpPhone(String empPhone) {
        this.empPhone = empPhone;
    }

    public void setEmpRole(String empRole) {
        this.empRole = empRole;
    }

    public void setEmpRoleName(String empRoleName) {
        this.empRoleName = empRoleName;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
    }

    public void setOwnerRange(String ownerRange) {
        this.ownerRange = ownerRange;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setZhejiang(boolean zhejiang) {
        this.zhejiang = zhejiang;
    }
}
