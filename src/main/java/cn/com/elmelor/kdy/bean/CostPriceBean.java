package cn.com.elmelor.kdy.bean;

/**
 * One entry of a searchPrice answer: the product type and its price (or transit time).
 */
public class CostPriceBean {

    private String type;
    private String price;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
