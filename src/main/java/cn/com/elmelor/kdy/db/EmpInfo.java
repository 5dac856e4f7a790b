/*
 * Maps one employee row for the xUtils database layer, keyed by employee code. Department, owning
 * site and site code have setters only, so code in this class can write them but not read them
 * back.
 */
package cn.com.elmelor.kdy.db;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * An employee, keyed by employee code. Pickers read employee_code and employeeName from
 * DDPPS_EMP_INFO; the other columns take their field names.
 */
@Table(name = "DDPPS_EMP_INFO")
public class EmpInfo {
    /**
     * The column name differs from the field name, so raw SQL on this key must use employee_code.
     */
    @Id(column = "employee_code")
    private String employeeCode;
    private String employeeName;
    private String deptName;
    private String ownerSite;
    private String ownerSiteCode;

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setOwnerSite(String ownerSite) {
        this.ownerSite = ownerSite;
    }

    public void setOwnerSiteCode(String ownerSiteCode) {
        this.ownerSiteCode = ownerSiteCode;
    }
}
