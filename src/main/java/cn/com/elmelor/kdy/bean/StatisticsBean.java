/*
 * Holds one count for a business type on one day; toString prints optDate, count, then classs, the
 * reverse of declaration order.
 */
package cn.com.elmelor.kdy.bean;

public class StatisticsBean {
    private String classs;//业务类型
    private int count;//统计数量
    /**
     * Kept as a String; zero-padded yyyy-MM-dd values sort with compareTo in the same order as the
     * dates themselves.
     */
    private String optDate;//统计数据日期(yyyy-MM-dd)

    public String getClasss() {
        return classs;
    }

    public int getCount() {
        return count;
    }

    public String getOptDate() {
        return optDate;
    }

    public void setClasss(String classs) {
        this.classs = classs;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setOptDate(String optDate) {
        this.optDate = optDate;
    }

    @Override
    public String toString() {
        return "StatisticsBean{" +
                "optDate='" + optDate + '\'' +
                ", count=" + count +
                ", classs='" + classs + '\'' +
                '}';
    }
}
