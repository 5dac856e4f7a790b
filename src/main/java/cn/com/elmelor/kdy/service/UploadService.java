/*
 * Uploads locally stored records that are not yet sent, on two worker threads, and reports when
 * both threads finish. startUpload first counts pending rows for the employee saved in preferences
 * across nine tables. It then resets the app's upload state, creates the DAO and starts
 * RecordUploadTask and ImageUploadTask. The record task sends one record per request, while the
 * image task turns stored picture paths into Base64 strings and passes a chunk size of 2. Each
 * helper hands the inherited upload methods an update statement with an id placeholder and calls
 * an app setter after its last chunk; the two done flags, guarded by the instance lock, decide
 * when the listener is told.
 */
package cn.com.elmelor.kdy.service;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import org.greenrobot.eventbus.EventBus;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.elmelor.kdy.bean.UploadState;
import cn.com.elmelor.kdy.bean.WtjsmImgBean;
import cn.com.elmelor.kdy.contacts.ApiUrls;
import cn.com.elmelor.kdy.db.CheckInfo;
import cn.com.elmelor.kdy.db.IdCardInfo;
import cn.com.elmelor.kdy.db.LcjInto;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.db.OptImg;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.db.Problem;
import cn.com.elmelor.kdy.db.WtjsmImgInfo;
import cn.com.elmelor.kdy.db.ZjlrInfo;
import cn.com.elmelor.kdy.utils.ImageUtils;

import com.alibaba.fastjson.JSONObject;
import com.melnodex.lib.util.DateUtils;
import com.melnodex.lib.util.PrefsHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据上传交互类
 *
 */
public class UploadService extends BaseUpload {

    /**
     * Created afresh in startUpload just before the worker threads start; it is null until the
     * first upload run begins, so the tasks must not run before that.
     */
    private UnuploadedDataDao dao;

    /**
     * Listener told about the start and the finish; it may be null and is only called when
     * showTips is true.
     */
    private MyService.UploadListener callback;

    /**
     * Overwritten on every startUpload call and read later on the handler thread by notifyIfReady,
     * so a second call changes what the first run reports.
     */
    private boolean showTips;//是否显示提示并回调

    /**
     * Each flag is set by exactly one worker task while holding the instance lock, and startUpload
     * clears both before launching threads; the run counts as finished only when both are true.
     */
    private boolean dataUploadDone = false;
    private boolean imageUploadDone = false;

    /**
     * Built with no looper argument, so it binds to the looper of the thread that constructs this
     * service; runnables posted to it run there, not on the worker threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public UploadService(Context context, DbUtils db) {
        super(context, db);
    }

    /**
     * Sends picture-bearing records in a fixed order: signed operations with pictures, operation
     * pictures, ID card pictures, checks, then problem pictures grouped by imgstr2. When a kind
     * has no rows, its app setter is called directly with false, just as the helper would after
     * its last chunk, so each setter is reached whether or not data existed.
     */
    class ImageUploadTask implements Runnable {

