/*
 * Plain holder for a frozen SMS summary: two int totals plus a name and a unit string, set and
 * read only through paired accessors that do no validation, so unset ints stay 0 and unset strings
 * stay null.
 */
package cn.com.elmelor.kdy.bean;

public class AppreciationSMSbean {
    private int mcCounts;//冻结短信总份数
    private int mcMoney;//冻结短信总金额
    private String mcName;
    private String unit;//单位

    public int getMcCounts() {
        return mcCounts;
    }

    public int getMcMoney() {
        return mcMoney;
    }

    public String getMcName() {
        return mcName;
    }

    public String getUnit() {
        return unit;
    }

    public void setMcCounts(int mcCounts) {
        this.mcCounts = mcCounts;
    }

    public void setMcMoney(int mcMoney) {
        this.mcMoney = mcMoney;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
