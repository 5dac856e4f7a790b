/*
 * Lets the user enter or scan a bill code, choose a set of photo slots, take one photo per slot
 * and save the photos as OptImg records tied to that bill. Slots come from two sources: photo
 * types read from the local database into dtpzBeans and picked in a dialog, or types returned by a
 * server query for the bill. Either source ends in setPictures, which fills the grid. Tapping a
 * cell runs the image picker, whose callback stores the bitmap on the cell and records an OptImg.
 * optImgs and cellImgs are kept in step so each cell has at most one pending record, and
 * savePictures writes exactly that list.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.DtpzAdapter;
import cn.com.elmelor.kdy.adapter.DtpzRadioAdapter;
import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.DtpzBean;
import cn.com.elmelor.kdy.bean.DtpzDialogBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.OptImg;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.task.TaskCallback;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.http.DataSyncManager;
import cn.com.elmelor.kdy.utils.http.PageRequestCallback;
import cn.com.elmelor.kdy.utils.http.RequestPageAnimation;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.DensityUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 动态拍照界面
 */
public class DtpzActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;

    @ViewInject(R.id.id_actionbar_theme1_feature)
    private TextView featureView;

    @ViewInject(R.id.id_dtpz_grid)
    private GridView gridView;
    /**
     * Holds the cells shown in the grid; onItemClick indexes its items by position and
     * savePictures checks every item for a bitmap.
     */
    private DtpzAdapter pictureAdapter;

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText billEditText;

    @ViewInject(R.id.id_dtpz_page)
    private RequestPageAnimation pageAnimation;

    /**
     * Built in initData and anchored to the grid; onActivityResult forwards request codes 400, 401
     * and 403 to it.
     */
    private PhotoPopWindow imagePicker;

	private Dialog pickerDialog;

	private DtpzRadioAdapter selectAdapter;
	
	/**
	 * Pending records, one per photo currently shown; onItemClick relies on the newest record
	 * being the last element.
	 */
	List<OptImg> optImgs = new ArrayList<OptImg>();
	/**
	 * Links each grid cell to the record for its current photo. Keys are matched by reference
	 * whatever DtpzBean's equals or hashCode do, which agrees with the == test in setPictures.
	 */
	private final Map<DtpzBean, OptImg> cellImgs = new IdentityHashMap<DtpzBean, OptImg>();
    /**
     * All photo types offered in the selection dialog. It must be created before loadDialogBeans
     * adds to it, and queryBillPhotos sets selection flags on its entries.
     */
    private List<DtpzBean> dtpzBeans;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dtpz;
    }

    @Override
    public void initData() {
        titleView.setText(R.string.title_general_phone);
        featureView.setText(R.string.feature_general_success);
        loadPhotoData();
        pictureAdapter = new DtpzAdapter(this);
        gridView.setAdapter(pictureAdapter);
        // Must come before loadDialogBeans below, which appends to this list.
        dtpzBeans = new ArrayList<>();
        // The scan icon opens the capture screen with request code 200; the scanned text arrives
        // in onActivityResult.
        billEditText.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DtpzActivity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, 200);
            }
        });
        loadDialogBeans();
        // The content stays hidden behind this state until setPictures calls showContent.
        pageAnimation.showFailure();
        gridView.setOnItemClickListener(this);
        imagePicker = new PhotoPopWindow(this, gridView);
    }

    /**
     * 配置dialog的高、宽
     *
     * @param context 上下文
     * @param view dialog显示的布局
     * @param height dialog的高
     * @return Dialog
     */
    private Dialog showCenterDialog(Context context, View view, int height) {
        // The dialog is as wide as the screen minus 100dp, leaving a margin on each side.
        int screenWidth = DensityUtils.getDisplay(context).getWidth();
        Dialog dialog = new Dialog(context, R.style.dialogWindowAnim1);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // 设置显示位置
        params.x = 0;
        params.y = 0;
        params.width = screenWidth - DensityUtils.dpToPx(this, 100.0F);
        params.height = height;
        params.gravity = Gravity.CENTER;
        // 去除窗口默认的padding
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.setAttributes(params);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so cancelled captures or scans change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 400:
                case 401:
                case 403:
                    imagePicker.onActivityResult(requestCode, resultCode, data);
                    break;
                case 200:
                    // The scanner returns its text under the "result" extra, and that text
                    // replaces the bill field.
                    String scanResult = data.getStringExtra("result");
                    billEditText.setText(scanResult);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        boolean emptyString = TextUtils.isEmpty(billEditText.getText());
        // Asks for confirmation when there are unsaved photos or a typed bill code; otherwise the
        // activity closes directly.
        if (isUploading() || !emptyString) {
            DbRecordUtils.showCancelDialog(this);
        } else {
            finish();
        }
    }

    /**
     * 图片item条目点击监听事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // position is captured here, but the cell is looked up only when the picker delivers an
        // image.
        imagePicker.showImagePicker("13", new PhotoPopWindow.ImageCallback() {

            @Override
            public void onClick(String imgType, String base64Str, Bitmap bitmap) {
                DtpzBean cell = pictureAdapter.items.get(position);
                cell.setBitmap(bitmap);
                pictureAdapter.notifyDataSetChanged();
                // A retake replaces the cell's earlier record. Example: shooting cell 0 twice
                // first adds A and maps cell→A; the second shot drops A from both structures,
                // appends B and maps cell→B, so only B remains.
                OptImg old = cellImgs.remove(cell);
                if (old != null) {
                    optImgs.remove(old);
                }
                addOptImg(imgType, base64Str);
                cellImgs.put(cell, optImgs.get(optImgs.size() - 1));
            }
        });
    }

    /**
     * 把拍照的图片组装成OptImg对象
     *
     * @param imgType 图片类型
     * @param base64Str 图片的base64编码
     */
    private void addOptImg(String imgType, String base64Str) {
        // The bill code is left unset here and stamped on every record by savePictures. Staff and
        // site fields come from stored preferences.
        OptImg mOptImg = new OptImg();
        mOptImg.setId(UUID.randomUUID().toString());// id
        mOptImg.setSiteCode(PrefsHelper.getString(this, "sitecode"));// 网点code
        mOptImg.setScanSite(PrefsHelper.getString(this, "sitename"));// 网点名
        mOptImg.setScanMan(PrefsHelper.getString(this, "empname"));// 员工名
        mOptImg.setScanManCode(PrefsHelper.getString(this, "empcode"));// 员工code
        mOptImg.setPicType(imgType);// 图片类型
        mOptImg.setCustomerName("");
        mOptImg.setModifyDate(DateUtils.formatDateTime(new Date().getTime()));// 修改日期
        mOptImg.setPicFormat("jpg");// 图片格式
        mOptImg.setImgstr(base64Str);// 图片的base64编码
        mOptImg.setIsupload("0");// 是否已上传标志，0为未上传
        mOptImg.setOpTime(DateUtils.getCurrentDateTime());// 操作时间
        mOptImg.setOptDate(DateUtils.getCurrentDate());// 操作日期

        optImgs.add(mOptImg);
        // Marks unsaved work so onBackPressed asks for confirmation.
        setUploading(true);
    }

	/**
	 * 设置要拍照的图片列表
	 * 
	 * @param items 适配器列表数据
	 */
	private void setPictures(List<DtpzBean> items) {
		pageAnimation.showContent();
		pageAnimation.hideIntentChildren();
		// Drops photos whose cell is not in the new list, comparing by reference. Example: cells A
		// and B hold photos and items is [B, C]; A's record is removed and its bitmap cleared, B
		// keeps its photo and C starts empty. Beans built in queryBillPhotos are always new
		// objects, so a query discards all earlier photos.
		Iterator<Map.Entry<DtpzBean, OptImg>> it = cellImgs.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<DtpzBean, OptImg> entry = it.next();
			boolean kept = false;
			for (DtpzBean item : items) {
				if (item == entry.getKey()) {
					kept = true;
					break;
				}
			}
			if (!kept) {
				optImgs.remove(entry.getValue());
				entry.getKey().setBitmap(null);
				// Removing through the iterator allows the map to change while it is being walked.
				it.remove();
			}
		}
		pictureAdapter.setItems(items);
		// The flag is set even when no photo has been taken yet, so a chosen layout alone triggers
		// the back confirmation.
		setUploading(true);
	}

    /**
     * 标题栏及查询、选择按钮的点击事件
     */
    @Override
    @OnClick({ R.id.id_actionbar_theme1_break, R.id.id_actionbar_theme1_feature, R.id.id_dtpz_find, R.id.id_dtpz_dialog }) 
    public void setViewOnClickListen(View view) {
        switch (view.getId()) {
            case R.id.id_actionbar_theme1_break:
                onBackPressed();
                break;
            case R.id.id_actionbar_theme1_feature:
                savePictures();
                break;
            case R.id.id_dtpz_find:
                queryBillPhotos();
                break;
            case R.id.id_dtpz_dialog:
            	// The bill code must be present and match a code rule before the type dialog
            	// opens.
            	String billCode = billEditText.getEditText().getText().toString();
                if (TextUtils.isEmpty(billCode) || !CodeRuleMatcher.matchesAnyCodeRule(this, billCode)) {
                    showToast("\u8bf7\u68c0\u67e5\u8ba2\u5355\u7f16\u53f7\u662f\u5426\u6b63\u786e");
                } else {
                    sendUploadMessage();
                }
                break;
        }
    }

	/**
	 * 显示图片类型选择对话框
	 * 
	 * 图片类型列表为空时提示重新进入
	 */
	private void sendUploadMessage() {
		if (dtpzBeans != null && dtpzBeans.size() > 0) {	
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_dtpz_radio, null);
			TextView okText = (TextView) view.findViewById(R.id.item_dialog_dtpz_ok);
			GridView pickerGridView = (GridView) view.findViewById(R.id.item_dialog_dtpz_grid);
			// The adapter is reused, so selection flags on dtpzBeans carry over between openings
			// of the dialog.
			if (selectAdapter == null) {
				selectAdapter = new DtpzRadioAdapter(this);
			}
			selectAdapter.setItems(dtpzBeans);
			pickerGridView.setAdapter(selectAdapter);
			int height = 40;
			// Rows are half the type count rounded up. The height in dp is 40 + rows*40 + rows +
			// 10; for example 6 types give 3 rows and 40+120+3+10 = 173dp. loadDialogBeans pads
			// the list to an even length.
			int rows = dtpzBeans.size() % 2 == 0 ? dtpzBeans.size() / 2 : dtpzBeans.size() / 2 + 1;
			pickerDialog = showCenterDialog(this, view, DensityUtils.dpToPx(this, 40 + rows * height + rows + 10));
			okText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Collects the flagged beans in adapter order; they become the grid cells.
					List<DtpzBean> selectItems = new ArrayList<DtpzBean>();
					for (int i = 0; i < selectAdapter.items.size(); i++) {
						DtpzBean dtpzBean = selectAdapter.items.get(i);
						if (dtpzBean.isSelection()) {
							selectItems.add(dtpzBean);
						}
					}
					setPictures(selectItems);
					pickerDialog.dismiss();
				}
			});
		} else {
			showToast("\u8bf7\u91cd\u65b0\u8fdb\u5165\u52a8\u6001\u62cd\u7167\u529f\u80fd");
		}
	}

	/**
	 * 从数据库加载图片类型信息
	 * 
	 * 数量为奇数时补一条空数据，使其成对
	 */
	private void loadDialogBeans() {
		try {
			List<DtpzDialogBean> dialogBeans = dbUtils.findAll(DtpzDialogBean.class);
			// With no result the list stays empty and the dialog button shows a toast instead.
			if (dialogBeans == null) {
				return;
			}
			// An odd count gets one padding bean with empty code and name, so 5 types become 6
			// entries.
			if (dialogBeans.size() % 2 != 0) {
				DtpzDialogBean bean = new DtpzDialogBean();
				bean.picID = "";
				bean.picType = "";
				dialogBeans.add(bean);
			}
			for (DtpzDialogBean dialogBean : dialogBeans) {
				DtpzBean dbeans = new DtpzBean();
				dbeans.setFileCode(dialogBean.picID);
				dbeans.setFileName(dialogBean.picType);
				dbeans.setSelection(false);
				dtpzBeans.add(dbeans);
			}
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 搜索订单图片信息
	 * 
	 * 1. 检查用户订单号是否合规范 2. 发送网络请求，搜索订单图片
	 */
	private void queryBillPhotos() {

		// Hides the keyboard before validating and sending the query.
		AppUtil.hideKeyboard(DtpzActivity.this, titleView);
		String billNumber = billEditText.getEditText().getText().toString();
		if (!TextUtils.isEmpty(billNumber)) {
			if (CodeRuleMatcher.matchesAnyCodeRule(this, billNumber)) {
				RequestParams params = DataSyncUtils.newParams().add("billCode", billNumber).conversionParams("k8qryBillPhoto");
				PageRequestCallback callback = new PageRequestCallback(this, pageAnimation);
				callback.post(ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
					
					@Override
					public void onSuccess(String body) {
						// Each returned type becomes a fresh grid cell. Matching entries in
						// dtpzBeans, compared by file code, are flagged so the dialog shows them
						// as chosen; flags are only set here, never cleared.
						List<DtpzDialogBean> dialogBeans = JSONObject.parseArray(body, DtpzDialogBean.class);
						List<DtpzBean> pictureBeans = new ArrayList<DtpzBean>();
						for (DtpzDialogBean dialogBean : dialogBeans) {
							DtpzBean pictureBean = new DtpzBean();
							pictureBean.setFileName(dialogBean.picType);
							pictureBean.setFileCode(dialogBean.picID);
							pictureBeans.add(pictureBean);
							for (int i = 0; i < dtpzBeans.size(); i++) {
								if (dtpzBeans.get(i).getFileCode().equals(dialogBean.picID)) {
									dtpzBeans.get(i).setSelection(true);
								}
							}
						}
						setPictures(pictureBeans);
					}
				});
			} else {
				showToast("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8fd0\u5355\u7f16\u53f7");
			}
		} else {
			showToast("\u8ba2\u5355\u53f7\u4e0d\u5141\u8bb8\u4e3a\u7a7a");
		}
	}

	/**
	 * 1. 检查订单号是否为空 2. 检查图片是否有空 3. 保存图片
	 */
    private void savePictures() {
    	// Only emptiness of the bill code is checked here; code rules are not checked again before
    	// saving.
    	String billNumber = billEditText.getEditText().getText().toString();
        if (TextUtils.isEmpty(billNumber)) {
            showToast("\u8ba2\u5355\u53f7\u4e0d\u5141\u8bb8\u4e3a\u7a7a");
            return;
        }
        // An empty grid only shows a toast, and any empty cell stops the save before anything is
        // written.
        if (pictureAdapter.items != null && pictureAdapter.items.size() != 0) {
            for (DtpzBean pictureBean : pictureAdapter.items) {
                if (pictureBean.getBitmap() == null) {
                    showToast("\u56fe\u7247\u4e0d\u5141\u8bb8\u6709\u7a7a!");
                    return;
                }
            }

            // Every pending record gets the bill code as it stands when saving.
            for(OptImg optImg : optImgs) {
            	optImg.setBillCode(billNumber);
            }
            LogUtils.i("mOptImgs = " + optImgs);
            // On success the activity closes. On a database error the trace is printed and the
            // screen stays open with its photos.
            try {
                dbUtils.saveAll(optImgs);
                showToast("\u4fdd\u5b58\u5b8c\u6210");
                finish();
            } catch (DbException e) {
    			ThrowableExtension.printStackTrace(e);
            }
        } else {
            showToast("\u8bf7\u9009\u62e9\u56fe\u7247");
        }
    }
    
    /**
     * 启动数据同步，结束后关闭进度框
     */
    private void loadPhotoData() {
    	// Both callbacks close the progress dialog; onMessage also shows the response text as a
    	// toast.
    	showProgressDialog(false);
    	DataSyncManager dataSyncManager = DataSyncManager.create(this);
    	dataSyncManager.setListener(new TaskCallback() {
    		
    		@Override
    		public void execute() {
    			dismissProgressDialog();
    		}
    		
    		@Override
    		public void onMessage(String response) {
    			dismissProgressDialog();
    			showToast(response);
    		}
    	});
    	dataSyncManager.syncIfNetworkAvailable(this);
    }

}
