/*
 * Paged list of SMS spending records, fetched by POST from msgExpenseListUrl, with pull-down to
 * reload and pull-up to fetch the next page. pageIndex, pageSize and totalCount hold the paging
 * state that loadData sends and the callbacks adjust. Page 1 replaces the list, later pages
 * append, and a failed later page steps pageIndex back so the next pull retries it. Each
 * successful response also replaces templateList, which the title-bar button shows as a list
 * dialog. An empty list shows emptyLayout, whose text separates a network failure from an empty
 * result.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.SmsExpenseAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.bean.PageBean;
import cn.com.elmelor.kdy.bean.SmsExpenseBean;
import cn.com.elmelor.kdy.bean.json.BaseOther;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.huisen.R;

import com.alibaba.fastjson.JSON;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshBase;
import com.melnodex.lib.ui.pulltorefresh.library.PullToRefreshListView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信消费记录
 */
public class SmsExpenseActivity extends BaseActivity
{
	@ViewInject(R.id.id_actionbar_theme1_title)
	private TextView titleView;

	@ViewInject(R.id.id_actionbar_theme1_feature)
	private TextView featureView;

	@ViewInject(R.id.id_sms_expense_lv)
	private PullToRefreshListView listView;

	@ViewInject(R.id.act_web_nodata)
	private RelativeLayout emptyLayout;

	@ViewInject(R.id.id_intent_txt)
	private TextView emptyText;

	private List<SmsExpenseBean> expenseList;

	/**
	 * Replaced by every successful response. Until one arrives it stays empty, and the template
	 * button only shows a toast.
	 */
	private List<NameAndValue> templateList;

	private SmsExpenseAdapter expenseAdapter;

	/**
	 * 当前页获取第一页开始
	 */
	private int pageIndex = 1;

	/**
	 * 数据总数
	 */
	private int totalCount = 0;

	/**
	 * 每页并几条数据
	 */
	private int pageSize = 8;

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_sms_expense;
	}

	@Override
	public void initData()
	{
		titleView.setText("消费记录");
		featureView.setText("短信模版");
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(refreshListener);

		expenseList = new ArrayList<>();
		templateList = new ArrayList<>();

		expenseAdapter = new SmsExpenseAdapter(this, expenseList);

		listView.setAdapter(expenseAdapter);
		loadData();
	}

	private void loadData()
	{
		String username = PrefsHelper.getString(this, "username");

		RequestParams params = new RequestParams();
		params.addBodyParameter("usrId", username);
		params.addBodyParameter("pindex", pageIndex + "");
		params.addBodyParameter("psize", pageSize + "");
		// The progress dialog is shown and dismissed only for page 1, so pull-up loads run without
		// it.
		if(pageIndex==1){
			showProgressDialog(true);
		}
		// 发起一个post请求
		sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.msgExpenseListUrl,params, new RequestCallBack<String>()
		{
			@Override
			public void onCancelled()
			{
				super.onCancelled();
				LogUtils.e("网络异常");
				if(pageIndex==1){
					dismissProgressDialog();
				}
				// Rolling back keeps pageIndex on the last page actually loaded. A failed request
				// for page 3 leaves it at 2, so the next pull-up asks for page 3 again.
				if (pageIndex > 1) {
					pageIndex--;
				}
				// The no-network view replaces the list only when nothing has been loaded.
				// Otherwise the rows already loaded stay visible.
				if (expenseList != null && expenseList.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无网络");
					listView.setVisibility(View.GONE);
				}
			}
			@Override
			public void onFailure(HttpException e, String s)
			{
				// Same recovery as onCancelled, plus a toast for the failed link.
				LogUtils.e("网络异常");
				showToast(R.string.link_network_failure);
				if(pageIndex==1){
					dismissProgressDialog();
				}
				if (pageIndex > 1) {
					pageIndex--;
				}
				if (expenseList != null && expenseList.size() == 0) {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无网络");
					listView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// Becomes true only when the status is 1 and parsing finishes. A non-1 status or a
				// parse exception leaves it false, and the page rollback below then applies.
				boolean loaded = false;
				try
				{
					String mResult = responseInfo.result;
					LogUtils.i("mResult= "+mResult);
					BaseOther baseOther = JSON.parseObject(mResult,BaseOther.class);
					if(baseOther.getStatus()==1){
						PageBean pageBean = JSON.parseObject(baseOther.getPage(), PageBean.class);
						templateList = JSON.parseArray(baseOther.getTemplate(),NameAndValue.class);
						// pcount becomes totalCount, which the pull-up handler compares with the
						// number of rows held to decide whether another page exists.
						totalCount = pageBean.getPcount();
						List<SmsExpenseBean> listData = JSON.parseArray(baseOther.getData(),SmsExpenseBean.class);
						// The list is cleared whenever page 1 is loaded, even if it returns no rows.
						if (1 == pageIndex) {
							expenseList.clear();
						}
						if (listData!=null&&listData.size()>0){
							expenseList.addAll(listData);
						}
						loaded = true;
					}else{
						showToast(baseOther.getMsg());
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
					LogUtils.e("解析异常");
				}
				if (pageIndex == 1) {
					dismissProgressDialog();
				}
				if (!loaded && pageIndex > 1) {
					pageIndex--;
				}
				// Runs on every outcome. If a failed page-1 load leaves nothing held, the empty
				// view shows "暂无数据".
				if (expenseList.size() > 0) {
					expenseAdapter.setExpenses(expenseList);
					emptyLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}else {
					emptyLayout.setVisibility(View.VISIBLE);
					emptyText.setText("暂无数据");
					listView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		dismissProgressDialog();
		super.onBackPressed();
	}

	@Override
	@OnClick({R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature,R.id.act_web_nodata})
	public void setViewOnClickListen(View v)
	{
		switch (v.getId())
		{
			case R.id.id_actionbar_theme1_break:
				finish();
				break;
			case R.id.id_actionbar_theme1_feature:
				if (templateList != null && templateList.size() > 0) {
					// Each template becomes one dialog line in the form "name:\ncontent\n".
					String[] templateArray = new String[templateList.size()];
					for (int i = 0; i < templateList.size(); i++) {
						templateArray[i] = templateList.get(i).getName() + ":\n" + templateList.get(i).getContent() + "\n";
					}
					DialogUtils.showListDialog(this,templateArray ,null);
				} else {
					showToast("短信模版暂时无法查看！");
				}
				break;
			case R.id.act_web_nodata:
				// Only the no-network state reloads on tap, restarting from page 1 as a pull-down
				// does.
				if ("暂无网络".equals(emptyText.getText().toString())){
					pageIndex=1;
					totalCount=0;
					loadData();
				}
				break;
		}
	}

	PullToRefreshBase.OnRefreshListener2 refreshListener = new PullToRefreshBase.OnRefreshListener2() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// The reload runs after a 500 ms delay. onRefreshComplete then closes the pull
			// indicator as soon as the request is sent, not when the response arrives.
			new Handler().postDelayed( new Runnable() {
				@Override
				public void run() {
					pageIndex = 1;
					totalCount =0;
					loadData();
					listView.onRefreshComplete();
				}
			}, 500 );
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			LogUtils.i("上拉加载");
			new Handler().postDelayed( new Runnable() {
				@Override
				public void run() {
					// With 8 rows per page, totalCount 20 and 16 rows held, page 3 is requested.
					// With 20 rows held, only the toast appears.
					if (expenseList.size()>=totalCount) {
						showToast("没有更多数据");
					}else {
						pageIndex++;
						loadData();
					}
					listView.onRefreshComplete();
				}
			}, 500 );
		}
	};
}
