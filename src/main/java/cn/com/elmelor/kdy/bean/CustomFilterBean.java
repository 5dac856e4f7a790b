/*
 * Filter entry for a company: a code and a name plus payment-related settings, all kept as strings
 * with plain accessors and a toString that prints every field. No field is parsed, checked or
 * defaulted.
 */
package cn.com.elmelor.kdy.bean;

public class CustomFilterBean {
    /**
     * 公司code
     */
    private String code;
    /**
     * 公司名字
     */
    private String name;
    /**
     * Flag-like value stored as a String. The bean never interprets it, so callers decide which
     * text means allowed and how to treat null.
     */
    private String blAllowAgentMoney;
    private String blAllowTopayment;
    /**
     * 代收货款限额
     */
    private String goodsPaymentLimited;

    public String getBlAllowAgentMoney() {
        return blAllowAgentMoney;
    }

    public String getBlAllowTopayment() {
        return blAllowTopayment;
    }

    public String getCode() {
        return code;
    }

    public String getGoodsPaymentLimited() {
        return goodsPaymentLimited;
    }

    public String getName() {
        return name;
    }

    public void setBlAllowAgentMoney(String blAllowAgentMoney) {
        this.blAllowAgentMoney = blAllowAgentMoney;
    }

    public void setBlAllowTopayment(String blAllowTopayment) {
        this.blAllowTopayment = blAllowTopayment;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGoodsPaymentLimited(String goodsPaymentLimited) {
        this.goodsPaymentLimited = goodsPaymentLimited;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Prints each field inside single quotes. A null field appears as the text null inside the
     * quotes, for example name='null', so an unset field and a literal "null" string look alike in
     * this output.
     */
    @Override
    public String toString() {
        return "CustomFilterBean{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", blAllowAgentMoney='" + blAllowAgentMoney + '\'' +
                ", blAllowTopayment='" + blAllowTopayment + '\'' +
                ", goodsPaymentLimited='" + goodsPaymentLimited + '\'' +
                '}';
    }
}
