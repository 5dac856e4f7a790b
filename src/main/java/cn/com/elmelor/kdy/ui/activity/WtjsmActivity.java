/*
 * Registers problem parcels on a form and keeps them in a local database for later upload. A bill
 * code is typed, scanned or posted over EventBus; once it is accepted, the sending site is looked
 * up from the server. The user also picks a reason through ProblemCodeInputHelper and may attach
 * up to three photos or videos through PhotoPopWindow. On confirm, sendUploadMessage validates the
 * form, saves a Problem row plus one WtjsmImgInfo row per attached file, then clears the form. The
 * list below shows rows not yet uploaded, and the user can delete them. The photo dialog is
 * created lazily and rebuilt after state saving, and the per-slot paths survive activity
 * recreation through the instance state bundle.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.elmelor.kdy.base.BaseTitleActivity;
import cn.com.elmelor.kdy.bean.CustomFilterBean;
import cn.com.elmelor.kdy.bean.NameAndValue;
import cn.com.elmelor.kdy.bean.SeriesScanBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.Problem;
import cn.com.elmelor.kdy.db.WtjsmImgInfo;
import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.RequestListener;
import cn.com.elmelor.kdy.ui.view.input.CustomEditText;
import cn.com.elmelor.kdy.ui.view.picker.PhotoPopWindow;
import cn.com.elmelor.kdy.ui.view.picker.SuggestWatcher;
import cn.com.elmelor.kdy.utils.AppUtil;
import cn.com.elmelor.kdy.utils.CodeRuleMatcher;
import cn.com.elmelor.kdy.utils.DataSyncUtils;
import cn.com.elmelor.kdy.utils.DbRecordUtils;
import cn.com.elmelor.kdy.utils.PasswordMaskTransformation;
import cn.com.elmelor.kdy.utils.ProblemCodeInputHelper;
import cn.com.elmelor.kdy.utils.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.adapter.BaseListAdapter;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.EditTextUtils;
import com.melnodex.lib.util.ImageUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.melnodex.lib.util.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//问题件
public class WtjsmActivity extends BaseTitleActivity {
    /**
     * Can be null after saving state or saving images, so every use goes through
     * ensurePhotoDialog, which rebuilds it.
     */
    private PhotoPopWindow photoSelectDialog;//拍照弹窗

    @ViewInject(R.id.view_edittext_erweima)
    private CustomEditText waybillEditText;//运单号
    @ViewInject(R.id.activity_wtjsm_custom_reason)
    private CustomEditText reasonEditText;//问题原因
    @ViewInject(R.id.view_photo_image1)
    private ImageView photoImage1;
    @ViewInject(R.id.view_photo_image2)
    private ImageView photoImage2;
    @ViewInject(R.id.view_photo_image3)
    private ImageView photoImage3;
    @ViewInject(R.id.activity_wtjsm_edt_remark)
    private EditText remarkEditText;//其他原因

    @ViewInject(R.id.activity_wtjsm_sendsite)
    private CustomEditText sendSiteEditText;//寄件网点
    @ViewInject(R.id.activity_wtjsm_listview)
    private ListView problemListView;//运单号列表

    /**
     * Backs the list view. It starts with the unuploaded rows from the database, and each new
     * record is inserted at index 0.
     */
    private List<Problem> problemList;//运单列表
    private ProblemAdapter problemAdapter;//运单列表adapter
    /**
     * Holds the reason the user picked; sendUploadMessage reads its type and code from
     * getSelectedProblem.
     */
    private ProblemCodeInputHelper problemTypeHelper;
    @ViewInject(R.id.id_actionbar_theme1_title)
    private TextView titleText;
    private SuggestWatcher siteSuggestPopup;


    /**
     * For each of the three slots, an image path and a video path are kept side by side;
     * chooseMediaEntry decides which one is saved.
     */
    private String imagePath1;
    private String imagePath2;

    private String imagePath3;//拍照照片文件的路径
    private String videoPath1;
    private String videoPath2;
    private String videoPath3;

    /**
     * Routes a picker result to one of three slots by its tag ("1111", "2222", "3333"). It stores
     * the path and video path, then shows the bitmap, or a 600x400 thumbnail made from the path
     * when no bitmap is given. Any other tag is ignored.
     */
    private PhotoPopWindow.VideoCallback photoSelectCallback = new PhotoPopWindow.VideoCallback() {
        @Override
        public void onClick(String tagStr, String str, Bitmap bitmap, String videoPath) {
            ImageView imageView = null;
            switch (tagStr) {
                case "1111":
                    imagePath1 = str;
                    videoPath1 = videoPath;
                    imageView = WtjsmActivity.this.photoImage1;
                    break;
                case "2222":
                    imagePath2 = str;
                    videoPath2 = videoPath;
                    imageView = WtjsmActivity.this.photoImage2;
                    break;
                case "3333":
                    imagePath3 = str;
                    videoPath3 = videoPath;
                    imageView = WtjsmActivity.this.photoImage3;
                    break;
                default:
                    return;
            }
            imageView.setImageBitmap(bitmap != null ? bitmap : ImageUtils.createThumbnail(str, 600, 400));

            // With neither a bitmap nor a path the slot is being reset, as when restoreImagesState
            // replays empty slots, so the placeholder image replaces whatever was set above.
            if (bitmap == null && str == null) {//选拍照
                imageView.setImageResource(R.mipmap.czjc_005);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    };

    /**
     * Picks one file per slot, and a video takes priority over an image. For example, videoPath ""
     * with imagePath "/a.jpg" gives ("0", "/a.jpg"), and a non-empty videoPath gives ("1",
     * videoPath). It returns null when both are empty, so the caller skips the slot.
     */
    private NameAndValue chooseMediaEntry(String videoPath, String imagePath) {
        String mediaType;
        String mediaPath;
        if (!StringUtils.isNullOrEmpty(videoPath)) {
            mediaType = "1";
            mediaPath = videoPath;
        } else if (!StringUtils.isNullOrEmpty(imagePath)) {
            mediaType = "0";
            mediaPath = imagePath;
        } else {
            mediaType = "0";
            mediaPath = "";
        }
        if (StringUtils.isNullOrEmpty(mediaPath)) {
            return null;
        }
        return new NameAndValue(mediaType, mediaPath);
    }

    /**
     * Writes each slot's bitmap, image path and video path under fixed keys; restoreImagesState
     * must read the same keys.
     */
    private void saveImagesState(Bundle outState) {//存储图片InstanceState
        LogUtils.i("存储图片InstanceState saveImgPathBitmap");
        outState.putParcelable("bitmap1", photo1);
        outState.putString("imagePath1", imagePath1);
        outState.putString("videoPath1", videoPath1);
        outState.putParcelable("bitmap2", photo2);
        outState.putString("imagePath2", imagePath2);
        outState.putString("videoPath2", videoPath2);
        outState.putParcelable("bitmap3", photo3);
        outState.putString("imagePath3", imagePath3);
        outState.putString("videoPath3", videoPath3);
        LogUtils.i("存储图片InstanceState saveImgPathBitmap imagePath1= " + imagePath1);

    }

    /**
     * Reads the three slots back and replays photoSelectCallback for each one, so the image views
     * are redrawn as well as the fields restored; empty slots fall back to the placeholder.
     */
    private void restoreImagesState(Bundle savedInstanceState) {//取图片信息InstanceState
        imagePath1 = savedInstanceState.getString("imagePath1");
        videoPath1 = savedInstanceState.getString("videoPath1");
        photo1 = savedInstanceState.getParcelable("bitmap1");
        photoSelectCallback.onClick("1111", imagePath1, photo1, videoPath1);
        imagePath2 = savedInstanceState.getString("imagePath2");
        videoPath2 = savedInstanceState.getString("videoPath2");
        photo2 = savedInstanceState.getParcelable("bitmap2");
        photoSelectCallback.onClick("2222", imagePath2, photo2, videoPath2);
        imagePath3 = savedInstanceState.getString("imagePath3");
        videoPath3 = savedInstanceState.getString("videoPath3");
        photo3 = savedInstanceState.getParcelable("bitmap3");
        photoSelectCallback.onClick("3333", imagePath3, photo3, videoPath3);
        LogUtils.i("取图片信息InstanceState getImgPathBitmap --imagePath1 =  " + imagePath1);
        LogUtils.i("取图片信息InstanceState getImgPathBitmap --imagePath2 =  " + imagePath2);
    }

    /**
     * Saves one WtjsmImgInfo row for each non-empty slot, in slot order, with the same bill code
     * and operation time as the Problem record. Save failures are only logged, so the Problem row
     * is kept even if a file row fails.
     */
    private void saveImageInfos(String billcode, String opTime) {
        List<NameAndValue> mediaEntries = new ArrayList<>();
        NameAndValue firstEntry = chooseMediaEntry(videoPath1, imagePath1);
        if (firstEntry != null) {
            mediaEntries.add(firstEntry);
        }
        NameAndValue secondEntry = chooseMediaEntry(videoPath2, imagePath2);
        if (secondEntry != null) {
            mediaEntries.add(secondEntry);
        }
        NameAndValue thirdEntry = chooseMediaEntry(videoPath3, imagePath3);
        if (thirdEntry != null) {
            mediaEntries.add(thirdEntry);
        }
        String occurrenceMan = PrefsHelper.getString(this, "empname");//操作人
        String site = PrefsHelper.getString(this, "sitename");//网点
        String sitecode = PrefsHelper.getString(this, "sitecode");//网点编号
        for (int i = 0; i < mediaEntries.size(); i++) {
            WtjsmImgInfo img = new WtjsmImgInfo();
            img.setId(DbRecordUtils.generateUuid());//id
            img.setRecordName(occurrenceMan);//操作人
            img.setSite(site);//网点名称
            img.setSiteCode(sitecode);//网点编号
            img.setBillCode(billcode);//运单号
            img.setImgstr1(mediaEntries.get(i).getContent());//文件路径
            img.setImgstr2(opTime);//操作时间
            img.setImgstr3("2");
            // Name "1" is the video marker from chooseMediaEntry, so videos are stored as MP4 and
            // everything else as jpg.
            img.setPicFormat("1".equals(mediaEntries.get(i).getName()) ? "MP4" : "jpg");//文件格式
            img.setIsupload("0");//是否上传
            img.setPicType("14");//照片类型
            boolean isSaveSuccess = DbRecordUtils.saveWtjsmImgInfo(this, dbUtils, img);
            LogUtils.i(isSaveSuccess ? "保存成功" : "本地数据错误，请卸载APP之后重新安装");
        }
        // Resets the whole form once the rows are written: placeholders, slot paths, the text
        // fields and the dialog, which ensurePhotoDialog recreates on the next tap.
        photoImage1.setImageResource(R.mipmap.czjc_005);
        photoImage2.setImageResource(R.mipmap.czjc_005);
        photoImage3.setImageResource(R.mipmap.czjc_005);
        photoSelectDialog = null;
        imagePath1 = null;
        imagePath2 = null;
        imagePath3 = null;
        videoPath1 = null;
        videoPath2 = null;
        videoPath3 = null;
        sendSiteEditText.setText("");
        remarkEditText.setText("");
        reasonEditText.setText("");
        waybillEditText.setText("");
    }

    /**
     * Splits on "-" and keeps only the part before the first dash when the full code fails the
     * rule but that part passes it. For example, for "A-1" where only "A" matches, "A" is
     * returned. A code with no dash comes back unchanged, because arr[0] is then the whole string.
     */
    private String normalizeBillCode(String warbillCodeStr) {
        String[] arr = warbillCodeStr.split("-");
        if (!CodeRuleMatcher.matchesZhuRule(this, warbillCodeStr) && CodeRuleMatcher.matchesZhuRule(this, arr[0])) {
            return arr[0];
        }
        return warbillCodeStr;
    }

    /**
     * Asks the server for the sending site of a bill code and fills the site field. The site code
     * goes into the field's tag, which sendUploadMessage falls back on when no suggestion was
     * picked.
     */
    private void querySendSite(String warbillCodeStr) {//查寄件网点
        if (StringUtils.isNullOrEmpty(warbillCodeStr)) {
            return;
        }
        RequestParams params = DataSyncUtils.newParams().add("billCode", warbillCodeStr).conversionParams2("qryProblemSendSite");//查寄件网点
        requestData(HttpRequest.HttpMethod.POST, ApiUrls.oddppsDisposeUrl, params, new RequestListener() {
            @Override
            public void onSuccess(String txt) {
                JSONObject obj = JSONObject.parseObject(txt);
                // Auto-select is on only while the response is written into the field and is
                // switched off again right after.
                siteSuggestPopup.setAutoSelect(true);
                // A null response clears the site. A response with an empty siteName leaves the
                // field and its tag as they were.
                if (obj == null) {
                    WtjsmActivity.this.sendSiteEditText.setText("");
                } else {
                    String site = obj.getString("siteName");
                    String sitecode = obj.getString("siteCode");
                    if (!TextUtils.isEmpty(site)) {
                        WtjsmActivity.this.sendSiteEditText.setText(site);
                        WtjsmActivity.this.sendSiteEditText.setTag(sitecode);
                    }
                }
                siteSuggestPopup.setAutoSelect(false);
            }
        });
    }

    /**
     * Checks the form in order: reason text, a selected reason, a bill code, whether it matches a
     * code rule, remark length and sending site. The first failure chooses the toast. A successful
     * save returns early, so no toast is shown.
     */
    private void sendUploadMessage() {
        String errorMessage = null;
        // An empty reason leaves errorMessage null, so the final toast shows "请选择类型". Text with no
        // selected reason is cleared and gives the same toast.
        if (TextUtils.isEmpty(reasonEditText.getText().toString())) {//问题原因
        } else if (problemTypeHelper.getSelectedProblem() == null) {
            reasonEditText.setText("");
        } else {
            String billCode = waybillEditText.getEditText().getText().toString().toUpperCase();
            if (StringUtils.isNullOrEmpty(billCode)) {
                errorMessage = "请输入运单编号";
            } else {
                billCode = billCode.toUpperCase();
                if (!CodeRuleMatcher.matchesAnyCodeRuleWithDai(this, billCode)) {
                    errorMessage = "请输入正确的运单编号";
                } else {
                    String otherReason = remarkEditText.getText().toString();//其他原因
                    // Remarks of more than 200 characters are rejected; exactly 200 is accepted.
                    if (otherReason != null && otherReason.length() > 200) {
                        errorMessage = "原因不能超过200个字符";
                    } else if (!StringUtils.isNullOrEmpty(sendSiteEditText.getText())) {
                        Problem problem = new Problem();
                        problem.setId(DbRecordUtils.generateUuid());//id
                        problem.setProblemType("问题件");
                        problem.setBillCode(billCode);//单号
                        problem.setProblemReasion(problemTypeHelper.getSelectedProblem().getProblemType());//问题原因     取下拉框的值
                        problem.setRegisterMan(PrefsHelper.getString(this, "empname"));//登记人
                        problem.setRegisterSite(PrefsHelper.getString(this, "sitename"));//登记网点
                        problem.setSendSite(sendSiteEditText.getText());//寄件网点
                        CustomFilterBean selectedSite = siteSuggestPopup.getSelected();
                        // A site picked from the suggestion popup wins over the code left in the
                        // tag by querySendSite.
                        problem.setSendSiteCode(selectedSite != null ? selectedSite.getCode() : ((String) sendSiteEditText.getTag()));
                        problem.setIsupload("0");//是否上传
                        problem.setUploadtime("");//上传时间
                        // The remark defaults to the reason type and is overwritten below only
                        // when the user typed a remark.
                        problem.setRemark(problemTypeHelper.getSelectedProblem().getProblemType());//其他原因
                        problem.setOptDate(DateUtils.getCurrentDate());


                        if (!StringUtils.isNullOrEmpty(remarkEditText.getText().toString())) {
                            problem.setRemark(remarkEditText.getText().toString());//其他原因
                        }

                        problem.setColumn1(DateUtils.getCurrentDateTime());//操作时间
                        problem.setColumn2(PrefsHelper.getString(this, "empcode"));//操作员编号
                        problem.setColumn3(problemTypeHelper.getSelectedProblem().getProblemCode());//原因编号
                        // Column4 copies Column1 so the image rows saved below carry the same
                        // timestamp as this record.
                        problem.setColumn4(problem.getColumn1());//时间
                        problem.setOpTime(DateUtils.getCurrentDateTime());//操作时间
                        if (DbRecordUtils.saveProblem(this, dbUtils, problem)) {
                            // Only the image paths are tested here. For each slot that is then
                            // saved, chooseMediaEntry still prefers its video path.
                            if (StringUtils.isValidString(imagePath1) || StringUtils.isValidString(imagePath2) || StringUtils.isValidString(imagePath3)) {
                                saveImageInfos(problem.getBillCode(), problem.getColumn4());
                            }
                            waybillEditText.setText("");
                            problemList.add(0, problem);
                            problemAdapter.setItems(problemList);
                        } else {
                            showToast("本地数据错误，请卸载APP之后重新安装");
                        }
                        return;
                    } else {
                        errorMessage = "请输入寄件网点";
                    }
                }
            }
        }
        showToast(errorMessage != null ? errorMessage : "请选择类型");
    }

    /**
     * Creates the dialog only when it is null and re-attaches the slot callback; callers use it
     * before each dialog access.
     */
    private void ensurePhotoDialog() {
        if (photoSelectDialog == null) {
            photoSelectDialog = new PhotoPopWindow(this, titleText, true);
            photoSelectDialog.setVideoCallback(photoSelectCallback);
        }
    }

    /**
     * Loads every Problem with isupload "0" into the list. On a DbException the error is only
     * printed and the list stays as it was.
     */
    private void loadUnuploadedProblems() {
        List<Problem> all = null;
        try {
            all = this.dbUtils.findAll(Selector.from(Problem.class)
                    .where("isupload", "=", "0"));
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        if (all != null) {
            problemList.addAll(all);
            problemAdapter.setItems(problemList);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_wtjsm;
    }

    /**
     * Builds the form in order. The adapter is attached to the list before loadUnuploadedProblems
     * fills it, and EventBus is registered here and unregistered in onDestroy.
     */
    @Override
    public void initData() {
        titleText.setText("问题件登记");
        // The reason field can't be typed into; its value comes from ProblemCodeInputHelper.
        reasonEditText.getEditText().setEnabled(false);

        photoSelectDialog = new PhotoPopWindow(this, titleText, true);//上传对话框
        problemList = new ArrayList<>();


        problemTypeHelper = new ProblemCodeInputHelper(this, reasonEditText);
        problemAdapter = new ProblemAdapter(this);//运单列表

        problemListView.setAdapter(problemAdapter);
        problemAdapter.setItems(problemList);

        EditTextUtils.setNumericInputType(waybillEditText.getEditText());
        waybillEditText.getEditText().setTransformationMethod(new PasswordMaskTransformation());
        waybillEditText.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the bill code field triggers the site lookup; querySendSite ignores
                // empty codes.
                if (!hasFocus) {//失去焦点
                    LogUtils.i("光标");
                    String warbillCodeStr = waybillEditText.getText();
                    querySendSite(warbillCodeStr);//对单号编辑框进行监听，当单号编辑框失去焦点时加载网点（寄件网点）
                }

            }
        });
        waybillEditText.setOnClickImageView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WtjsmActivity.this, MipcaCaptureActivity.class);
                // Request code 200 is the scanner result handled in onActivityResult.
                startActivityForResult(intent, 200);
            }
        });
        try {
            EventBus.getDefault().register(this);//注册
        } catch (Exception e) {
            e.printStackTrace();
            showToast("onCreate register error" + e.getMessage());
        }
        siteSuggestPopup = new SuggestWatcher(this, sendSiteEditText, 1);
        initUploadButton();
        loadUnuploadedProblems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK or result code 102 go on; any other result is dropped for every request
        // code.
        if (resultCode != RESULT_OK && resultCode != 102) {
            return;
        }

        switch (requestCode) {
            case 200:
                String warbillCodeStr = data.getStringExtra("result");
                // A scanned code must match a code rule before it is normalized and written to the
                // field; otherwise only a toast is shown.
                if (!CodeRuleMatcher.matchesAnyCodeRuleWithDai(this, warbillCodeStr)) {
                    showToast("运单编号错误");
                    return;
                }

                warbillCodeStr = normalizeBillCode(warbillCodeStr);
                waybillEditText.setText(warbillCodeStr);//单号编辑框
                querySendSite(warbillCodeStr);//查寄件网点

                LogUtils.i(" out--  二维码");
                return;
            case 100:
            case 400:
            case 401:
            case 403:
                // These request codes belong to the photo dialog, so it is made sure to exist
                // before the result is passed on to it.
                ensurePhotoDialog();
                photoSelectDialog.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    protected void onDestroy() {
        // The popups are dismissed before super.onDestroy, and any exception from them is
        // swallowed so that teardown always continues.
        try {
            if (siteSuggestPopup != null) {
                siteSuggestPopup.dismissPopup();
            }
            if (photoSelectDialog != null) {
                photoSelectDialog.dismiss();
            }
            if (problemTypeHelper != null) {
                problemTypeHelper.dismissPopup();
            }
        } catch (Exception ignore) {
        }
        super.onDestroy();
        try {
            EventBus.getDefault().unregister(this);//注销
        } catch (Exception e) {
            e.printStackTrace();
            showToast("onCreate register error" + e.getMessage());
        }
    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 100 is passed on to the photo dialog; other permission results are
        // left to the base class.
        switch (requestCode) {
            case 100://点击问题件里面出现的照相
                ensurePhotoDialog();
                photoSelectDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The dialog is rebuilt first because onSaveInstanceState set it to null.
        ensurePhotoDialog();

        if (photoSelectDialog != null) {
            LogUtils.i("取框和图onRestoreInstanceState in1-- " + photoSelectDialog.getTempFileName() + " ----- " + photoSelectDialog.getTempFilePath());
            // The keys are crossed on purpose to match onSaveInstanceState: the temp file name is
            // stored under "filePath" and the temp path under "tempFile".
            photoSelectDialog.setTempFileName(savedInstanceState.getString("filePath"));
            photoSelectDialog.setTempFilePath(savedInstanceState.getString("tempFile"));
            photoSelectDialog.setType(savedInstanceState.getString("type"));
            restoreImagesState(savedInstanceState);
            photoSelectDialog.setVideoCallback(photoSelectCallback);
            LogUtils.i("取框和图onRestoreInstanceState in2-- " + photoSelectDialog.getTempFileName() + " ----- " + photoSelectDialog.getTempFilePath());
        }
        // Bill code and site text are restored through emptyIfNull, so a missing key gives an
        // empty field.
        waybillEditText.setText(StrUtil.emptyIfNull(savedInstanceState.getString("erWeimStr")));
        sendSiteEditText.setText(StrUtil.emptyIfNull(savedInstanceState.getString("sendSiteStr")));
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        String erWeimStr = StrUtil.emptyIfNull(waybillEditText.getText());
        String sendSiteStr = StrUtil.emptyIfNull(sendSiteEditText.getText());
        outState.putString("erWeimStr", erWeimStr);
        outState.putString("sendSiteStr", sendSiteStr);
        if (photoSelectDialog != null) {
            LogUtils.i("onSaveInstanceState out-- " + photoSelectDialog.getTempFileName() + " ----- " + photoSelectDialog.getTempFilePath());
            LogUtils.i("存框和图onSaveInstanceState in1-- " + photoSelectDialog.getTempFileName() + " ----- " + photoSelectDialog.getTempFilePath());
            outState.putString("filePath", photoSelectDialog.getTempFileName());
            outState.putString("tempFile", photoSelectDialog.getTempFilePath());
            outState.putString("type", photoSelectDialog.getType());
            LogUtils.i("存框和图onSaveInstanceState in2-- " + photoSelectDialog.getTempFileName() + " ----- " + photoSelectDialog.getTempFilePath());
        }
        saveImagesState(outState);
        // The dialog is dropped after saving; onRestoreInstanceState and the click handlers
        // rebuild it with ensurePhotoDialog.
        photoSelectDialog = null;
    }

    //事件回调方法-运行在主线程
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScanCall(String event) {
        String warbillCodeStr = event;
        if (!CodeRuleMatcher.matchesAnyCodeRuleWithDai(this, warbillCodeStr)) {
            showToast("运单编号错误");
            EventBus.getDefault().post(new SeriesScanBean(500, event));
        } else {
            warbillCodeStr = normalizeBillCode(warbillCodeStr);
            waybillEditText.setText(warbillCodeStr);
            querySendSite(warbillCodeStr);//扫描后查寄件网点
        }
    }

    @OnClick({R.id.id_actionbar_theme1_break, R.id.view_photo_image1, R.id.view_photo_image2, R.id.view_photo_image3, R.id.view_confirm_btn_sure})
    @Override
    public void setViewOnClickListen(View v) {
        // The picker is opened with a slot tag, and photoSelectCallback uses that tag to decide
        // which image view and paths it fills.
        switch (v.getId()) {
            case R.id.id_actionbar_theme1_break://返回
                finish();
                return;
            case R.id.view_confirm_btn_sure://确定
                // The keyboard is hidden before validation so the toast and the refreshed list are
                // not covered.
                AppUtil.hideKeyboard(this, waybillEditText.getEditText());
                sendUploadMessage();

                break;
            case R.id.view_photo_image1:
                ensurePhotoDialog();
                photoSelectDialog.showVideoPicker("1111", photoSelectCallback);
                break;
            case R.id.view_photo_image2:
                ensurePhotoDialog();
                photoSelectDialog.showVideoPicker("2222", photoSelectCallback);
                break;
            case R.id.view_photo_image3:
                ensurePhotoDialog();
                photoSelectDialog.showVideoPicker("3333", photoSelectCallback);
                break;
        }
    }

    /**
     * Shows one bill code per row, with a delete area that removes the record from the database
     * and the list.
     */
    public class ProblemAdapter extends BaseListAdapter {

        public ProblemAdapter(Context context) {
            super(context);
        }


        @Override
        public View getItemView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.item_wtjsm, null);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Problem item = (Problem) items.get(position);
            holder.contentText.setText(item.getBillCode());
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Deletion goes ahead only when the database still has this id with
                        // isupload "0". Rows already marked uploaded only show a toast.
                        List<Problem> deleteList = dbUtils.findAll(Selector.from(Problem.class).where("id", "=", problemList.get(position).getId())
                                .and("isupload", "=", "0"));
                        if (deleteList != null && deleteList.size() > 0) {

                            // The database row is deleted before the list entry is removed, so a
                            // DbException leaves both in place and shows "删除错误".
                            dbUtils.delete(problemList.get(position));
                            problemList.remove(position);
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(context, "数据已上传，不能删除", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } catch (DbException e) {
                        showToast("删除错误");
                    }
                }
            });

            return convertView;
        }

        /**
         * Its fields are filled by ViewUtils.inject when a row view is first inflated, and the
         * holder is then reused through the view's tag.
         */
        public final class ViewHolder {
            @ViewInject(R.id.item_wtjsm_txt1)
            private TextView contentText;//运单号


            @ViewInject(R.id.item_wtjsm_lydel)
            private LinearLayout deleteLayout;
        }


    }


}
