package cn.com.elmelor.kdy.service;

import android.content.Context;

import cn.com.elmelor.kdy.bean.WtjsmImgBean;
import cn.com.elmelor.kdy.db.CheckInfo;
import cn.com.elmelor.kdy.ui.DdpApplication;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Blocking dispose-RPC uploads for UploadService's worker threads. A request returns only when the
 * server has answered and the accepted rows have been marked uploaded, so a caller that flags a
 * type as done afterwards really is done.
 */
public class BaseUpload {

    protected DdpApplication app;
    protected Context context;
    protected DbUtils db;

    private HttpUtils httpUtils;

    public BaseUpload(Context context, DbUtils db) {
        this.context = context;
        this.db = db;
        this.app = DdpApplication.getInstance();
        this.httpUtils = new HttpUtils().configRequestRetryCount(0);
    }

    /**
     * Splits a list into consecutive batches of at most size items; 5 items with size 2 give 2, 2
     * and 1.
     */
    protected <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> batches = new ArrayList<List<T>>();
        for (int start = 0; start < list.size(); start += size) {
            batches.add(new ArrayList<T>(list.subList(start, Math.min(start + size, list.size()))));
        }
        return batches;
    }

    /**
     * Posts params and, on errorcode "0000", runs updateText for every id the server accepted.
     * data maps each uploaded record's id to its result, "1" meaning saved. updateText names the
     * record as id='%s'; the id is bound as a parameter. Failures are logged and the rows stay
     * pending for the next run.
     */
    protected void uploadSyncData(String url, RequestParams params, String updateText) {
        try {
            ResponseStream response = httpUtils.sendSync(HttpRequest.HttpMethod.POST, url, params);
            String result = response.readString();
            JSONObject reply = JSONObject.parseObject(result);
            if (!"0000".equals(reply.getString("errorcode"))) {
                LogUtils.e("上传失败:" + reply.getString("errormsg"));
                return;
            }
            JSONObject data = reply.getJSONObject("data");
            if (data == null) {
                return;
            }
            String sql = updateText.replace("'%s'", "?");
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if ("1".equals(String.valueOf(entry.getValue()))) {
                    db.execNonQuery(new SqlInfo(sql, entry.getKey()));
                }
            }
        } catch (Exception e) {
            LogUtils.e("上传异常", e);
        }
    }

    /**
     * Weight audit records (DDPPS_CHECK) with their pictures already base64 encoded.
     */
    protected void uploadCheckInfos(String url, List<CheckInfo> checkInfos, String updateText) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("methodId", "k8uploadCheck");
        params.addBodyParameter("data", JSONObject.toJSONString(checkInfos));
        uploadSyncData(url, params, updateText);
    }

    /**
     * Problem-parcel pictures (problem_img) of one register date.
     */
    protected void uploadImages(String url, List<WtjsmImgBean> images, String updateText) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("methodId", "k8uploadProblemPic");
        params.addBodyParameter("data", JSONObject.toJSONString(images));
        uploadSyncData(url, params, updateText);
    }
}
