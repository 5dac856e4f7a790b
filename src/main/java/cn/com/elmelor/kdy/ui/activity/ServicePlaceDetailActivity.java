/*
 * Shows the details of one service site. initData reads the site name and code from the launching
 * Intent, puts the name in the action bar title and starts an asynchronous POST with the code. The
 * success callback reads the first element of the JSON array response into a
 * ServicePlaceDetailBean and copies its fields into the text views. Null fields appear as empty
 * text, and the back arrow closes the screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.ServicePlaceDetailBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ServicePlaceDetailActivity extends BaseActivity {
    @ViewInject(R.id.id_actionbar_theme2_title)
    private TextView actionBarTitle;

    @ViewInject(R.id.id_actionbar_theme2_break)
    private ImageView backButton;

    @ViewInject(R.id.service_place_number)
    private TextView numberText;

    @ViewInject(R.id.service_place_site_name)
    private TextView siteNameText;

    @ViewInject(R.id.service_place_detail_phone)
    private TextView phoneText;

    @ViewInject(R.id.service_place_principal)
    private TextView principalText;

    @ViewInject(R.id.service_place_manager_phone)
    private TextView managerPhoneText;

    @ViewInject(R.id.service_place_tradition_place)
    private TextView traditionPlaceText;

    @ViewInject(R.id.service_place_four_range)
    private TextView fourRangeText;

    @ViewInject(R.id.service_place_detail_facsmile)
    private TextView faxText;

    @ViewInject(R.id.service_place_value_service)
    private TextView valueServiceText;

    @ViewInject(R.id.service_place_address)
    private TextView addressText;

    @ViewInject(R.id.service_place_dispatch_find)
    private TextView dispatchFindText;

    @ViewInject(R.id.service_place_special_service_find)
    private TextView specialServiceText;

    @ViewInject(R.id.service_place_no_dispatch_find)
    private TextView noDispatchText;

    @ViewInject(R.id.service_place_dispatch_time)
    private TextView dispatchTimeText;

    /**
     * Both are filled in initData from the Intent extras "siteName" and "siteCode". Either one is
     * null if the caller did not supply it. Only siteCode is sent to the server.
     */
    public String siteName,siteCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_service_place_detail;
    }

    @Override
    public void initData() {
        siteName = getIntent().getStringExtra("siteName");
        siteCode = getIntent().getStringExtra("siteCode");
        // The title comes from the Intent, not the server, so it appears before the request
        // returns.
        actionBarTitle.setText(siteName);
        backButton.setVisibility(View.VISIBLE);
        // The request is asynchronous, so every field except the title is filled later, in the
        // callback.
        loadDetail(siteCode);
    }

    @Override
    @OnClick(R.id.id_actionbar_theme2_break)
    public void setViewOnClickListen(View v){
        switch (v.getId()){
            case R.id.id_actionbar_theme2_break:
                finish();
                break;
            default:
                break;
        }
    }

    //请求数据
    private void loadDetail(final String code){
        // DataSyncUtils builds the parameters: the site code is added first, then conversionParams
        // is applied with the operation name "k8qrySiteMessage".
        RequestParams params = DataSyncUtils.newParams()
                .add("siteCode", code)
                .conversionParams("k8qrySiteMessage");
        // Only onSuccess is overridden, so a failed request is handled by whatever RequestListener
        // does by default.
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String response) {
                // The body is expected to be a JSON array. If it is null or empty, only the number
                // field is filled, and the other views keep their layout text.
                JSONArray jarr = JSONArray.parseArray(response);
                if (jarr == null || jarr.isEmpty()) {
                    numberText.setText(code);
                    return;
                }
                // Only the first array element is used. It is turned back into a JSON string and
                // then bound to the bean class by fastjson.
                ServicePlaceDetailBean bean = JSONObject.parseObject(jarr.get(0).toString(),ServicePlaceDetailBean.class);
                numberText.setText(code);
                phoneText.setText(StrUtil.emptyIfNull(bean.getSalePhone()));
                faxText.setText(StrUtil.emptyIfNull(bean.getFax()));
                addressText.setText(StrUtil.emptyIfNull(bean.getSiteAddress()));
                dispatchFindText.setText(StrUtil.emptyIfNull(bean.getDispatchRange()));
                specialServiceText.setText(StrUtil.emptyIfNull(bean.getSpecserviceRange()));
                noDispatchText.setText(StrUtil.emptyIfNull(bean.getNotDispatchRange()));
                dispatchTimeText.setText(StrUtil.emptyIfNull(bean.getDisptchTimeLimit()));
                specialServiceText.setText(StrUtil.emptyIfNull(bean.getSpecserviceRange()));

                // Each flag counts as true only when it is exactly the string "1". Any other
                // value, including null, selects the negative wording. For example,
                // blAllowTopayment "1" with blAllowAgentSign "0" gives "允许到付；不可签回单".
                String pay = "1".equals(bean.getBlAllowTopayment())?"允许到付":"不允许到付";
                String sign = "1".equals(bean.getBlAllowAgentSign())?"可签回单":"不可签回单";
                valueServiceText.setText(StrUtil.emptyIfNull(pay+"；"+sign));
                managerPhoneText.setText(StrUtil.emptyIfNull(bean.getManagerPhone()));
                traditionPlaceText.setText(StrUtil.emptyIfNull(bean.getTraditionPlace()));
                fourRangeText.setText(StrUtil.emptyIfNull(bean.getFourRange()));
                principalText.setText(StrUtil.emptyIfNull(bean.getPrincipal()));
                siteNameText.setText(StrUtil.emptyIfNull(bean.getSiteName()));
            }
        });
    }
}
