/*
 * Remaining-quota record holding two int counters and a site string, with plain accessors and a
 * toString for logging. The ints default to 0 and the string to null.
 */
package cn.com.elmelor.kdy.bean;

public class ElectronQuotaBean {
    private int leftCnt;
    private int leftSub;
    private String useSite;

    public int getLeftCnt() {
        return leftCnt;
    }

    public int getLeftSub() {
        return leftSub;
    }

    public String getUseSite() {
        return useSite;
    }

    public void setLeftCnt(int leftCnt) {
        this.leftCnt = leftCnt;
    }

    public void setLeftSub(int leftSub) {
        this.leftSub = leftSub;
    }

    public void setUseSite(String useSite) {
        this.useSite = useSite;
    }

    /**
     * Prints leftSub before leftCnt, unlike the field order. For example, leftCnt 5, leftSub 2 and
     * a null useSite give ElectronQuotaBean{leftSub=2, leftCnt=5, useSite='null'}.
     */
    @Override
    public String toString() {
        return "ElectronQuotaBean{" +
                "leftSub=" + leftSub +
                ", leftCnt=" + leftCnt +
                ", useSite='" + useSite + '\'' +
                '}';
    }
}
