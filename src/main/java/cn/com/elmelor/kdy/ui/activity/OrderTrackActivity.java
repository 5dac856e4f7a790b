/*
 * Looks up a parcel's scan history by bill code and shows it as a timeline list. A code typed in
 * the box, read from a barcode scan, passed in the intent extra "result" or picked from a
 * suggestion always ends in queryTrack. That method posts the code, fills orderScents and
 * dateIndexes, and hands the rows to TrackAdapter; when no scans come back it falls back to
 * queryRegisterInfo. Each row's site name becomes a link, and linkifySpans swaps those links for
 * SiteLinkSpan, whose click looks the site up and opens its detail screen.
 */
package cn.com.elmelor.kdy.ui.activity;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.DhcxBean;
import cn.com.elmelor.kdy.bean.OrderScentBean;
import cn.com.elmelor.kdy.bean.ServicePlaceBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderTrackActivity extends BaseActivity implements
        TextView.OnEditorActionListener, FilterCallback {

    /**
     * Scan records from the last successful query. TrackAdapter reads them by position, so this
     * list and dateIndexes must be replaced together and keep the same size.
     */
    private List<OrderScentBean> orderScents;
    private TrackAdapter adapter;
    @ViewInject(R.id.id_order_track_page)
    private RequestPageAnimation pageAnimation;
    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText searchEdit;
    @ViewInject(R.id.id_order_track_number)
    private TextView numberText;
    @ViewInject(R.id.activity_order_track_listview)
    private ListView trackList;
    @ViewInject(R.id.id_order_track_time)
    private TextView timeText;

    @ViewInject(R.id.id_rl)
    private RelativeLayout emptyLayout;
    @ViewInject(R.id.id_order_track_bill_ll)
    private LinearLayout billLayout;
    /**
     * Built in initData and dismissed in onDestroy, so onDestroy relies on initData having run.
     */
    private SuggestWatcher scanHelper;
    /**
     * One map per scan row, in the same order as orderScents, mapping that row's scan date to the
     * first position where the date appears. For example, dates [A, A, B] give [{A:0}, {A:0},
     * {B:2}].
     */
    private List<HashMap<String, Integer>> dateIndexes;

    @Override
    @OnClick({R.id.activity_order_track_iv_break, R.id.id_order_track_inquiry,
            R.id.id_order_track_detail})
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.activity_order_track_iv_break:
                finish();
                break;
            case R.id.id_order_track_inquiry:
                queryTrack();
                break;
            case R.id.id_order_track_detail:
                // The code is read again from the edit box and upper-cased, not taken from the
                // last query, so it may differ from the list on screen or be empty.
                String billCode = getBillCode();
                startActivity(new Intent(this, PjqdDetailActivity.class)
                        .putExtra(PjqdDetailActivity.extraBillCode, billCode));
                break;
        }
    }

    /**
     * 将文本中的 <a> ..</a> 标签替换为自定义点击事件，使其能够接收用户响应
     *
     * @param textView
     */
    private void linkifySpans(TextView textView) {
        // Only acts when the text is Spannable, as it is after Html.fromHtml; plain text is left
        // unchanged.
        final CharSequence text = textView.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) textView.getText();
            URLSpan[] us = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // Every span is removed, not only links, so any other formatting from the HTML is
            // dropped; only the link ranges get a new span.
            style.clearSpans();
            for (URLSpan url : us) {
                SiteLinkSpan siteLinkSpan = new SiteLinkSpan(url.getURL());
                // Each SiteLinkSpan covers the same range as the URLSpan it replaces, so a click
                // calls this activity instead of opening a browser.
                style.setSpan(siteLinkSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            textView.setText(style);
        }
    }

    private class SiteLinkSpan extends ClickableSpan {
        /**
         * 链接内容，格式：类型 + ":" + 关键值，例：site:深圳
         */
        private String url;

        SiteLinkSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            if (url == null) {
                return;
            }
            if ("".equals(url)) {
                return;
            }
            // The type is the text before the first colon, and the key is the url with every
            // "type:" removed. For example, "site:A1" gives type "site" and key "A1". An empty
            // type opens ImageDisplayActivity with the key.
            String[] strings = url.split(":");
            String type = strings[0];
            String key = url.replaceAll(type + ":", "");
            if ("site".equals(type)) {
                queryServicePlace(key);
            } else if ("".equals(type)) {
                Intent intent = new Intent(OrderTrackActivity.this,
                        ImageDisplayActivity.class);
                intent.putExtra("", key);
                startActivity(intent);
            }

        }
    }

    /**
     * 点击网点查询网点信息
     */
    private void queryServicePlace(String siteName) {
        // Posts the site name with an empty dispatchRange. The progress dialog is shown on start
        // and dismissed on both success and failure.
        RequestParams params = DataSyncUtils.newParams()
                .add("siteName", siteName).add("dispatchRange", "")
                .conversionParams("k8qrySiteSend");
        RequestCallBack<String> callBack = new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                dismissProgressDialog();
                showToast("");
            }

            @Override
            public void onStart() {
                showProgressDialog(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissProgressDialog();
                JSONObject jsonObject = JSONObject.parseObject(responseInfo.result);
                String result = jsonObject.getString("data");

                List<ServicePlaceBean> datas = JSONArray.parseArray(result,
                        ServicePlaceBean.class);
                if (datas == null || datas.size() == 0) {
                    showToast("查询不到该网点相关数据");
                    return;
                }
                // When several sites match, only the first is opened, and only its siteCode and
                // siteName are passed on.
                ServicePlaceBean servicePlaceBean = datas.get(0);
                Intent intent = new Intent(OrderTrackActivity.this,
                        ServicePlaceDetailActivity.class);
                intent.putExtra("siteCode", servicePlaceBean.getSiteCode());
                intent.putExtra("siteName", servicePlaceBean.getSiteName());
                startActivity(intent);
            }
        };
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ApiUrls.oddppsDisposeUrl, params, callBack);
    }

    /**
     * 保存查询过的票件记录
     *
     * @param type 记录类型
     */
    private void saveBillRecord(String type) {
        // Stores the code as typed, without upper-casing. The id joins code and type, so looking
        // up the same code again updates one row instead of adding another. For example, "AB12"
        // with type "01" gives id "AB12_01". New and updated rows are marked as not uploaded
        // ("0").
        String billCode = EditTextUtils.getTextString((TextView) searchEdit.getEditText());
        if (StringUtils.isNullOrEmpty(billCode)) {
            return;
        }
        BillInfo info = new BillInfo();
        info.setId(billCode + "_" + type);
        info.setBillCode(billCode);
        info.setType(type);
        info.setUpdateTime(DateUtils.getCurrentTime());
        info.setIsUpload("0");
        DbRecordUtils.saveOrUpdateBillInfo(dbUtils, info);
    }

    // 获取编辑框中的单号并且转化为大写
    private String getBillCode() {
        // For example, "ab12" becomes "AB12"; null or empty text gives "".
        String code = searchEdit.getText();
        if (TextUtils.isEmpty(code)) {
            return "";
        }

        return code.toUpperCase();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_track;
    }

    private void queryTrack() {
        // The header is reset before the code is checked, so even an empty code clears the
        // previous number and time and shows the empty layout.
        billLayout.setVisibility(View.GONE);
        //1.收起键盘
        AppUtil.hideKeyboard(this ,searchEdit.getEditText());
        emptyLayout.setVisibility(View.VISIBLE);
        String billCode = getBillCode();
        numberText.setText(billCode);
        timeText.setText("");
        // An empty code puts an error on the edit box and sends no request.
        if (TextUtils.isEmpty(billCode)) {
            searchEdit.getEditText().setError("订单号不允许为空");
            return;
        }
        RequestParams params = DataSyncUtils.newParams().
                add("billCode", billCode).
                conversionParams("");
        new PageRequestCallback(this, pageAnimation).post(ApiUrls.oddppsDisposeUrl,
                params, new RequestListener() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            JSONObject jsonObj = JSONObject.parseObject(s);
                            // Scan records are read from the "scan" key of the response.
                            String data = jsonObj.getString("scan");
                            //2.查询出来的数据保存到集合
                            orderScents = JSONArray.parseArray(data, OrderScentBean.class);
                            // 当查询不到订单的时候需要显示出相对应的图片不能为空白
                            if (orderScents == null ||
                                    orderScents.size() == 0) {
                                // No scans: show the failure page and ask for the order's
                                // registration data instead.
                                pageAnimation.showFailure();
                                queryRegisterInfo();
                                return;
                            }
                            // 3.为适配器增加数据
                            adapter = new TrackAdapter(OrderTrackActivity.this);
                            trackList.setAdapter(adapter);
                            adapter.setItems(orderScents);
                            List<String> list = new ArrayList<>();
                            for (OrderScentBean scentBean : orderScents) {
                                list.add(scentBean.getScanDate());
                            }
                            // 记录每一条的日期第一次出现的位置
                            dateIndexes = new ArrayList<>();
                            // indexOf returns the first match, so every row with the same date
                            // stores the same index. This is what lets the adapter show the date
                            // only once.
                            for (String str : list) {
                                int firstIndex = list.indexOf(str);
                                HashMap<String, Integer> temp = new HashMap<>();
                                temp.put(str, firstIndex);
                                dateIndexes.add(temp);
                            }
                            numberText.setText(billCode);
                            // The time shown comes from the last scan record's lastDate.
                            timeText.setText(orderScents.get(orderScents.size() - 1).getLastDate());
                            saveBillRecord("01");
                            // The bill detail area is shown only when CodeRuleMatcher accepts the
                            // code.
                            if (CodeRuleMatcher.matchesZhuRule(OrderTrackActivity.this, billCode)) {
                                billLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            LogUtils.e(e.getMessage());
                        }

                    }
                });
    }

    // 当跟单查询不到数据时候的提示信息！
    private void queryRegisterInfo() {
        // Re-reads the edit box, so the code may differ from the one that returned no scans if the
        // text was changed meanwhile.
        final String billCode = getBillCode();
        RequestParams params = DataSyncUtils.newParams().
                add("billCode", billCode).
                conversionParams("");
        new PageRequestCallback(this, pageAnimation).post(ApiUrls.oddppsDisposeUrl,
                params, new RequestListener() {
                    @Override
                    public void onSuccess(String s) {
                        // An empty body or "{}" means the order is not registered. In that case
                        // the failure page stays and a toast is shown.
                        if ("{}".equals(s) || StringUtils.isNullOrEmpty(s)) {
                            pageAnimation.showFailure();
                            showToast("当前输入订单还未录入!");
                            pageAnimation.showFailure();
                        } else {
                            // Unlike queryTrack, this path shows the bill detail area without
                            // checking the code rule. The list is not filled, and the register
                            // date goes into the time field.
                            DhcxBean dhcxBean = JSONObject.parseObject(s, DhcxBean.class);
                            timeText.setText(dhcxBean.getRegisterDate());
                            emptyLayout.setVisibility(View.GONE);
                            numberText.setText(billCode);
                            saveBillRecord("01");
                            billLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void initData() {
        // The visible-password variation keeps the code readable while asking the keyboard not to
        // offer word suggestions.
        searchEdit.getEditText().setInputType(EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        searchEdit.getEditText().setOnEditorActionListener(this);
        // A code passed in by the caller is queried at once, and the caret moves to the end of it.
        String orderId = getIntent().getStringExtra("result");
        if (StringUtils.isValidString(orderId)) {
            searchEdit.setText(orderId);
            queryTrack();
            searchEdit.getEditText().setSelection(searchEdit.getText().length());
        }
        // Tapping the box's image starts the scanner with request code 200, which onActivityResult
        // handles.
        searchEdit.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivityForResult(new Intent(OrderTrackActivity.this, MipcaCaptureActivity.class),
                        200);
            }
        });
        // This runs after any automatic query above has started, so the page begins in its failure
        // state until the request updates it.
        pageAnimation.showFailure();

        //推荐功能初始化
        scanHelper = new SuggestWatcher(this, searchEdit, 4 , "");
        // Type 1 is the only type onFilter reacts to.
        scanHelper.setCallback(1,this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 处理二维码扫描结果
        if (requestCode == 200) {
            if (resultCode == RESULT_OK) {
                //处理扫描结果（在界面上显示）
                String result = data.getStringExtra("result");
                searchEdit.setText(result);
                searchEdit.getEditText().setSelection(result.length());
                queryTrack();
            }
        }
    }

    @Override
    protected void onDestroy() {
        scanHelper.dismissPopup();
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView v, int keyCode, KeyEvent arg2) {
        // Only the Go action queries. Returning false leaves the event unconsumed, so the editor's
        // default handling still runs.
        if (keyCode == EditorInfo.IME_ACTION_GO) {
            queryTrack();
        }
        return false;
    }

    @Override
    public void onFilter(int paramInt, int type, CustomFilterBean paramT) {
        // The picked bean is not read. queryTrack takes whatever code is now in the edit box.
        if (type != 1) {
            return;
        }
        if (paramT != null) {
            queryTrack();
        }
    }

    /**
     * Draws one row per entry of orderScents, using dateIndexes at the same position, so both must
     * come from the same queryTrack run.
     */
    public class TrackAdapter extends BaseListAdapter {

        public TrackAdapter(Context paramContext) {
            super(paramContext);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View contentView;
            // Rows are reused: a new row is inflated and its holder injected only when there is no
            // view to recycle.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                contentView = inflater.inflate(R.layout.item_order_track, null);
                ViewUtils.inject(holder, contentView);
                contentView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                contentView = convertView;
            }
            // 同一天的显示同一个时间没必要重复出现时间
            OrderScentBean scentBean = orderScents.get(position);
            String timeStr = scentBean.getScanDate();
            HashMap<String, Integer> indexMap = dateIndexes.get(position);
            // The date shows only on the first row of each date; later rows of that date are made
            // INVISIBLE, not GONE, so they keep their space. For example, dates [A, A, B] show a
            // date on rows 0 and 2.
            if (indexMap.get(timeStr) == position) {
                holder.timeText.setVisibility(View.VISIBLE);
                holder.timeText.setText(timeStr);
            } else {
                holder.timeText.setVisibility(View.INVISIBLE);
            }

            // The last row gets the other circle icon and its own text colours.
            if (getCount() - 1 == position) { // 最后一个的时候进行高亮显示！！！
                holder.icon.setImageResource(R.drawable.imageview_circular);
                holder.hhText.setTextColor(Color.parseColor(""));
                holder.contentText.setTextColor(Color.parseColor(""));
            } else {
                holder.icon.setImageResource(R.drawable.imageview_circular2);
                holder.hhText.setTextColor(Color.parseColor(""));
                holder.contentText.setTextColor(Color.parseColor(""));
            }
            // 时分的数据绑定
            holder.hhText.setText(scentBean.getHh());
            // The first bind rewrites the bean's content and sets hyperLink, so rebinding the row
            // while scrolling does not wrap the site name again.
            if (!scentBean.isHyperLink()) {
                // 地址的html转化并且设置点击事件
                String urlAddr = "<a href='" + "site:" + scentBean.getSiteName() + "'>" + scentBean.getSiteName() + "";
                scentBean.setContent(scentBean.getContent().replaceAll(scentBean.getSiteName(), urlAddr));
                // 绑定图片地址
                String picStr = "";
                // Picture markup is appended only when the path is neither null nor empty.
                if (!"".equals(scentBean.getPicPath()) && scentBean.getPicPath() != null) {
                    picStr = "" + scentBean.getPicPath() + "";
                }
                // 把地址和图片追加之后绑定到信息框里面
                scentBean.setContent(scentBean.getContent() + picStr);
                // Html.fromHtml turns the anchors into URLSpans, and LinkMovementMethod makes
                // spans clickable. linkifySpans then replaces those spans with SiteLinkSpan.
                holder.contentText.setText(Html.fromHtml(scentBean.getContent()));
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                linkifySpans(holder.contentText);
                scentBean.setHyperLink(true);
            } else {
                holder.contentText.setText(Html.fromHtml(scentBean.getContent()));
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                linkifySpans(holder.contentText);
            }
            return contentView;

        }

        /**
         * Fields are filled by ViewUtils.inject when the row is inflated, then found again through
         * the row's tag.
         */
        public final class ViewHolder {
            @ViewInject(R.id.item_order_track_hh)
            private TextView hhText;
            @ViewInject(R.id.item_order_track_txt1)
            private TextView timeText;
            @ViewInject(R.id.item_order_track_txt2)
            private TextView contentText;
            @ViewInject(R.id.item_order_track_image)
            private ImageView icon;
        }
    }
}