        @Override
        public void run() {
            //查询签收图片
            List<OptInfo> signedOptsWithImg = dao.getSignedOptsWithImg();

            ///UPLOAD-OPT_SIGN_PICTURE
            if (signedOptsWithImg != null && signedOptsWithImg.size() > 0) {

                // A chunk size of 2 is passed; the loop index and the chunk count go to the helper
                // so it can tell when it is handling the final chunk.
                List<List<OptInfo>> partitionSignPics = partition(signedOptsWithImg, 2);

                for (int index = 0; index < partitionSignPics.size(); index++) {
                    List<OptInfo> optInfos = partitionSignPics.get(index);
                    uploadOptSignPics(optInfos, index, partitionSignPics.size());
                }

            } else {
                app.setOptSignPicDone(false);
            }

            /// 得到未上传的OPT_IMG
            List<OptImg> unuploadedOptImgs = dao.getUnuploadedOptImgs();

            //UPLOAD-OPT_IMG
            if (unuploadedOptImgs != null && unuploadedOptImgs.size() > 0) {

                List<List<OptImg>> partitionOptImgs = partition(unuploadedOptImgs, 2);

                for (int index = 0; index < partitionOptImgs.size(); index++) {
                    uploadOptImgs(partitionOptImgs.get(index), index, partitionOptImgs.size());
                }
            } else {
                app.setOptImgDone(false);
            }

            /// 得到未上传的ID_CARD
            List<IdCardInfo> idCards = dao.getUnuploadedIdCards();
            //UPLOAD-ID_CARD

            if (idCards != null && idCards.size() > 0) {

                List<List<IdCardInfo>> partitionIdCardInfos = partition(idCards, 2);

                for (int index = 0; index < partitionIdCardInfos.size(); index++) {
                    List<IdCardInfo> idCardInfos = partitionIdCardInfos.get(index);
                    uploadIdCardPics(idCardInfos, index, partitionIdCardInfos.size());
                }
            } else {
                app.setIdCardDone(false);
            }


            /// 得到未上传的CHECK
            List<CheckInfo> checks = dao.getUnuploadedChecks();
            //UPLOAD-Check

            if (checks != null && checks.size() > 0) {

                List<List<CheckInfo>> partitionChecks = partition(checks, 2);

                for (int index = 0; index < partitionChecks.size(); index++) {
                    List<CheckInfo> checkInfoList = partitionChecks.get(index);
                    uploadChecks(checkInfoList, index, partitionChecks.size());
                }
            } else {
                app.setCheckDone(false);
            }

            /**
             * 获取需上传的问题件上扫图片
             */
            List<WtjsmImgInfo> wtjsmImgs = dao.getUnuploadedWtjsmImgs();

            /**
             * 将图片按登记时间分组
             */
            if (wtjsmImgs != null && wtjsmImgs.size() > 0) {

                // Each pass takes the first remaining image and every other image with an equal
                // imgstr2, uploads that group, then removes it, so the list shrinks by at least
                // one item per pass and the loop ends. Example: imgstr2 values A, B, A give a
                // first group of items 0 and 2, then a second group holding item 1.
                while (wtjsmImgs.size() > 0) {
                    List<WtjsmImgInfo> tempWtjsmImgs = new ArrayList<>();
                    /**
                     * 每次取相同登记时间的图片进行打包上传
                     */

                    tempWtjsmImgs.add(wtjsmImgs.get(0));

                    for (int i = 1; i < wtjsmImgs.size(); i++) {
                        // Compares against the first item with equals, so the first item's imgstr2
                        // must be non-null; items with a null imgstr2 later in the list simply do
                        // not match.
                        if (wtjsmImgs.get(0).getImgstr2().equals(wtjsmImgs.get(i).getImgstr2())) {
                            tempWtjsmImgs.add(wtjsmImgs.get(i));
                        }
                    }

                    List<List<WtjsmImgInfo>> partitionWtjsmImgs = partition(tempWtjsmImgs, 2);
                    for (int index = 0; index < partitionWtjsmImgs.size(); index++) {
                        uploadWtjsmImgs(partitionWtjsmImgs.get(index), index, partitionWtjsmImgs.size());
                    }

                    // removeAll drops the very objects just collected, item 0 included, which is
                    // what keeps the while loop making progress.
                    wtjsmImgs.removeAll(tempWtjsmImgs);

                }

            } else {

                app.setWtjsmImgDone(false);
            }


            // Setting the flag and checking both flags under one lock means only the task that
            // finishes second sees both true, so the finish notification is posted once per run.
            synchronized (UploadService.this) {
                imageUploadDone = true;

                notifyIfReady();
            }

        }
    }

