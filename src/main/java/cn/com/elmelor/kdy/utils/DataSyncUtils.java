package cn.com.elmelor.kdy.utils;

import android.content.Context;

import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.DdpsPOT;
import cn.com.elmelor.kdy.db.EmpInfo;
import cn.com.elmelor.kdy.db.SiteInfo;
import cn.com.elmelor.kdy.db.ZJCompanyInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.melnodex.lib.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds dispose RPC parameters and keeps the local reference tables and code rules in step with
 * the server. Every request goes to ApiUrls.oddppsDisposeUrl and is answered with
 * {errorcode:"0000", errormsg, data}.
 */
public class DataSyncUtils {

    /**
     * Starts a parameter chain, e.g. newParams().add("siteCode", code).conversionParams("k8searchEmp").
     */
    public static RequestHashMap newParams() {
        return new RequestHashMap();
    }

    /**
     * Manual refresh from the personal centre: reference tables and all code rules.
     */
    public static void startSync(Context context) {
        syncAllData(context);
        loadMainBillRule(context);
        loadSubBillRule(context);
        loadReceiptRule(context);
        loadPackageRule(context);
        loadSealBarcodeRule(context);
        loadPlateNumberRule(context);
        loadPlateCodeRule(context);
    }

    /**
     * Replaces the tables the pickers read: sites, this site's employees, transport types, held
     * parcel types, transfer companies and problem types. Each table is replaced only when its own
     * request succeeds; the requests run in parallel.
     */
    public static void syncAllData(Context context) {
        final DbUtils db = DbUtilsHelper.getDbUtils(context);
        String siteCode = PrefsHelper.getString(context, "sitecode");

        // DDPPS_SITE_INFO
        request(newParams().conversionParams("k8qrySiteInfo"), new DataHandler() {
            @Override
            public void onData(String data) throws DbException {
                replaceAll(db, SiteInfo.class, JSON.parseArray(data, SiteInfo.class));
            }
        });

        // DDPPS_EMP_INFO
        request(newParams().add("siteCode", siteCode).add("name", "").conversionParams("k8searchEmp"),
                new DataHandler() {
                    @Override
                    public void onData(String data) throws DbException {
                        replaceAll(db, EmpInfo.class, JSON.parseArray(data, EmpInfo.class));
                    }
                });

        // BS_DDPS_MOT
        request(newParams().conversionParams("k8qryMot"), new DataHandler() {
            @Override
            public void onData(String data) throws DbException {
                List<MotInfo> rows = new ArrayList<MotInfo>();
                JSONArray array = JSON.parseArray(data);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    MotInfo row = new MotInfo();
                    row.classCode = obj.getString("classCode");
                    row.className = obj.getString("className");
                    rows.add(row);
                }
                replaceAll(db, MotInfo.class, rows);
            }
        });

        // LCJ_TYPE_INFO
        request(newParams().conversionParams("k8qryLcjType"), new DataHandler() {
            @Override
            public void onData(String data) throws DbException {
                List<LcjTypeInfo> rows = new ArrayList<LcjTypeInfo>();
                JSONArray array = JSON.parseArray(data);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    LcjTypeInfo row = new LcjTypeInfo();
                    row.typeCode = obj.getString("typeCode");
                    row.typeName = obj.getString("typeName");
                    rows.add(row);
                }
                replaceAll(db, LcjTypeInfo.class, rows);
            }
        });

        // COMPANY_INFO
        request(newParams().conversionParams("k8qryCompany"), new DataHandler() {
            @Override
            public void onData(String data) throws DbException {
                replaceAll(db, ZJCompanyInfo.class, JSON.parseArray(data, ZJCompanyInfo.class));
            }
        });

        // Problem types (DdpsPOT)
        request(newParams().conversionParams("k8qryProblemType"), new DataHandler() {
            @Override
            public void onData(String data) throws DbException {
                replaceAll(db, DdpsPOT.class, JSON.parseArray(data, DdpsPOT.class));
            }
        });
    }

    /** 主单规则 → code_guize_zhu */
    public static void loadMainBillRule(Context context) {
        loadRule(context, "mainBill", "code_guize_zhu");
    }

    /** 子单规则 → code_guize_zi */
    public static void loadSubBillRule(Context context) {
        loadRule(context, "subBill", "code_guize_zi");
    }

    /** 回单规则 → code_guize_hui */
    public static void loadReceiptRule(Context context) {
        loadRule(context, "receipt", "code_guize_hui");
    }

    /** 包号(袋)规则 → code_guize_dai */
    public static void loadPackageRule(Context context) {
        loadRule(context, "package", "code_guize_dai");
    }

    /** 封车条规则 → code_guize_feng_che */
    public static void loadSealBarcodeRule(Context context) {
        loadRule(context, "sealBarcode", "code_guize_feng_che");
    }

    /** 车牌号规则 → code_guize_plate_car */
    public static void loadPlateNumberRule(Context context) {
        loadRule(context, "plateNumber", "code_guize_plate_car");
    }

    /** 车标号规则 → code_guize_customer_name (CodeRuleMatcher.matchesCustomerNameRule checks car marks) */
    public static void loadPlateCodeRule(Context context) {
        loadRule(context, "plateCode", "code_guize_customer_name");
    }

    /**
     * Asks for one code rule; data is the regex text. An empty answer keeps the stored rule.
     */
    private static void loadRule(final Context context, String ruleType, final String prefsKey) {
        request(newParams().add("ruleType", ruleType).conversionParams("k8qryCodeRule"), new DataHandler() {
            @Override
            public void onData(String data) {
                if (!StrUtil.isEmpty(data)) {
                    PrefsHelper.put(context, prefsKey, data);
                }
            }
        });
    }

    private interface DataHandler {
        void onData(String data) throws DbException;
    }

    /**
     * Posts to the dispose URL and hands data to the handler on "0000" with a non-empty data.
     * Failures are only logged, so the stored copy stays in use.
     */
    private static void request(RequestParams params, final DataHandler handler) {
        new HttpUtils().configRequestRetryCount(0).send(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = JSON.parseObject(responseInfo.result);
                            if (!"0000".equals(obj.getString("errorcode"))) {
                                LogUtils.e("数据同步失败:" + obj.getString("errormsg"));
                                return;
                            }
                            String data = obj.getString("data");
                            if (!StrUtil.isEmpty(data)) {
                                handler.onData(data);
                            }
                        } catch (Exception e) {
                            LogUtils.e("数据同步异常", e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        LogUtils.e("数据同步失败:" + msg);
                    }
                });
    }

    private static void replaceAll(DbUtils db, Class<?> entityType, List<?> rows) throws DbException {
        if (rows == null || rows.isEmpty()) {
            return;
        }
        db.getDatabase().beginTransaction();
        try {
            db.deleteAll(entityType);
            db.saveAll(rows);
            db.getDatabase().setTransactionSuccessful();
        } finally {
            db.getDatabase().endTransaction();
        }
    }

    /**
     * BS_DDPS_MOT row (transport type), read by SuggestWatcher as class_code/className.
     */
    @Table(name = "BS_DDPS_MOT")
    static class MotInfo {
        @Id(column = "class_code")
        String classCode;
        String className;
    }

    /**
     * LCJ_TYPE_INFO row (held parcel type), read by SuggestWatcher as typeCode/typeName.
     */
    @Table(name = "LCJ_TYPE_INFO")
    static class LcjTypeInfo {
        @Id(column = "typeCode")
        String typeCode;
        String typeName;
    }
}
