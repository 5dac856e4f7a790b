/*
 * Screen that binds a device id to an employee at a chosen site. initData wires a site suggestion
 * watcher that reports picks to onFilter. onFilter calls loadEmployees, which refills the employee
 * list shared with the dropdown adapter and seeds the employee field so the dropdown opens.
 * Picking an employee sets selectedEmp. The bind button runs submitBind, which checks the site,
 * employee and device id before posting them. On each resume the clipboard is offered for pasting
 * into the device field.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.elmelor.kdy.adapter.EmpFilterAdapter;
import cn.com.elmelor.kdy.base.BaseActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.EmpInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.FilterCallback;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DialogUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

/**
 * Description 设备号绑定
 */
public class DeviceIdBindActivity extends BaseActivity implements FilterCallback {

    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleView;
    @ViewInject(R.id.id_edt_site_code)
    private CustomEditText siteEdit;
    @ViewInject(R.id.id_edt_emp_code)
    private AutoCompleteTextView empEdit;
    @ViewInject(R.id.id_edt_device_id)
    private EditText deviceEdit;


    /**
     * Watches siteEdit and reports site picks through onFilter; submitBind reads its current
     * selection as the source of the site code.
     */
    private SuggestWatcher siteHelper;
    /**
     * Created in initData and handed to the adapter as the same instance, so it must exist before
     * loadEmployees clears and refills it.
     */
    private ArrayList<EmpInfo> employees;
    private EmpFilterAdapter empAdapter;
    /**
     * Set only by a dropdown click; cleared on any site change and after a successful bind, and
     * submitBind refuses to post while it is null.
     */
    private EmpInfo selectedEmp;

