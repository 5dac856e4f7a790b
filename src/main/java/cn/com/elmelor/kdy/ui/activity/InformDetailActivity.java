/*
 * Shows one notice: the title comes straight from the Intent, while the time and content are
 * fetched from the server. initData reads the "title" and "noticeId" extras set by InformActivity
 * and passes the id to loadDetail. loadDetail posts the "k8qryNoticeByGuid" request, maps the JSON
 * reply onto InfodetailBean and fills the two text views.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.InfodetailBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.utils.DataSyncUtils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 通知详情
 */
public class InformDetailActivity extends BaseActivity {

    @ViewInject(R.id.id_actionbar_theme2_break)
    private ImageView backButton;
    @ViewInject(R.id.id_actionbar_theme2_title)
    private TextView titleView;
    @ViewInject(R.id.id_inform_detail_time)
    private TextView timeView;
    @ViewInject(R.id.id_inform_detail_content)
    private TextView contentView;


    @Override
    public int getLayoutId() {

        return R.layout.activity_inform_detail;
    }

    @Override
    public void initData() {

        String title = getIntent().getStringExtra("title");
        titleView.setText(title);
        backButton.setVisibility(View.VISIBLE);
        // A missing "noticeId" extra is passed on as null and sent as the request value.
        loadDetail(getIntent().getStringExtra("noticeId"));
    }

    /**
     * 加载消息
     */
    private void loadDetail(String noticeId) {
        // The only parameter is the notice id; conversionParams turns it into the request for the
        // named server operation.
        RequestParams params = DataSyncUtils.newParams()
                .add("noticeId", noticeId)
                .conversionParams("k8qryNoticeByGuid");

        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String result) {
                // The whole reply is bound to InfodetailBean by fastjson field mapping; only
                // noticeDatetime and content are shown.
                InfodetailBean infodetailBean = JSONObject.parseObject(result, InfodetailBean.class);
                timeView.setText(infodetailBean.getNoticeDatetime());
                contentView.setText(infodetailBean.getContent());
            }
        });
    }

    @Override
    @OnClick(R.id.id_actionbar_theme2_break)
    public void setViewOnClickListen(View v) {

        switch (v.getId()) {
            case R.id.id_actionbar_theme2_break: //监听返回按钮的监听
                finish();
                break;
        }

    }
}
