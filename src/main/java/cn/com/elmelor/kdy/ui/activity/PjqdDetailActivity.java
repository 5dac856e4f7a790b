/*
 * Shows one waybill as name/value rows. The bill code arrives as the extraBillCode Intent extra,
 * and loadBill fetches the bill under the k8searchBill conversion. When the bill names a register
 * site, querySitePhone fetches that site's salePhone and puts it in the third row before the rows
 * reach the adapter. An empty or {} response shows the failure page and a toast.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.PjqdDetailAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.bean.YddetailBen;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情
 */
public class PjqdDetailActivity extends BaseActivity {

    /**
     * Intent extra key that PjqdActivity also uses when it starts this screen.
     */
    public static String extraBillCode = "billCode";
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView title;

    @ViewInject(R.id.id_pjqd_detail_page)
    private RequestPageAnimation pageAnimation;
    @ViewInject(R.id.id_pjqd_detail_lv)
    private ListView listView;

    private PjqdDetailAdapter adapter;
    private List<NameAndValue> nameValues;
    /**
     * Parsed bill from loadBill; querySitePhone reads it, so it must be set before that request is
     * sent.
     */
    private YddetailBen detailBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_pjqd_detail;
    }

    @Override
    public void initData() {
        title.setText("运单详情");
        nameValues = new ArrayList<>();

        adapter = new PjqdDetailAdapter(this);
        listView.setAdapter(adapter);
        // The adapter starts on an empty list until a response replaces it.
        adapter.setItems(nameValues);

        loadBill();
    }

    @Override
    @OnClick({R.id.id_actionbar_theme1_break})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;

        }
    }

    /**
     * Posts the site name under the k8qrySiteMessageByName conversion through requestData rather
     * than PageRequestCallback, so pageAnimation is not passed to this request.
     */
    private void querySitePhone(String site) {
        RequestParams params = DataSyncUtils.newParams()
                .add("site", site)
                .conversionParams("k8qrySiteMessageByName");

        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String s) {
                // On any parse or index failure, the rows are set without the site phone.
                try {
                    JSONArray array = JSONArray.parseArray(s);
                    // Only the first element of the response array is read.
                    JSONObject object = JSONObject.parseObject(array.getString(0));
                    String salePhone = object.getString("salePhone");

                    nameValues = detailBean.getNameAndValuesPjqd(detailBean);
                    NameAndValue nameValue = new NameAndValue("寄件网点联系方式", TextUtils.isEmpty(salePhone) ? "" : salePhone);
                    // Replaces the row at index 2, the third row from getNameAndValuesPjqd, with
                    // the site phone, or with an empty value when salePhone is missing. This needs
                    // that list to have at least three rows.
                    nameValues.set(2, nameValue);
                    adapter.setItems(nameValues);
                } catch (Exception e) {
                    nameValues = detailBean.getNameAndValuesPjqd(detailBean);
                    adapter.setItems(nameValues);
                }

            }
        });
    }


    private void loadBill() {
        String billCode = getIntent().getStringExtra(extraBillCode);

        RequestParams params = DataSyncUtils.newParams()
                .add("billCode", billCode)
                .conversionParams("k8searchBill");

        PageRequestCallback requestCallback = new PageRequestCallback(this, pageAnimation);
        requestCallback.post(ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String s) {
                // A blank body or the literal {} means no bill was found.
                if (!"{}".equals(s) && !StringUtils.isBlank(s)) {
                    detailBean = JSONObject.parseObject(s, YddetailBen.class);
                    // Without a register site, no phone lookup is made and the rows are shown as
                    // built.
                    if (detailBean.getRegisterSite() != null && !TextUtils.isEmpty(detailBean.getRegisterSite())) {
                        //查找寄件网点电话
                        querySitePhone(detailBean.getRegisterSite());
                    } else {
                        nameValues = detailBean.getNameAndValuesPjqd(detailBean);
                        adapter.setItems(nameValues);
                    }
                } else {
                    pageAnimation.showFailure();
                    showToast("当前输入订单还未录入!");
                }
            }
        });
    }
}
