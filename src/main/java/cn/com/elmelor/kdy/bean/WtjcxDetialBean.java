/*
 * Holds the detail of one problem item and turns its comma-separated picture path list into at
 * most three full picture addresses. Calling setPicPaths with a non-null value triggers setImage.
 * setImage splits the list, turns backslashes into forward slashes, prefixes each of the first
 * three entries with ApiUrls.ftpPicUrl, and stores the results in image1 to image3. image1 to
 * image3 have getters only and are assigned only in setImage; every other field is a plain value
 * with a getter and a setter.
 */
package cn.com.elmelor.kdy.bean;

import cn.com.elmelor.kdy.contacts.ApiUrls;

/**
 * 问题件查询详细
 */
public class WtjcxDetialBean {

    private String image1;
    private String image2;
    private String image3;
    private String billCode;
    private String registerSite;
    private String resisterDate;
    private String type;
    private String problemCause;
    private String takePieceEmployee;
    private String sendSite;
    private String reversion;
    private String reversionMan;
    private String reversionDate;
    private String registerMan;
    private int blCheckok;
    /**
     * The raw list is kept unchanged after the image addresses are built from it, so getPicPaths
     * still returns the comma-separated form.
     */
    private String picPaths;
    private int blSee;

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getBillCode() {
        return billCode;
    }

    public int getBlCheckok() {
        return blCheckok;
    }

    public int getBlSee() {
        return blSee;
    }

    public String getPicPaths() {
        return picPaths;
    }

    public String getProblemCause() {
        return problemCause;
    }

    public String getRegisterMan() {
        return registerMan;
    }

    public String getRegisterSite() {
        return registerSite;
    }

    public String getResisterDate() {
        return resisterDate;
    }

    public String getReversion() {
        return reversion;
    }

    public String getReversionDate() {
        return reversionDate;
    }

    public String getReversionMan() {
        return reversionMan;
    }

    public String getSendSite() {
        return sendSite;
    }

    public String getTakePieceEmployee() {
        return takePieceEmployee;
    }

    public String getType() {
        return type;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public void setBlCheckok(int blCheckok) {
        this.blCheckok = blCheckok;
    }

    public void setBlSee(int blSee) {
        this.blSee = blSee;
    }

    // 将逗号分隔的图片路径拼成最多三个图片地址
    public void setImage() {
        // picPaths must be non-null before this runs, because split on a null reference throws
        // NullPointerException. setPicPaths(null) does not call this method.
        String strs[] = picPaths.split(",");
        // Example: picPaths a\b.jpg,c.jpg yields image1 = ftpPicUrl + a/b.jpg and image2 =
        // ftpPicUrl + c.jpg. image3 is not written, so it keeps any value it held before.
        for (int i = 0; i < strs.length; i++) {
            // Only indexes 0 to 2 map to a field; a fourth or later entry falls to default and is
            // dropped. An empty picPaths splits into one empty entry, so image1 becomes ftpPicUrl
            // alone. Trailing commas add no entries, because split drops trailing empty strings.
            switch (i) {
                case 0:
                    image1 = ApiUrls.ftpPicUrl + strs[0].replace("\\", "/");
                    break;
                case 1:
                    image2 = ApiUrls.ftpPicUrl + strs[1].replace("\\", "/");
                    break;
                case 2:
                    image3 = ApiUrls.ftpPicUrl + strs[2].replace("\\", "/");
                    break;
                default:
                    break;
            }
        }
    }

    public void setPicPaths(String picPaths) {
        this.picPaths = picPaths;
        // The field is assigned first because setImage reads picPaths, not this argument. Every
        // call with a non-null value rebuilds the image addresses.
        if (picPaths != null) {
            setImage();
        }
    }

    public void setProblemCause(String problemCause) {
        this.problemCause = problemCause;
    }

    public void setRegisterMan(String registerMan) {
        this.registerMan = registerMan;
    }

    public void setRegisterSite(String registerSite) {
        this.registerSite = registerSite;
    }

    public void setResisterDate(String resisterDate) {
        this.resisterDate = resisterDate;
    }

    public void setReversion(String reversion) {
        this.reversion = reversion;
    }

    public void setReversionDate(String reversionDate) {
        this.reversionDate = reversionDate;
    }

    public void setReversionMan(String reversionMan) {
        this.reversionMan = reversionMan;
    }

    public void setSendSite(String sendSite) {
        this.sendSite = sendSite;
    }

    public void setTakePieceEmployee(String takePieceEmployee) {
        this.takePieceEmployee = takePieceEmployee;
    }

    public void setType(String type) {
        this.type = type;
    }
}
