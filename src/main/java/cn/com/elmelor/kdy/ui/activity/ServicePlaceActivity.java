/*
 * Lets the user look up which courier sites serve an area, either by drilling from province to
 * city to a site list or by searching typed text. A stage field records which level is on screen:
 * province and city picks come back through pickListener, site rows open a detail screen, and
 * onBackPressed walks the stages back. Typed searches go through searchSites, where the spinner
 * chooses a dispatch-range, site-name or destination-site lookup; the destination lookup fills an
 * inline panel and may fetch site details. Most successful searches for entered text store a
 * BillInfo record under a business code that matches the suggestion type set in onItemSelected.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.ColorSpinnerAdapter;
import cn.com.elmelor.kdy.adapter.ServicePlaceAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.ServicePlaceBean;
import cn.com.elmelor.kdy.bean.ServicePlaceCityBean;
import cn.com.elmelor.kdy.bean.ServicePlaceDetailBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.AddressLookupTask;
import cn.com.elmelor.kdy.task.AddressQueryTask;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.task.OnSelectListener;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.RequestHashMap;
import cn.com.elmelor.kdy.utils.SiteLookup;
import cn.com.elmelor.kdy.utils.StrUtil;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DensityUtils;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ServicePlaceActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		Spinner.OnItemSelectedListener, TextView.OnEditorActionListener, FilterCallback{

	@ViewInject(R.id.id_actionbar_theme1_title)
	private TextView titleText;
	@ViewInject(R.id.id_actionbar_theme1_break)
	private ImageView backButton;
	@ViewInject(R.id.id_service_place_spinner)
	private Spinner reachSpinner;
	@ViewInject(R.id.id_service_place_list)
	private ListView listView;
	@ViewInject(R.id.id_service_place_city_layout)
	private LinearLayout cityLayout;
	@ViewInject(R.id.id_service_place_city)
	private TextView cityText;
	@ViewInject(R.id.id_service_place_page)
	private RequestPageAnimation pageAnimation;
    @ViewInject(R.id.id_service_place_layout)
    private LinearLayout listLayout;

	@ViewInject(R.id.id_service_GS_layout)
	private LinearLayout gsLayout;
	@ViewInject(R.id.id_service_gs_siteinfo)
	private TextView gsSiteInfo;

	@ViewInject(R.id.service_place_detail_phone)
	private TextView detailPhone;
	@ViewInject(R.id.service_place_principal)
	private TextView principal;
	@ViewInject(R.id.service_place_manager_phone)
	private TextView managerPhone;
	@ViewInject(R.id.service_place_tradition_place)
	private TextView traditionPlace;
	@ViewInject(R.id.service_place_four_range)
	private TextView fourRange;
	@ViewInject(R.id.service_place_detail_facsmile)
	private TextView fax;
	@ViewInject(R.id.service_place_value_service)
	private TextView valueService;
	@ViewInject(R.id.service_place_address)
	private TextView address;
	@ViewInject(R.id.service_place_dispatch_find)
	private TextView dispatchFind;
	@ViewInject(R.id.service_place_special_service_find)
	private TextView specialServiceFind;
	@ViewInject(R.id.service_place_no_dispatch_find)
	private TextView noDispatchFind;
	@ViewInject(R.id.service_place_dispatch_time)
	private TextView dispatchTime;

	@ViewInject(R.id.view_edittext_erweima)
	private CustomEditText qrEditText;
	private SuggestWatcher suggestWatcher;
	private AddressQueryTask addressQueryTask;
	private AddressLookupTask siteTask;

	/**
	 * The four stage constants only need to differ from each other and from the initial 0; stage
	 * holds one of them and decides what item clicks and Back do.
	 */
	private int stageProvince = 1001;
	private int stageCity = 1002;
	private int stageSite = 1003;
	private int stageSearch = 1004;
	private int stage = 0;

	private String province;
	private String city;

	private ColorSpinnerAdapter reachAdapter;

	/**
	 * Replaced on each city or site response; siteList is filtered in place so its positions match
	 * the rows the site adapter shows.
	 */
	private List<ServicePlaceCityBean> cityList;
	private List<ServicePlaceBean> siteList;
	/**
	 * When true, only sites whose name starts with "H" (any case) are kept; it is cleared for
	 * provinces whose name contains "广东", which then keep every site with a non-empty name.
	 */
	private boolean filterByH = true;

	@Override
	public int getLayoutId() {
		return R.layout.activity_service_place;
	}

	@Override
	public void onFilter(int type, int operationType, CustomFilterBean filterParams) {
		switch (operationType){
			case 1:
				if (filterParams != null) {
					searchSites();
				}
				break;
		}
	}

	@Override
	public void initData() {
		titleText.setText("服务范围查询");
		backButton.setVisibility(View.VISIBLE);
		qrEditText.getLinearLayout().setBackgroundColor(Color.WHITE);
		qrEditText.getImageView().setVisibility(View.GONE);

		listView.setOnItemClickListener(this);
		qrEditText.getEditText().setTextSize(13f);
		qrEditText.getEditText().setOnEditorActionListener(this);
		// The stage is set before the first load so that picks from the province list that
		// loadCities(null) shows are handled as provinces.
		stage = stageProvince;
		gsLayout.setVisibility(View.GONE);
		loadCities(null);
		initSpinner();
		listView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// The watcher starts with suggestion type "04", the same code onItemSelected gives spinner
		// position 0, and reports back through onFilter with operation type 1.
		suggestWatcher = new SuggestWatcher(this, qrEditText, 4, "04");
		suggestWatcher.setCallback(1, this);

		addressQueryTask = new AddressQueryTask();
		siteTask = new AddressLookupTask();
	}

	/**
	 * Rows of the province and city lists report their chosen name here, not through onItemClick,
	 * which ignores those stages.
	 */
	OnSelectListener pickListener = new OnSelectListener() {
		@Override
		public void onClick(String result) {
			if (stage == stageProvince) {
				province = result;
				// Asking for the same endpoint with a province parameter swaps the list to that
				// province's cities, and the next pick is read as a city.
				loadCities(province);
				cityText.setText(province + "/" + "选择市");
				listView.setDividerHeight(DensityUtils.dpToPx(ServicePlaceActivity.this, 2));
				stage = stageCity;
				if (province.contains("广东")){
					filterByH = false;
				}else {
					filterByH = true;
				}
			} else if (stage == stageCity) {
				city = result;
				// Type 0 sends the city name as cityName; the stage becomes stageSite here and
				// again when the response arrives.
				loadSites(0, city);
				cityLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				gsLayout.setVisibility(View.GONE);
				listView.setDividerHeight(0);
				stage = stageSite;
			} else if (stage == stageSite) {
				// sites are opened through onItemClick
			}
		}
	};

	/**
	 * First pinyin letter of the first character, 'x' when it has no pinyin
	 */
	public char firstLetter(String str){
		// Only the first character counts. For a heteronym the first reading pinyin4j returns is
		// used, and null (no Chinese reading) falls back to 'x'. An empty string throws at
		// charAt(0).
		String[] letters = PinyinHelper.toHanyuPinyinStringArray(str.charAt(0));
		String firstLetter = letters != null ? "" + letters[0].charAt(0) : "" + 'x';
		return firstLetter.charAt(0);
	}

	/**
	 * A null province asks for the province list; a name asks for that province's cities. Either
	 * way the reply goes through parseCities into a type-1 adapter wired to pickListener.
	 */
	private void loadCities(String province){
		RequestHashMap hashMap = DataSyncUtils.newParams();
		if(province != null){
			hashMap.add("province",province);
		}
		RequestParams params = hashMap.conversionParams("k8qrySiteSend");
		new PageRequestCallback(this, pageAnimation).post(ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
			@Override
			public void onSuccess(String result) {
			    cityList = parseCities(result);
                ServicePlaceAdapter adapter = new ServicePlaceAdapter(ServicePlaceActivity.this, 1);
                adapter.setListener(pickListener);
                adapter.setItems(cityList);
                listView.setAdapter(adapter);
            }
		});
	}

	/**
	 * Groups place names into up to four alphabetic sections by the first pinyin letter, keeping
	 * the section order A-G, H-K, L-S, T-Z and leaving out empty sections.
	 */
	private List<ServicePlaceCityBean> parseCities(String json){
		// json转为list
		LinkedHashMap<String, List<String>> cityMap = new LinkedHashMap<String, List<String>>();
		cityMap.put("A-G", null);
		cityMap.put("H-K", null);
		cityMap.put("L-S", null);
		cityMap.put("T-Z", null);
		List<ServicePlaceCityBean> cityList = new ArrayList<ServicePlaceCityBean>();
		try {
			// The reply is cut by hand instead of parsed as JSON. For example,
			// [{"a":"X"},{"a":"Y"}] loses two characters at each end, then quotes and braces,
			// leaving a:X,a:Y, which splits into pairs whose value after the colon is taken.
			json = json.substring(2);
			json = json.substring(0,json.length()-2);
			json = json.replaceAll("\"|[{}]", "");
			String[] strings = json.split(",");
			for (int i = 0; i < strings.length; i++) {
				String str = strings[i];
				// A pair without a colon throws here; the catch then shows the failure page and
				// returns an empty list, because sections are only built after the loop finishes.
				String city = str.split(":")[1];
				char l = firstLetter(city);
				List<String> cities = null;
				// The bounds are ASCII codes for lowercase letters: 97-103 is a-g, 104-107 h-k,
				// 108-115 l-s, 116-122 t-z. Any other character, such as an uppercase letter or a
				// digit, skips the name.
				if (l >= 97 && l <= 103){
					if (cityMap.get("A-G") == null) {
						cities = new ArrayList<>();
						cityMap.put("A-G", cities);
					}else {
						cities = cityMap.get("A-G");
					}

				}else if (l >= 104 && l <= 107){
					if (cityMap.get("H-K") == null) {
						cities = new ArrayList<>();
						cityMap.put("H-K", cities);
					}else {
						cities = cityMap.get("H-K");
					}

				}else if (l >= 108 && l<= 115){
					if (cityMap.get("L-S") == null) {
						cities = new ArrayList<>();
						cityMap.put("L-S", cities);
					}else {
						cities = cityMap.get("L-S");
					}

				}else if (l >= 116 && l <= 122){
					if (cityMap.get("T-Z") == null) {
						cities = new ArrayList<>();
						cityMap.put("T-Z", cities);
					}else {
						cities = cityMap.get("T-Z");
					}
				}else {
					continue;
				}
				cities.add(city);
			}
			// Iterating the LinkedHashMap keeps the fixed section order no matter which section
			// received a name first.
			for (String key :cityMap.keySet()){
				ServicePlaceCityBean bean = new ServicePlaceCityBean();
				bean.setTitle(key);
				if (cityMap.get(key) != null && cityMap.get(key).size() > 0) {
					bean.setCityList(cityMap.get(key));
					cityList.add(bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pageAnimation.showFailure();
		}
		return  cityList;
	}

	/**
	 * Type 0 queries by city name, 1 by dispatch range, 2 by site name, and 3 goes to the online
	 * destination-site lookup. Types 1-3 come from searchSites as spinner position plus one.
	 */
	private void loadSites(final int type, final String content){
		if (type == 3){
			// The package check chooses between the two lookup tasks; both handle the response in
			// the same way.
			if (AppUtil.isHuisenPackage()){
				querySiteOnline();
			}else {
				queryBillOnline();
			}
			// Set without waiting for the reply, so Back from a destination result returns to the
			// province list.
			stage = stageSearch;
		}else {
			RequestHashMap hashMap = DataSyncUtils.newParams();
			if(type == 0){
				hashMap.add("cityName",content);
			}else if (type == 1 || type == 2) {
				hashMap.add("siteName",type == 2 ? content : "");
				hashMap.add("dispatchRange",type == 1 ? content : "");
			}
			RequestParams params = hashMap.conversionParams("k8qrySiteSend");
			new PageRequestCallback(this, pageAnimation).post(ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
				@Override
				public void onSuccess(String result) {
				    // fastjson maps the array straight onto ServicePlaceBean. A null or empty
				    // result leaves the previous adapter on screen.
				    siteList = JSONArray.parseArray(result, ServicePlaceBean.class);
					stage = stageSite;
					List<ServicePlaceBean> siteLists = new ArrayList<>();
					if (siteList != null && siteList.size() > 0) {
						for (ServicePlaceBean servicePlaceBean : siteList) {
							String siteName = servicePlaceBean.getSiteName();
							// Example: with filterByH true, "H01 site" is kept and "A02 site"
							// dropped; with it false, both are kept and only empty names are
							// dropped.
							boolean isTure = filterByH?!TextUtils.isEmpty(siteName) && siteName.substring(0,1)
									.equalsIgnoreCase("H"):!TextUtils.isEmpty(siteName);
							if (isTure){
								siteLists.add(servicePlaceBean);
							}
						}
						// Clearing and refilling the same list keeps the siteList reference valid
						// for onItemClick. If nothing passes the filter, the adapter shows an
						// empty list.
						siteList.clear();
						if (siteLists.size() > 0){
							siteList.addAll(siteLists);
						}
						ServicePlaceAdapter adapter = new ServicePlaceAdapter(ServicePlaceActivity.this, 2);
						adapter.setItems(siteList);
						listView.setAdapter(adapter);
						// City browsing (type 0) saves nothing. A dispatch-range search saves code
						// "04" and a site-name search "05", the codes onItemSelected uses for
						// spinner positions 0 and 1.
						if (type != 0){
							String code = "";
							switch (type){
								case 1:
									code = "04";
									break;
								case 2:
									code = "05";
									break;
								case 3:
									code = "07";
									break;
								default:
									code = "04";
							}
							saveBill(code);
						}
					}
				}
			});
		}
	}

	/**
	 * Sends the raw input text to AddressQueryTask and shows the destination site in the inline
	 * panel. Only a "success" value of exactly "成功" counts; anything else, a network failure or a
	 * parse error shows the failure page.
	 */
	public void queryBillOnline() {
		String content = qrEditText.getText().toString();
		addressQueryTask.queryAddressWithAnimation(this, pageAnimation, content, new AddressQueryTask.AddressQueryCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(response);
					String success = jsonObject.getString("success");
					if (!"成功".equals(StrUtil.emptyIfNull(success))) {
						pageAnimation.showFailure();
					} else {
						String desSite = StrUtil.emptyIfNull(jsonObject.getString("desSite"));
						String desSiteName = StrUtil.emptyIfNull(jsonObject.getString("desSiteName"));//目的分拨
						String desSiteDes = StrUtil.emptyIfNull(jsonObject.getString("desSiteDes"));
						// An empty destination site returns without changing any view or saving a
						// record.
						if (StrUtil.isEmpty(desSite)) {
							return;
						} else {
							// The result of findSiteByCode is used without a null check. When it
							// has a site code, the panel adds the code line and the detail fields
							// are loaded.
							String siteCode = new SiteLookup(ServicePlaceActivity.this).findSiteByCode(desSite).getSiteCode();
							cityLayout.setVisibility(View.GONE);
							listLayout.setVisibility(View.GONE);
							gsLayout.setVisibility(View.VISIBLE);
							if (!StrUtil.isEmpty(siteCode)) {
								gsSiteInfo.setText("网点              " + desSite + "\n网点编号      " + siteCode + "\n目的地          " + desSiteDes + "\n目的分拨      " + desSiteName);
								loadSiteDetail(siteCode);
							} else {
								gsSiteInfo.setText("网点              " + desSite + "\n目的地          " + desSiteDes + "\n目的分拨      " + desSiteName);
							}
							// Saved as "07", the same code onItemSelected uses for the destination
							// option at spinner position 2.
							saveBill("07");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					pageAnimation.showFailure();
				}
			}

			@Override
			public void onFailure(String msg) {
				pageAnimation.showFailure();
			}
		});
	}

	/**
	 * Same flow and response handling as queryBillOnline but through AddressLookupTask; loadSites
	 * picks it only when AppUtil reports the Huisen package.
	 */
	public void querySiteOnline() {
		String content = qrEditText.getText().toString();
		siteTask.queryAddressWithAnimation(this, pageAnimation, content, new AddressLookupTask.AddressCallback() {

			@Override
			public void onSuccess(String response) {
				try {
					JSONObject jsonObject = JSONObject.parseObject(response);
					String success = jsonObject.getString("success");
					if (!"成功".equals(StrUtil.emptyIfNull(success))) {
						pageAnimation.showFailure();
					} else {
						String desSite = StrUtil.emptyIfNull(jsonObject.getString("desSite"));
						String desSiteName = StrUtil.emptyIfNull(jsonObject.getString("desSiteName"));//目的分拨
						String desSiteDes = StrUtil.emptyIfNull(jsonObject.getString("desSiteDes"));
						if (StrUtil.isEmpty(desSite)) {
							return;
						} else {
							String siteCode = new SiteLookup(ServicePlaceActivity.this).findSiteByCode(desSite).getSiteCode();
							cityLayout.setVisibility(View.GONE);
							listLayout.setVisibility(View.GONE);
							gsLayout.setVisibility(View.VISIBLE);
							if (!StrUtil.isEmpty(siteCode)) {
								gsSiteInfo.setText("网点              " + desSite + "\n网点编号      " + siteCode + "\n目的地          " + desSiteDes + "\n目的分拨      " + desSiteName);
								loadSiteDetail(siteCode);
							} else {
								gsSiteInfo.setText("网点              " + desSite + "\n目的地          " + desSiteDes + "\n目的分拨      " + desSiteName);
							}
							saveBill("07");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					pageAnimation.showFailure();
				}
			}

			@Override
			public void onFailure(String msg) {
				pageAnimation.showFailure();
			}
		});
	}

	/**
	 * Fills the detail fields of the inline panel from the first element of the returned array.
	 * Any parse problem, including an empty array, is only logged, so the fields keep their
	 * previous text.
	 */
	private void loadSiteDetail(final String siteCode){
		RequestHashMap hashMap = DataSyncUtils.newParams();
		hashMap.add("siteCode",siteCode);
		RequestParams params = hashMap.conversionParams("k8qrySiteMessage");
		new PageRequestCallback(this, pageAnimation).post(ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
			@Override
			public void onFailure() {
				// A failed request only shows a toast; the panel text already set by the caller
				// stays.
				showToast("查询网点详情失败,请稍后再试");
			}

			@Override
			public void onSuccess(String result) {
				try {
					JSONArray jsonArray = JSONArray.parseArray(result);
					ServicePlaceDetailBean bean = JSONObject.parseObject(jsonArray.get(0).toString(), ServicePlaceDetailBean.class);
					detailPhone.setText(StrUtil.emptyIfNull(bean.getSalePhone()));
					fax.setText(StrUtil.emptyIfNull(bean.getFax()));
					address.setText(StrUtil.emptyIfNull(bean.getSiteAddress()));
					dispatchFind.setText(StrUtil.emptyIfNull(bean.getDispatchRange()));
					specialServiceFind.setText(StrUtil.emptyIfNull(bean.getSpecserviceRange()));
					noDispatchFind.setText(StrUtil.emptyIfNull(bean.getNotDispatchRange()));
					dispatchTime.setText(StrUtil.emptyIfNull(bean.getDisptchTimeLimit()));
					// Only the string "1" means allowed; null or any other value gives the "not
					// allowed" wording.
					String allow = "1".equals(bean.getBlAllowTopayment())?"允许到付":"不允许到付";
					String allow2 = "1".equals(bean.getBlAllowAgentSign())?"可签回单":"不可签回单";
					valueService.setText(StrUtil.emptyIfNull(allow+"；"+allow2));

					managerPhone.setText(StrUtil.emptyIfNull(bean.getManagerPhone()));
					traditionPlace.setText(StrUtil.emptyIfNull(bean.getTraditionPlace()));
					fourRange.setText(StrUtil.emptyIfNull(bean.getFourRange()));
					principal.setText(StrUtil.emptyIfNull(bean.getPrincipal()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Empty input saves nothing. The id joins the input text and the business code, for example
	 * ABC123 with "05" becomes ABC123_05, so repeating the same search gives the same id. The
	 * upload flag starts at "0".
	 */
	private void saveBill(String bizType) {
		String qrCode = EditTextUtils.getTextString((TextView) qrEditText.getEditText());
		if (StrUtil.isEmpty(qrCode)) {
			return;
		}
		BillInfo bill = new BillInfo();
		bill.setId(qrCode + "_" + bizType);
		bill.setBillCode(qrCode);
		bill.setType(bizType);
		bill.setUpdateTime(DateUtils.currentTime());
		bill.setIsUpload("0");
		DbRecordUtils.saveOrUpdateBillInfo(dbUtils, bill);
	}

	/**
	 * 查询
	 */
	private void searchSites() {
		// The divider is cleared because search results use the site-list look, while the province
		// and city lists use 2dp dividers.
		AppUtil.hideKeyboard(this, qrEditText.getEditText());
		listView.setDividerHeight(DensityUtils.dpToPx(this, 0));
		int itemPosition = reachSpinner.getSelectedItemPosition();
		String content = qrEditText.getText();

		if (!TextUtils.isEmpty(content)) {
			// Without a chosen province, Back from these results goes through stageCity to the
			// province list; with one, stageSite returns to that province's cities.
			stage = province == null ? stageCity : stageSite;
			cityLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			gsLayout.setVisibility(View.GONE);
			// Spinner positions 0, 1 and 2 become loadSites types 1, 2 and 3, so the order of
			// R.array.server_reach_array must match those query kinds.
			itemPosition = itemPosition + 1;
			loadSites(itemPosition, content);
		} else {
			// Empty input only shows an error on the field; no request is sent and the stage is
			// unchanged.
			qrEditText.getEditText().setError("请输入详细信息");
		}
	}
	
	/**
	 * The spinner adapter is kept in a field so onItemSelected can move its highlight.
	 */
	private void initSpinner() {
		String[] array = getResources().getStringArray(R.array.server_reach_array);
		reachAdapter = new ColorSpinnerAdapter(this, array);
		reachSpinner.setAdapter(reachAdapter);
		reachSpinner.setOnItemSelectedListener(this);
	}

	@Override
	@OnClick({ R.id.id_actionbar_theme1_break, R.id.id_service_place_find })
	public void setViewOnClickListen(View v) {
		switch (v.getId()) {
		case R.id.id_actionbar_theme1_break:
			onBackPressed();
			break;
		case R.id.id_service_place_find:
			searchSites();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (stage == stageProvince) {
			finish();
		} else if (stage == stageSearch) {
			stage = stageProvince;
			cityText.setText("选择省");
			loadCities(null);
			listView.setDividerHeight(DensityUtils.dpToPx(this, 2));
			cityLayout.setVisibility(View.VISIBLE);
			gsLayout.setVisibility(View.GONE);
		} else if (stage == stageCity) {
			stage = stageProvince;
			cityText.setText("选择省");
			loadCities(null);
			listView.setDividerHeight(DensityUtils.dpToPx(this, 2));
		} else if (stage == stageSite) {
			// The list layout is hidden and the city layout shown again, reversing the pick of a
			// city.
			stage = province != null ? stageCity : stageProvince;
			cityLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
			gsLayout.setVisibility(View.GONE);
			loadCities(province);
            listView.setDividerHeight(DensityUtils.dpToPx(this, 2));
		}
	}

	@Override
	protected void onDestroy() {
		// The suggestion popup is dismissed before the activity is torn down, so it does not
		// outlive its window.
		suggestWatcher.dismissPopup();
		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
		// Only the Go action searches. Returning false lets the input method's default handling
		// run as well.
		if (actionId == EditorInfo.IME_ACTION_GO) {
			searchSites();
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Province and city rows act through pickListener, and search-stage rows are not handled
		// here; only site rows open details.
		if (stage == stageProvince){
			return;
		}else if (stage == stageCity){
			return;
		}else if (stage == stageSite){
			// The guard covers a click before any site list has loaded and a list that changed
			// size after filtering.
			if(siteList == null || position >= siteList.size()){
				return;
			}
			ServicePlaceBean bean = siteList.get(position);
			Intent intent = new Intent(ServicePlaceActivity.this, ServicePlaceDetailActivity.class);
			intent.putExtra("siteCode", bean.getSiteCode());
			intent.putExtra("siteName", bean.getSiteName());
			startActivity(intent);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner's choice sets the suggestion type for input: positions 0, 1 and 2 give "04",
		// "05" and "07", and any other position falls back to "04".
		reachAdapter.setHighlightPosition(position);
		String lookType = "";
		switch (position){
			case 0:
				lookType = "04";
				break;
			case 1:
				lookType = "05";
				break;
			case 2:
				lookType = "07";
				break;
			default:
				lookType = "04";
		}
		suggestWatcher.setLookType(lookType);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