    /**
     * Posts the site code with an empty "name" value, so the server is asked for that site's
     * employees without a name filter.
     */
    private void loadEmployees(final String siteCode, String name) {
        RequestParams params = DataSyncUtils.newParams().add("siteCode", siteCode)
                .add("name", "").conversionParams("k8searchEmp");

        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                com.alibaba.fastjson.JSONObject object = null;
                try {
                    object = JSONObject.parseObject(responseInfo.result);
                } catch (Exception e) {
                    LogUtils.e(e.getMessage());
                }
                // A response that cannot be parsed leaves the list empty and ends the progress
                // dialog early.
                if (object == null) {
                    employees.clear();
                    dismissProgressDialog();
                    return;
                }
                String errorCode = object.getString("errorcode");
                // Cleared before the error code is checked, so any code other than "0000" leaves
                // no employees.
                employees.clear();
                if ("0000".equals(errorCode)) {

                    JSONArray array = object.getJSONArray("data");
                    // The adapter is updated and the dropdown is triggered only when the array has
                    // at least one entry.
                    if (array != null && array.size() > 0) {
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject obj = (JSONObject) array.get(i);
                            if (obj != null) {
                                EmpInfo emp = new EmpInfo();
                                emp.setDeptName(obj.getString("deptName"));
                                emp.setOwnerSite(obj.getString("ownerSite"));
                                emp.setEmployeeCode(obj.getString("employeeCode"));
                                emp.setEmployeeName(obj.getString("employeeName"));
                                emp.setOwnerSiteCode(obj.getString("ownerSiteCode"));
                                employees.add(emp);
                            }
                        }

                        empAdapter.setItems(employees);

                        // After 300 ms, the first character of the site code is put into the
                        // employee field with the cursor after it. With the threshold of 1, that
                        // single character runs the filter and shows the suggestions. For example,
                        // site "A123" puts "A" in the field.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                empEdit.requestFocus();
                                empEdit.setText(siteCode.substring(0, 1));
                                empEdit.setSelection(1);
                            }
                        }, 300);
                    }
                }

                dismissProgressDialog();
            }

            // On a network failure the list is cleared, but the adapter and field are not touched.
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.i(s, e);
                dismissProgressDialog();
                employees.clear();
            }

        });
    }


    /**
     * Reads only the first clip item. A clip with no items, or an item whose getText is null,
     * throws inside the try and is caught by the outer catch, so no dialog appears.
     */
    private void checkClipboard() {
        try {

            ClipboardManager ClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (ClipboardManager == null)
                return;
            android.content.ClipData data = ClipboardManager.getPrimaryClip();
            if (data == null)
                return;
            String text = data.getItemAt(0).getText().toString();
            if (!StrUtil.isEmpty(text)) {
                final String finalText = text;
                // On confirm, hyphens are stripped before the text goes into the device field, so
                // "AB-12-34" becomes "AB1234".
                DialogUtils.showCustomConfirmDialog(this, "粘贴提示", "是否将以下内容粘贴到设备号输入框\n“" + text + "”", "粘贴", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        EditTextUtils.setTextIfNotEmpty(deviceEdit, finalText.replace("-", ""));

                        // The clipboard is overwritten with empty plain text, so the same clip is
                        // not offered again on the next resume.
                        try {
                            // 清空剪切板
                            ClipboardManager mCM = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建ClipData对象
                            ClipData mClipData = ClipData.newPlainText("text", "");
                            // 添加ClipData对象到剪切板中
                            mCM.setPrimaryClip(mClipData);
                        } catch (Exception e) {
                            LogUtils.e(e.getMessage());
                        }
                    }
                });
            }

        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    /**
     * Checks run in a fixed order: site picked, employee picked, field texts, then device id. Each
     * failure shows a toast and returns before any request is sent.
     */
    private void submitBind() {
        CustomFilterBean sb = siteHelper.getSelected();
        if (sb == null) {
            showToast("请点选站点");
            return;
        }
        if (selectedEmp == null) {
            showToast("请点选员工编号");
            return;
        }

        String name = EditTextUtils.getTextString((TextView) siteEdit.getEditText());
        String empName = EditTextUtils.getTextString((TextView) empEdit);

        String code = sb.getCode();
        String empCode = selectedEmp.getEmployeeCode();
        String mDeviceId = EditTextUtils.getTextString((TextView) deviceEdit);

        // Both the visible site text and the selected code must be non-empty, so clearing the
        // field after a pick is rejected.
        if (StrUtil.isEmpty(name) || StrUtil.isEmpty(code)) {
            showToast("请点选站点");
            return;
        }

        // The employee field must still equal the picked employee's name. Picking "Li Lei" and
        // then typing one more character fails this check.
        if (StrUtil.isEmpty(empName) || StrUtil.isEmpty(empCode) || !empName.equals(selectedEmp.getEmployeeName())) {
            showToast("请点选员工编号");
            return;
        }


        if (StrUtil.isEmpty(mDeviceId)) {
            showToast("请输入设备号");
            return;
        }

        RequestParams params = DataSyncUtils.newParams().add("siteCode", code).add("empCode", empCode).add("pdaDeviceId", mDeviceId)
                .conversionParams2("insterDevice");

        showProgressDialog(true);
        sendRequest(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    String mResult = responseInfo.result;
                    LogUtils.i(" mResult = " + mResult);
                    JSONObject obj = JSONObject.parseObject(mResult);
                    String errorCode = obj.getString("errorcode");
                    // Only "0000" resets the three fields and selectedEmp, so after a failure the
                    // user can retry without re-entering anything.
                    if ("0000".equals(errorCode)) {
                        siteEdit.setText("");
                        empEdit.setText("");
                        deviceEdit.setText("");
                        selectedEmp = null;
                    }

                    // The server's errormsg is shown whatever the code, so it is the feedback for
                    // both success and failure; a null message becomes empty.
                    String info = StrUtil.emptyIfNull(obj.getString("errormsg"));
                    showToast(info);
                    LogUtils.e(info);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("数据解析异常，请重试");
                    showToast("数据解析异常，请重试");
                }
                dismissProgressDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("网络异常");
                dismissProgressDialog();
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                dismissProgressDialog();
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_device_id_bind;
    }

    /**
     * Back finishes the screen. Bind first hides the soft keyboard using the device field's window
     * token, then validates and submits.
     */
    @OnClick({R.id.id_actionbar_theme1_break, R.id.id_btn_Bind})
    @Override
    public void setViewOnClickListen(View v) {
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break:
                finish();
                break;
            case R.id.id_btn_Bind://绑定
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(deviceEdit.getWindowToken(), 0);
                submitBind();
                break;
        }
    }

    @Override
    public void onFilter(int requestCode, int siteType, CustomFilterBean sb) {
        if (siteType == 1) {
            selectedEmp = null;
            if (sb == null) {
                siteHelper.setSelectedBean((CustomFilterBean) null);
            } else {
                loadEmployees(sb.getCode(), sb.getName());
            }
        }
    }

    @Override
    public void initData() {
        titleView.setText(R.string.device_id_bind_title);
        // Visible-password variation gives a plain text keyboard without word suggestions, so the
        // device id is entered exactly as typed.
        deviceEdit.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        siteEdit.getLinearLayout().setBackgroundColor(Color.WHITE);

        employees = new ArrayList<EmpInfo>();
        siteHelper = new SuggestWatcher(this, siteEdit, 1);
        siteHelper.setCallback(1, this);
        empAdapter = new EmpFilterAdapter(employees, this);
        empEdit.setAdapter(empAdapter);
        // A threshold of 1 lets the single character written by loadEmployees start filtering.
        empEdit.setThreshold(1);
        empEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field is replaced by the employee's name with the cursor at the end;
                // submitBind later compares the field text against this name.
                selectedEmp = (EmpInfo) parent.getItemAtPosition(position);
                if (selectedEmp != null) {
                    String name = selectedEmp.getEmployeeName();
                    empEdit.setText(name);
                    empEdit.setSelection(name.length());
                }
            }
        });

    }

    // 检查剪切板，提示粘贴设备号
    @Override
    protected void onResume() {
        // Runs on every resume, so an id copied in another app is offered when the user comes
        // back.
        checkClipboard();
        super.onResume();
    }

}