    /**
     * Must be called while holding the instance lock. When both flags are true it posts to
     * handler, so onUploadFinished runs on the handler's thread, and only if showTips is set and a
     * callback is present.
     */
    private void notifyIfReady() {
        if (imageUploadDone && dataUploadDone) {


            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (showTips && callback != null) {
                        callback.onUploadFinished();
                    }
                }
            });

        }
    }


    //区分不同的上传记录类型
    class RecordUploadTask implements Runnable {
        /**
         * Sends records without pictures in this order: scan operations, sign-offs without a
         * picture, problems, bill records, LcjInto and ZjlrInfo records. Most kinds are serialised
         * to JSON here before the helper call; LuDanInfo chunks are passed as lists and serialised
         * inside uploadLuDans.
         */
        @Override
        public void run() {
            //UPLOAD-REC
            List<OptInfo> unuploadedScanOpts = dao.getUnuploadedScanOpts();
            //上报操作记录，每次一条
            if (unuploadedScanOpts != null && unuploadedScanOpts.size() != 0) {

                // With a chunk size of 1, each request carries the JSON array of a single
                // partition, and size equals the number of partitions, so the setter fires after
                // the last one.
                List<List<OptInfo>> partitionOptInfos = partition(unuploadedScanOpts, 1);

                for (int index = 0; index < partitionOptInfos.size(); index++) {
                    String content = JSONObject.toJSONString(partitionOptInfos.get(index));
                    uploadOptRecord(content, index, partitionOptInfos.size());
                }
            } else {
                app.setOptRecordDone(false);
            }

//            没有图片的签收操作单
            List<OptInfo> signedOptsWithoutImg = dao.getSignedOptsWithoutImg();
            if (signedOptsWithoutImg != null && signedOptsWithoutImg.size() > 0) {
                //UPLOAD-OPT_SIGN

                List<List<OptInfo>> partitionSigns = partition(signedOptsWithoutImg, 1);

                for (int index = 0; index < partitionSigns.size(); index++) {
                    String content = JSONObject.toJSONString(partitionSigns.get(index));
                    uploadOptSign(content, index, partitionSigns.size());
                }
            } else {
                app.setOptSignDone(false);
            }


            /// 得到未上传的PROBLEM
            List<Problem> problems = dao.getUnuploadedProblems();

            //UPLOAD-PROBLEM
            if (problems != null && problems.size() > 0) {

                List<List<Problem>> partitionProblems = partition(problems, 1);

                for (int index = 0; index < partitionProblems.size(); index++) {
                    String content = JSONObject.toJSONString(partitionProblems.get(index));
                    uploadProblem(content, index, partitionProblems.size());
                }
            } else {
                app.setProblemDone(false);
            }

            //得到未上传的单据
            List<LuDanInfo> luDanInfos = dao.getUnuploadedLuDans();
            //UPLOAD-LUDAN
            if (luDanInfos != null && luDanInfos.size() > 0) {

                List<List<LuDanInfo>> partitionLuDans = partition(luDanInfos, 1);

                for (int index = 0; index < partitionLuDans.size(); index++) {
                    uploadLuDans(partitionLuDans.get(index), index, partitionLuDans.size());
                }
            } else {

                app.setLuDanDone(false);
            }


            List<LcjInto> lcjInfos = dao.getUnuploadedLcjs();
            //UPLOAD-LCJ
            if (lcjInfos != null && lcjInfos.size() != 0) {

                List<List<LcjInto>> partitionLcjInfos = partition(lcjInfos, 1);

                for (int index = 0; index < partitionLcjInfos.size(); index++) {
                    String content = JSONObject.toJSONString(partitionLcjInfos.get(index));
                    uploadLcjRecord(content, index, partitionLcjInfos.size());
                }
            } else {
                app.setLcjDone(false);
            }

            List<ZjlrInfo> zjlrInfos = dao.getUnuploadedZjlrs();
            //UPLOAD-ZJLR
            if (zjlrInfos != null && zjlrInfos.size() != 0) {

                List<List<ZjlrInfo>> partitionZjlrInfos = partition(zjlrInfos, 1);

                for (int index = 0; index < partitionZjlrInfos.size(); index++) {
                    String content = JSONObject.toJSONString(partitionZjlrInfos.get(index));
                    uploadZjlrRecord(content, index, partitionZjlrInfos.size());
                }
            } else {
                app.setZjlrDone(false);
            }

            // Same lock pattern as the image task, so whichever of the two finishes later triggers
            // notifyIfReady.
            synchronized (UploadService.this) {
                dataUploadDone = true;

                notifyIfReady();
            }


        }
    }

    /**
     * Sends one serialised chunk of scan operations. updateText keeps a %s placeholder for a
     * record id, and its timestamp is read once when the text is built, so every row marked by
     * this call gets the same uploadtime. Only the call for the last chunk calls the app setter,
     * e.g. index 4 when size is 5.
     */
    private void uploadOptRecord(String content, int index, int size) {

        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadRec");

        params.addBodyParameter("data", content);

        String updateText = "update DDPPS_OPT_INFO set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "' where id='%s' ";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setOptRecordDone(false);

        }

    }

    /**
     * Replaces each imgstr path with a scaled Base64 image in the in-memory entities before
     * serialising; nothing here saves the changed entities back, so the stored rows keep their
     * paths.
     */
    private void uploadOptSignPics(List<OptInfo> optInfos, int index, int size) {

        for (OptInfo optInfo : optInfos) {
            String imgstr = optInfo.getImgstr();
            String optImg = ImageUtils.loadScaledImageBase64(imgstr);
            optInfo.setImgstr(optImg);
        }

        String content = JSONObject.toJSONString(optInfos);

        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadSignBase64Pic");

        params.addBodyParameter("data", content);

        String updateText = "update DDPPS_OPT_INFO set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "'  where id='%s'";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setOptSignPicDone(false);
        }

    }

    /**
     * Same flow and same table as uploadOptRecord, but with the sign-off method id and
     * setOptSignDone after the last chunk.
     */
    private void uploadOptSign(String content, int index, int size) {

        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadSign");

        params.addBodyParameter("data", content);

        String updateText = "update DDPPS_OPT_INFO set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "' where id='%s'";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setOptSignDone(false);
        }

    }

    /**
     * Same path-to-Base64 swap as uploadOptSignPics, applied to OptImg.imgstr, with the rows
     * marked in DDPPS_OPT_IMG.
     */
    private void uploadOptImgs(List<OptImg> optImgs, int index, int size) {

        for (OptImg optImg : optImgs) {
            String imgstr = optImg.getImgstr();
            String optImgstr = ImageUtils.loadScaledImageBase64(imgstr);
            optImg.setImgstr(optImgstr);
        }

        String content = JSONObject.toJSONString(optImgs);

        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadBillPic");

        params.addBodyParameter("data", content);

        String updateText = "update DDPPS_OPT_IMG set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "'  where id='%s'";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setOptImgDone(false);

        }

    }

    /**
     * Problem records arrive already serialised; rows are marked in the problem table, and
     * setProblemDone runs after the last chunk.
     */
    private void uploadProblem(String content, int index, int size) {

        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadProblem");

        params.addBodyParameter("data", content);

        String updateText = "update problem set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "'  where id='%s'";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setProblemDone(false);

        }

    }

    /**
     * Both end_pic and goods_pic are swapped for scaled Base64 strings on every record before the
     * chunk is serialised, so a chunk of two carries four images.
     */
    private void uploadIdCardPics(List<IdCardInfo> idCardInfos, int index, int size) {

        for (IdCardInfo idCardInfo : idCardInfos) {
            String endPic = idCardInfo.getEnd_pic();
            String endPicStr = ImageUtils.loadScaledImageBase64(endPic);
            idCardInfo.setEnd_pic(endPicStr);

            String goodsPic = idCardInfo.getGoods_pic();
            String goodsPicStr = ImageUtils.loadScaledImageBase64(goodsPic);
            idCardInfo.setGoods_pic(goodsPicStr);
        }

        String content = JSONObject.toJSONString(idCardInfos);

        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadBillCheckPic");

        params.addBodyParameter("data", content);

        String updateText = "update DDPPS_IDCARDINFO set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "'  where id='%s'";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setIdCardDone(false);

        }

    }

    /**
     * Uses the same method id as uploadOptRecord but marks rows in LCJ_INFO; uploadZjlrRecord
     * follows the same pattern for ZJ_INFO.
     */
    private void uploadLcjRecord(String content, int index, int size) {
        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadRec");

        params.addBodyParameter("data", content);

        String updateText = "update LCJ_INFO set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "' where id='%s' ";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setLcjDone(false);

        }
    }

    /**
     * Unlike the other record helpers, this one receives the entity list and serialises it itself,
     * with no picture conversion.
     */
    private void uploadLuDans(List<LuDanInfo> luDanInfos, int index, int size) {

        String content = JSONObject.toJSONString(luDanInfos);

        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadBill");

        params.addBodyParameter("data", content);

        String updateText = "update DDPPS_LUDAN set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "' where id='%s'";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setLuDanDone(false);

        }

    }

    private void uploadZjlrRecord(String content, int index, int size) {
        RequestParams params = new RequestParams();

        params.addBodyParameter("methodId", "k8uploadRec");

        params.addBodyParameter("data", content);

        String updateText = "update ZJ_INFO set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "' where id='%s' ";

        uploadSyncData(ApiUrls.oddppsDisposeUrl, params, updateText);

        if (index + 1 == size) {
            app.setZjlrDone(false);

        }
    }

    /**
     * All five pictures of each check are converted first; then every check goes in its own
     * request through uploadCheckInfos, so a chunk of two becomes two requests.
     */
    private void uploadChecks(List<CheckInfo> checkInfos, int index, int size) {

        for (CheckInfo checkInfo : checkInfos) {
            String pic1Str = ImageUtils.loadScaledImageBase64(checkInfo.getPIC1());
            String pic2Str = ImageUtils.loadScaledImageBase64(checkInfo.getPIC2());
            String pic3Str = ImageUtils.loadScaledImageBase64(checkInfo.getPIC3());
            String pic4Str = ImageUtils.loadScaledImageBase64(checkInfo.getPIC4());
            String pic5Str = ImageUtils.loadScaledImageBase64(checkInfo.getPIC5());
            checkInfo.setPIC1(pic1Str);
            checkInfo.setPIC2(pic2Str);
            checkInfo.setPIC3(pic3Str);
            checkInfo.setPIC4(pic4Str);
            checkInfo.setPIC5(pic5Str);

        }

        String updateText = "update DDPPS_CHECK set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "'" +
                "where id='%s'";

        for (CheckInfo checkInfo : checkInfos) {
            List<CheckInfo> tempList = new ArrayList<>();
            tempList.add(checkInfo);
            uploadCheckInfos(ApiUrls.oddppsDisposeUrl, tempList, updateText);
        }

        if (index + 1 == size) {
            app.setCheckDone(false);

        }

    }

    /**
     * Builds one WtjsmImgBean per image: the file at imgstr1 is encoded with encodeFileToBase64,
     * not the scaled loader, imgstr2 becomes the register date and imgstr3 the post. The whole
     * bean list goes to uploadImages in one call, and setWtjsmImgDone runs after the last chunk of
     * the group.
     */
    private void uploadWtjsmImgs(List<WtjsmImgInfo> WtjsmImgInfos, int index, int size) {

        LogUtils.i("postWtjsmImgData  上传问题件扫描的图片数据信息");
        String updateText = "update problem_img set isupload='1',uploadtime='" + DateUtils.getCurrentTime() + "'" +
                "where id='%s'";

        List<WtjsmImgBean> WtjsmImgBeans = new ArrayList<>();

        for (WtjsmImgInfo wtjsmImgInfo : WtjsmImgInfos) {

            // Set on the entity first, so the bean's setPicType a few lines below copies this
            // value.
            wtjsmImgInfo.setPicType("问题件图片");

            WtjsmImgBean wtjsmImgBean = new WtjsmImgBean();
            wtjsmImgBean.setId(wtjsmImgInfo.getId());
            String billCode = wtjsmImgInfo.getBillCode();
            wtjsmImgBean.setBillCode(billCode);
            wtjsmImgBean.setImgstr(ImageUtils.encodeFileToBase64(wtjsmImgInfo.getImgstr1()));
            wtjsmImgBean.setPicFormat(wtjsmImgInfo.getPicFormat());
            wtjsmImgBean.setPicType(wtjsmImgInfo.getPicType());
            wtjsmImgBean.setPost(wtjsmImgInfo.getImgstr3());
            wtjsmImgBean.setRegisterDate(wtjsmImgInfo.getImgstr2());
            wtjsmImgBean.setSite(wtjsmImgInfo.getSite());
            wtjsmImgBean.setSiteCode(wtjsmImgInfo.getSiteCode());
            wtjsmImgBean.setRecordName(wtjsmImgInfo.getRecordName());

            WtjsmImgBeans.add(wtjsmImgBean);

        }

        uploadImages(ApiUrls.oddppsDisposeUrl, WtjsmImgBeans, updateText);

        if (index + 1 == size) {
            app.setWtjsmImgDone(false);

        }

    }


    public void setCallback(MyService.UploadListener callback) {
        this.callback = callback;
    }

    /**
     * Starts nothing when an upload is already running or no pending rows are counted; otherwise
     * it resets the state and launches both worker tasks.
     */
    public void startUpload(boolean showTips) {
        this.showTips = showTips;

        // When showTips is set a toast is shown on this path; the callback is not called.
        if (app.isUploading()) {
            if (showTips) {
                Toast.makeText(context, "数据正在上传中", Toast.LENGTH_SHORT).show();
            }
            LogUtils.i("有数据正在上传------ ------ ------ ------ ------ ------ ------ ");
            return; // 有数据正在上传
        } else {
            Cursor cursor = null;
            int count = 0;

            // Counts pending rows across nine tables for the employee name in preferences. UNION
            // drops duplicate id, isupload and scanMan rows, and the worker queries do not filter
            // by employee, so this count only decides whether an upload starts.
            try {
                StringBuffer sql = new StringBuffer();
                sql.append("select count(*) as numbers from(");
                sql.append("select a.id,a.isupload,a.scanMan from DDPPS_OPT_INFO AS a ");
                sql.append("union select d.id,d.isupload,d.scanMan from DDPPS_OPT_IMG AS d ");
                sql.append("union select c.id,c.isupload,c.take_piece_employee as scanMan from DDPPS_IDCARDINFO as c ");
                sql.append("union select k.id,k.isupload,k.SCAN_MAN as scanMan from DDPPS_CHECK as k ");
                sql.append("union select pi.id,pi.isupload,pi.recordName as scanMan from problem_img as pi ");
                sql.append("union select lu.id,lu.isupload,lu.scanMan  from DDPPS_LUDAN AS lu ");
                sql.append("union select liu.id,liu.isupload,liu.scanMan from LCJ_INFO AS liu ");
                sql.append("union select zj.id,zj.isupload,zj.scanMan from ZJ_INFO AS zj ");
                sql.append("union select p.id,p.isupload,p.registerMan as scanMan from problem AS p ) mytable ");
                sql.append("where isupload = 0 and scanMan = ? ");

                LogUtils.i("start:  >>>>>>>>>>>>>" + sql.toString());
                // 员工名作为绑定参数传入
                cursor = db.execQuery(new SqlInfo(sql.toString(), String.valueOf(PrefsHelper.getString(context, "empname"))));
                // Keeps the value from the last row read; count(*) without grouping returns a
                // single row.
                while (cursor.moveToNext()) {
                    count = cursor.getInt(cursor.getColumnIndex("numbers"));
                }
                cursor.close();
            } catch (DbException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Also reached when the query throws, because count then stays 0; with showTips and a
            // callback, onUploadStart is what the listener receives here.
            if (count == 0) {
                if (showTips && callback != null) {
                    callback.onUploadStart();
                }
                LogUtils.i("无数据上传------ ------ ------ ------ ------ ------ ------ ");
                return; // 无数据上传
            }
        }

        LogUtils.i("开始上传------ ------ ------ ------ ------ ------ ------ ");

        // Announces the start to EventBus subscribers before any worker thread runs.
        UploadState state = new UploadState(1, 79465165);

        EventBus.getDefault().post(state);

        // A new DAO per run; it must be assigned before either task starts, because both tasks
        // read it.
        dao = new UnuploadedDataDao(db);

        // Called before the flags are cleared and the threads start, so every setter call made by
        // the tasks comes after this reset.
        app.resetUploadState();

        dataUploadDone = false;
        imageUploadDone = false;

        // The two tasks run concurrently and neither waits for the other; notifyIfReady is where
        // their completion is joined.
        new Thread(new RecordUploadTask()).start();
        new Thread(new ImageUploadTask()).start();

    }

}
