/*
 * Builds a paged waybill-list query and posts it through PageRequestCallback, which is given the
 * page animation and reports to the listener. The search type is fixed per instance. The operation
 * status and page number are set before each query call, and the page size is always 10.
 */
package cn.com.elmelor.kdy.task;

import android.content.Context;

import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.lidroid.xutils.http.RequestParams;

/**
 * 查询运单任务
 */

public class BillQuery {
    /**
     * 查询方式
     */
    private String searchType = null;

    /**
     * 运单号
     */
    private String billCode = null;

    /**
     * 运单类型
     */
    private String opStat = null;

    /**
     * 当前页码
     */
    private int currentPage = 1;

    public BillQuery(String searchType) {
        this.searchType = searchType;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * opstat and billcode are sent only when non-null, so leaving them unset widens the query
     * instead of filtering on an empty value. currentPage is sent as it was last set, starting at
     * 1.
     */
    public void query(Context context, RequestPageAnimation animation, RequestListener listener) {
        RequestParams p = new RequestParams();
        p.addBodyParameter("iprderSerachType", searchType);

        // 运单类型
        if (opStat != null) {
            p.addBodyParameter("opstat", opStat);
        }

        // 运单号
        if (billCode != null) {
            p.addBodyParameter("billcode", billCode);
        }

        p.addBodyParameter("token", "YOUR_API_TOKEN");
        p.addBodyParameter("sitecode", "123");
        p.addBodyParameter("empcode", "123");
        p.addBodyParameter("currentPage", String.valueOf(currentPage));
        p.addBodyParameter("pageSize", String.valueOf(10));

        PageRequestCallback callback = new PageRequestCallback(context, animation);
        callback.post(ApiUrls.opInfoListUrl, p, listener);
    }

    public void setOpStat(String opStat) {
        this.opStat = opStat;
    }


}
