/*
 * Wraps one page of order results: the page size, page count, total row count, a code and the list
 * of MyOrderItemBean entries, all stored as given.
 */
package cn.com.elmelor.kdy.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 返回运单号数据集合
 */

public class MyOrderListBean implements Serializable {
    /**
     * Nothing here computes pageCount from totalRow and pageSize, so the three numbers agree only
     * if the source sent matching values.
     */
    private int pageSize; //每页多少条数据
    private int code;
    private int pageCount;
    /**
     * Serializing this object also writes the list, which works only when the list's own
     * implementation is Serializable; setResults keeps the caller's list itself, and results stays
     * null if it is never set.
     */
    private List<MyOrderItemBean> results;
    private int totalRow;//返回results运单总数

    public int getCode() {
        return code;
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<MyOrderItemBean> getResults() {
        return results;
    }

    public int getTotalRow() {
        return totalRow;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setResults(List<MyOrderItemBean> results) {
        this.results = results;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }
}
