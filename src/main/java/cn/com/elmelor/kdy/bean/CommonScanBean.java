/*
 * Mutable scan-list row with public fields and no accessors.
 */
package cn.com.elmelor.kdy.bean;

public class CommonScanBean {
    public String id;//根据不同数据唯一辨识
    public boolean isupload;//是否上传
    public String[] scanItemInfo;//item的值，不同界面见变化
}
