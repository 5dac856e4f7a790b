/*
 * Quotes a shipping price and delivery time for a send address, a receive address, and either a
 * weight or all three dimensions. Each address is picked in a LocationPickerDialog, which calls
 * back into onClick with a province/city/county triple that is stored as slash-joined text.
 * requestPrice validates the inputs, posts the split address parts and the measurements to the
 * server, and parses the "到付", "寄付" and "时效" fields of the reply with parsePriceList. The parsed
 * rows are added to priceLayout and timeLayout, which always keep their first two children, while
 * earlier result rows are removed each time.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.CostPriceBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.NumberDecimalEditText;
import cn.com.elmelor.kdy.ui.view.layout.LocationPickerDialog;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.DataSyncUtils;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DensityUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class CostPriceActivity extends BaseActivity implements LocationPickerDialog.OnLocationSelectedListener {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;

    private LayoutInflater inflater;

    @ViewInject(R.id.id_cost_jijian)
    private TextView sendAddressText;//寄件
    @ViewInject(R.id.id_cost_shoujian)
    private TextView receiveAddressText;//收件
    @ViewInject(R.id.id_cost_rweight)
    private NumberDecimalEditText weightInput;//重量
    @ViewInject(R.id.id_cost_width)
    private EditText widthInput;
    @ViewInject(R.id.id_cost_length)
    private EditText lengthInput;
    @ViewInject(R.id.id_cost_height)
    private EditText heightInput;

    @ViewInject(R.id.id_cost_pricelayout)
    private LinearLayout priceLayout;//价格layout

    @ViewInject(R.id.id_cost_shixiaolayout)
    private LinearLayout timeLayout;//时间layout


    /**
     * Reads a flat map written as text by cutting two characters from each end, removing double
     * quotes, splitting on commas and then splitting each entry on a colon into type and value.
     * The text must be at least four characters long and every entry must contain a colon, or
     * substring or price[1] throws.
     */
    private List<CostPriceBean> parsePriceList(int kind, String content) {
        List<CostPriceBean> priceList = new ArrayList<>();
        // Example: [{"A":"12","B":"15"}] becomes "A":"12","B":"15" after trimming, then A:12,B:15
        // after removing quotes, giving the beans (A, 12) and (B, 15).
        String[] type_price = content.substring(2).substring(0, content.substring(2).length() - 2).replaceAll("\"", "")
                .split(",");
        String[] price;
        CostPriceBean priceBean;
        for (int i = 0; i < type_price.length; i++) {
            price = type_price[i].split(":");
            String type = price[0];
            String score = price[1];
            priceBean = new CostPriceBean();
            priceBean.setType(type);
            priceBean.setPrice(score);
            priceList.add(priceBean);
        }
        return priceList;
    }


    /**
     * The type, 1001 for sending or 1002 for receiving, is passed back unchanged in onClick so
     * that the right address field is filled.
     */
    private void showAddressPicker(int type) {
        LocationPickerDialog dialog = new LocationPickerDialog(this, type);
        dialog.setOnLocationSelectedListener(this);
        dialog.show();
    }

    private void requestPrice() {
        //查询价格
        AppUtil.hideKeyboard(this, heightInput);

        String sendAddressStr = sendAddressText.getText().toString();
        String receiveAddressStr = receiveAddressText.getText().toString();
        String weightStr = weightInput.getText().toString();
        String lengthStr = lengthInput.getText().toString();
        String widthStr = widthInput.getText().toString();
        String heightStr = heightInput.getText().toString();

        // Volume counts only when length, width and height are all filled in; weight alone is
        // enough.
        boolean isWeight = !TextUtils.isEmpty(weightStr);
        boolean isVolume = !(TextUtils.isEmpty(lengthStr) || TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr));
        if (TextUtils.isEmpty(sendAddressStr) || TextUtils.isEmpty(receiveAddressStr)) {
            showToast("请选择(寄/收)件地址");
            return;
        }
        // With neither measure complete, earlier results past the first two children of each
        // layout are removed and both layouts are hidden, so old prices are not left on screen.
        if (!isWeight && !isVolume) {
            showToast("重量和体积必须有一项填写完整!");
            //清空
            if (priceLayout.getChildCount() > 2) {
                priceLayout.removeViewsInLayout(2, priceLayout.getChildCount() - 2);
            }
            if (timeLayout.getChildCount() > 2) {
                timeLayout.removeViewsInLayout(2, timeLayout.getChildCount() - 2);
            }
            priceLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            return;
        }
        boolean isNoNumber = false;
        try {
            // Weight is checked only when entered, and the dimensions only when all three are
            // entered; the check stops at the first zero or at the first field that fails to
            // parse, and any parse error is swallowed. Dimensions are whole numbers only, so
            // "1.5" skips the check.
            if ((isWeight && Float.parseFloat(weightStr) == 0) || (isVolume && (Integer.parseInt(lengthStr) == 0
                    || Integer.parseInt(widthStr) == 0 || Integer.parseInt(heightStr) == 0)))
                isNoNumber = true;
        } catch (Exception e) {
        }
        if (isNoNumber) {
            showToast("重量或体积不能为0!");
            //清空
            if (priceLayout.getChildCount() > 2) {
                priceLayout.removeViewsInLayout(2, priceLayout.getChildCount() - 2);
            }
            if (timeLayout.getChildCount() > 2) {
                timeLayout.removeViewsInLayout(2, timeLayout.getChildCount() - 2);
            }
            priceLayout.setVisibility(View.GONE);
            timeLayout.setVisibility(View.GONE);
            return;
        }


        // Relies on the province/city/county format written by onClick; each address must split
        // into at least three parts.
        String[] sendAddress = sendAddressStr.split("/");
        String[] receiveAddress = receiveAddressStr.split("/");
        // Empty measurements are sent as empty strings, so the server receives either the weight,
        // the dimensions or both.
        RequestParams params = DataSyncUtils.newParams().add("userno", "YOUR_USER_NO").add("userpwd", "YOUR_USER_PASSWORD")
                .add("send_province", sendAddress[0]).add("send_city", sendAddress[1]).add("send_county", sendAddress[2])
                .add("receive_province", receiveAddress[0]).add("receive_city", receiveAddress[1]).add("receive_county", receiveAddress[2])
                .add("rweight", TextUtils.isEmpty(weightStr) ? "" : weightStr).add("length", TextUtils.isEmpty(lengthStr) ? "" : lengthStr)
                .add("width", TextUtils.isEmpty(widthStr) ? "" : widthStr).add("height", TextUtils.isEmpty(heightStr) ? "" : heightStr)
                .conversionParams("searchPrice");

        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String s) {
                // "到付" and "寄付" each hold a price per type, and "时效" holds a time in hours per
                // type, all in the text format parsePriceList expects.
                JSONObject obj = JSONObject.parseObject(s);
                String dao = obj.getString("到付");
                String ji = obj.getString("寄付");
                String shixiao = obj.getString("时效");

                List<CostPriceBean> daoList, jiList;
                CostPriceBean jiBean, daoBean;
                daoList = parsePriceList(0, dao);
                jiList = parsePriceList(1, ji);
                List<CostPriceBean> shixiaoList = parsePriceList(-1, shixiao);

                // A hidden layout was already trimmed to its first two children by the validation
                // paths, so it only needs to be shown again; a visible one still holds the
                // previous result's rows and has them removed.
                if (!priceLayout.isShown()) {
                    priceLayout.setVisibility(View.VISIBLE);
                } else {
                    priceLayout.removeViewsInLayout(2, priceLayout.getChildCount() - 2);
                }

                if (!timeLayout.isShown()) {
                    timeLayout.setVisibility(View.VISIBLE);
                } else {
                    timeLayout.removeViewsInLayout(2, timeLayout.getChildCount() - 2);
                }
                //价格
                for (int i = 0; i < daoList.size(); i++) {
                    // Rows are paired by index, so the two price lists must be in the same order,
                    // and jiList needs at least as many entries as daoList; the type label comes
                    // from the "到付" entry.
                    jiBean = jiList.get(i);
                    daoBean = daoList.get(i);
                    View view = inflater.inflate(R.layout.item_cost_price_jidao, null);
                    TextView jiView = (TextView) view.findViewById(R.id.item_cost_jidao_ji);
                    TextView daoView = (TextView) view.findViewById(R.id.item_cost_jidao_dao);
                    TextView modelView = (TextView) view.findViewById(R.id.item_cost_jidao_model);
                    jiView.setText(jiBean.getPrice() + " 元");
                    daoView.setText(daoBean.getPrice() + " 元");
                    modelView.setText(daoBean.getType());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The negative 2dp top margin makes each row overlap the one above by 2dp.
                    layoutParams.setMargins(0, -DensityUtils.dp2px(CostPriceActivity.this, 2.0F), 0, 0);
                    priceLayout.addView(view, layoutParams);
                }
                //时效
                for (int i = 0; i < shixiaoList.size(); i++) {
                    // One row per "时效" entry, with its value shown as hours.
                    CostPriceBean jujiaBean = shixiaoList.get(i);
                    View view = inflater.inflate(R.layout.item_cost_price_efficacy, null);
                    TextView modelView = (TextView) view.findViewById(R.id.item_cost_efficacy_model);
                    TextView timeView = (TextView) view.findViewById(R.id.item_cost_efficacy_time);
                    modelView.setText(jujiaBean.getType());
                    timeView.setText(jujiaBean.getPrice() + " 时");
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, -DensityUtils.dp2px(CostPriceActivity.this, 2.0F), 0, 0);
                    timeLayout.addView(view, layoutParams);
                }
            }
        });

    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_cost_price;
    }

    @Override
    public void initData() {
        titleText.setText(R.string.title_cost_price);
        inflater = LayoutInflater.from(this);

    }

    @Override
    public void onClick(int i, String province, String city, String county) {
        switch (i) {
            case 1001:
                sendAddressText.setText(province + "/" + city + "/" + county);
                break;
            case 1002:
                receiveAddressText.setText(province + "/" + city + "/" + county);
                break;
        }
    }

    @Override
    @OnClick({R.id.id_cost_jijian, R.id.id_cost_shoujian, R.id.id_cost_request, R.id.id_actionbar_theme1_break})
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_cost_jijian:
                showAddressPicker(1001);
                break;
            case R.id.id_cost_shoujian:
                showAddressPicker(1002);
                break;
            case R.id.id_cost_request:
                requestPrice();
                break;
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
        }


    }
}
