/*
 * Pairs an int saveState with a numbers string, both public and filled by its single constructor.
 */
package cn.com.elmelor.kdy.bean;

public class SeriesScanBean {
    public int saveState = 0;
    public String numbers;

    public SeriesScanBean(int saveState, String numbers) {
        this.saveState = saveState;
        this.numbers = numbers;
    }
}
