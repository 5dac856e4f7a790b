/*
 * Shows one problem-shipment record fetched from the server by waybill number and registration
 * date, lets the user send a single reply to it, and opens its attached photos full screen.
 * initData reads the intent extras and calls loadDetail, whose POST response fills the shared
 * detail bean, the data binding and up to three image views. submitReversion posts the reply text
 * together with the saved employee name and the current date. qryType "1" locks the reply box,
 * answerState becomes "2" once a reply is found or accepted and goes back to the caller on exit,
 * and clicks other than back only show a toast while detail is still null.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.elmelor.kdy.binding.WtjcxDetialBinding;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.WtjcxDetialBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.DataSyncUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class WtjcxDetialActivity extends BaseActivity {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    /**
     * 详情绑定
     */
    private WtjcxDetialBinding wtjcxDetialBinding;
    /**
     * 详情bean
     */
    private WtjcxDetialBean detail;

    /**
     * 回复编辑框
     */
    @ViewInject(R.id.id_wtjcx_detial_answer)
    private EditText answerEdit;
    /**
     * 提交按钮
     */
    @ViewInject(R.id.id_wtjcx_detial_submit)
    private Button submitButton;

    /**
     * 图片容器 --photo1
     */
    @ViewInject(R.id.view_photo_image1)
    private ImageView photoView1;
    /**
     * 图片容器 --photo2
     */
    @ViewInject(R.id.view_photo_image2)
    private ImageView photoView2;
    /**
     * 图片容器 --photo3
     */
    @ViewInject(R.id.view_photo_image3)
    private ImageView photoView3;

    @ViewInject(R.id.id_image_display_progress)
    private ProgressBar progressBar;
    /**
     * 是否回复标识
     */
    public String answerState = "1";
    /**
     * 运单号
     */
    private String billCode = "";
    /**
     * 登记时间
     */
    private String resisterDate = "";
    /**
     * 查询类型
     */
    private String qryType = "1";

    @Override
    public int getLayoutId() {
        return R.layout.activity_wtjcx_detial;
    }


    @Override
    public void initData() {
        titleText.setText("问题件详情");
        // Casts the inherited binding so the loadDetail callback can hand the parsed bean to the
        // layout.
        wtjcxDetialBinding = (WtjcxDetialBinding) binding;
        billCode = getIntent().getStringExtra("billCode");
        resisterDate = getIntent().getStringExtra("resisterDate");
        qryType = getIntent().getStringExtra(WtjcxActivity.queryTypeKey);
        // Query type "1" locks the reply box and greys the button before anything loads; the
        // submit click checks the same value again and refuses with a toast.
        if ("1".equals(qryType)) {
            answerEdit.setFocusable(false);
            submitButton.setBackgroundResource(R.drawable.click_took_defeated);
            answerState = "1";
        }
        loadDetail();
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with answerState, and the action bar back button also goes
        // through here, so both exits report the reply state.
        Intent intent = new Intent();
        intent.putExtra("isAnswer", answerState);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * All three photo loads share one progress bar, so it shows the state of whichever load's
     * callback fired last, not of all of them together.
     */
    private void loadImage(String picUrl, final ImageView imageView) {

        ImageLoader.getInstance().displayImage(picUrl, imageView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                progressBar.setVisibility(View.GONE);
                showToast("图片加载失败");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }


        });

    }


    private void loadDetail() {
        // Sends billCode, resisterDate and qryType under the qryProblemByTime action; the result
        // arrives in the listener below.
        RequestParams params = DataSyncUtils.newParams().add("billCode", billCode).add("resisterDate", resisterDate).add("qryType", qryType).conversionParams2("qryProblemByTime");
        showProgressDialog(true);
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onFailure() {
                super.onFailure();
                dismissProgressDialog();
                showToast("问题件详情数据获取失败，请再试一次");
                LogUtils.e("问题件详情数据获取失败，请再试一次");
            }

            @Override
            public void onSuccess(String mResult) {
                try {
                    // The response must be a JSON array and only its first element is read; an
                    // empty array makes get(0) throw, which the catch turns into the data error
                    // toast.
                    JSONArray jsonArray = JSONArray.parseArray(mResult);
                    Object itemData = jsonArray.get(0);
                    String json = itemData.toString();
                    // The element is turned back into text and parsed again so fastjson can map it
                    // onto the bean.
                    detail = JSONObject.parseObject(json, WtjcxDetialBean.class);
                    LogUtils.i("generateWtjcxDetialData   mResult = " + mResult);
                    wtjcxDetialBinding.setBean(detail);
                    //回复内容不为空表示回复过了
                    if (StringUtils.isValidString(detail.getReversion())) {
                        answerEdit.setFocusable(false);
                        submitButton.setText("已提交");
                        submitButton.setBackgroundResource(R.drawable.click_took_defeated);
                        // Setting the button text to "已提交" matters beyond the display: the submit
                        // click refuses to send while that text is shown.
                        answerState = "2";
                    }
                    dismissProgressDialog();
                    //判断是否有图片可显示
                    if (!StringUtils.isValidString(detail.getPicPaths())) {
                        progressBar.setVisibility(View.GONE);
                        return;
                    }
                    //图片1可显示
                    if (StringUtils.isValidString(detail.getImage1())) {
                        photoView1.setVisibility(View.VISIBLE);
                        loadImage(detail.getImage1(), photoView1);
                    }
                    if (StringUtils.isValidString(detail.getImage2())) {
                        photoView2.setVisibility(View.VISIBLE);
                        loadImage(detail.getImage2(), photoView2);
                    }
                    if (StringUtils.isValidString(detail.getImage3())) {
                        photoView3.setVisibility(View.VISIBLE);
                        loadImage(detail.getImage3(), photoView3);
                    }
                } catch (Exception e) {
                    showToast("问题件详情数据异常，请重试");
                    LogUtils.e("问题件详情数据异常，请重试");
                }

            }
        });
    }

    /**
     * Runs only from the submit click after its checks; an empty reply is rejected here before any
     * request is built.
     */
    private void submitReversion() {
        String reversion = answerEdit.getText().toString();
        if (StringUtils.isNullOrEmpty(reversion)) {
            showToast("回复内容不能为空！");
            return;
        }
        // The replier name is read from the "empname" preference and the date is taken from the
        // device clock at the moment of submitting.
        String reversionMan = PrefsHelper.getString(this, "empname");
        String reversionDate = DateUtils.getCurrentDate();
        RequestParams params = DataSyncUtils.newParams().add("billCode", billCode).add("resisterDate", resisterDate)
                .add("reversion", reversion).add("reversionMan", reversionMan).add("reversionDate", reversionDate).conversionParams("uploadReversion");
        showProgressDialog(true);
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onFailure() {
                super.onFailure();
                dismissProgressDialog();
                showToast("问题件回复提交失败，请重试");
                LogUtils.e("问题件回复提交失败，请重试");
            }

            @Override
            public void onSuccess(String mResult) {
                try {
                    JSONObject jsonObject = JSONObject.parseObject(mResult);
                    LogUtils.i("generateWtjcxDetialData   mResult = " + mResult);
                    // Only flag "1" counts as accepted; any other or missing flag shows the
                    // failure toast and leaves the button and box usable so the user can try
                    // again.
                    if ("1".equals(jsonObject.getString("flag"))) {
                        submitButton.setBackgroundResource(R.drawable.click_took_defeated);
                        submitButton.setText("已提交");
                        answerEdit.setFocusable(false);
                        showToast("回复已提交");
                        // The bean's reply field is not updated here, so the "已提交" button text set
                        // above is what blocks a second submit.
                        answerState = "2";
                    } else {
                        showToast("问题件回复提交失败，请重试");
                    }
                    dismissProgressDialog();
                } catch (Exception e) {
                    showToast("问题件回复返回结果异常，请重试");
                    LogUtils.e("问题件回复返回结果异常，请重试");
                }

            }
        });


    }

    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_wtjcx_detial_submit, R.id.id_wtjcx_detial_problemCause_tv, R.id.id_wtjcx_detial_reversion_tv, R.id.view_photo_image1, R.id.view_photo_image2, R.id.view_photo_image3
    })
    @Override
    public void setViewOnClickListen(View view) {
        // Built before the switch but started only by the three photo cases, each of which adds
        // the chosen image URL as the "pic" extra.
        Intent intent = new Intent(WtjcxDetialActivity.this, ImageDisplayActivity.class);
        String infoTitle = "";
        String infoContext = "";

        // Until loadDetail has produced a bean, every click except back stops here, which keeps
        // the detail getters below from being called on null.
        if (detail == null && view.getId() != R.id.id_actionbar_theme1_break) {
            showToast("问题件详情数据获取失败，请再试一次");
            return;
        }

        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                onBackPressed();
                break;
            case R.id.id_wtjcx_detial_problemCause_tv:
                infoTitle = "问题件原因";
                infoContext = detail.getProblemCause();
                DialogUtils.showInfoDialog(this, infoTitle, infoContext);
                break;
            case R.id.id_wtjcx_detial_reversion_tv:
                infoTitle = "问题件回复";
                infoContext = detail.getReversion();
                DialogUtils.showInfoDialog(this, infoTitle, infoContext);
                break;
            case R.id.id_wtjcx_detial_submit:
                if ("1".equals(qryType)) {
                    showToast("不能回复自己登记的问题件！");
                    return;
                }
                // Both checks must pass. A reply already stored on the server fills getReversion,
                // and a reply sent in this session changes only the button text, so either one
                // leads to the "already replied" toast.
                if (!StringUtils.isValidString(detail.getReversion()) && !"已提交".equals(submitButton.getText().toString())) {
                    submitReversion();

                } else {
                    showToast("此问题您已回复过！");
                }
                break;
            case R.id.view_photo_image1:

                // A photo view is only visible when its URL was valid at load time, but the URL is
                // checked again here before the viewer is opened.
                if (StringUtils.isNullOrEmpty(detail.getImage1())) {
                    showToast("没有图片");
                    return;
                }
                intent.putExtra("pic", detail.getImage1());
                startActivity(intent);
                break;

            case R.id.view_photo_image2:

                if (StringUtils.isNullOrEmpty(detail.getImage2())) {
                    showToast("没有图片");
                    return;
                }
                intent.putExtra("pic", detail.getImage2());
                startActivity(intent);
                break;
            case R.id.view_photo_image3:

                if (StringUtils.isNullOrEmpty(detail.getImage3())) {
                    showToast("没有图片");
                    return;
                }
                intent.putExtra("pic", detail.getImage3());
                startActivity(intent);
                break;

        }


    }


}
