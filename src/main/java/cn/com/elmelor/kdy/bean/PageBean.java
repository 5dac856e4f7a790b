/*
 * Holds paging values as plain int fields plus a flag, all starting at 0 or false. Setters store
 * values as given and nothing keeps them consistent; ptotalpages, for example, is never computed
 * from pcount and psize.
 */
package cn.com.elmelor.kdy.bean;

public class PageBean {


    private int pcount;
    private int pindex;
    private int psize;
    private int ptotalpages;
    private boolean flg;

    public int getPcount() {
        return pcount;
    }

    public int getPindex() {
        return pindex;
    }

    public int getPsize() {
        return psize;
    }

    public int getPtotalpages() {
        return ptotalpages;
    }

    public boolean isFlg() {
        return flg;
    }

    public void setFlg(boolean flg) {
        this.flg = flg;
    }

    public void setPcount(int pcount) {
        this.pcount = pcount;
    }

    public void setPindex(int pindex) {
        this.pindex = pindex;
    }

    public void setPsize(int psize) {
        this.psize = psize;
    }

    public void setPtotalpages(int ptotalpages) {
        this.ptotalpages = ptotalpages;
    }
}
