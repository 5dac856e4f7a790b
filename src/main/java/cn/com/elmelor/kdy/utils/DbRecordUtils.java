/*
 * Stores scan and operation records through the DbUtils handle the caller passes in, and refuses a
 * new row when an un-uploaded row (isupload = "0") already has the same key. The three scan savers
 * (LcjInto, OptInfo, ZjlrInfo) first give the record a fresh 32-character id from generateUuid and
 * then query for a duplicate. If none is found they save the record and play the right sound;
 * otherwise they play the wrong sound and return false. Problem and image records keep the
 * caller's id, are matched on it and play no sound. Bill info goes through saveOrUpdate,
 * deleteOptInfo removes only rows that are still un-uploaded, and one UI helper confirms closing
 * the current Activity.
 */
package cn.com.elmelor.kdy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.widget.Toast;

import cn.com.elmelor.kdy.db.BillInfo;
import cn.com.elmelor.kdy.db.LcjInto;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.db.Problem;
import cn.com.elmelor.kdy.db.WtjsmImgInfo;
import cn.com.elmelor.kdy.db.ZjlrInfo;
import cn.com.elmelor.kdy.huisen.R;

import com.melnodex.lib.util.DialogUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;
import java.util.UUID;

/**
 * Description : 扫描在数据库生成记录工具类
 */
public class DbRecordUtils {
    /**
     * Used by the scan savers when they reject a duplicate, so the user hears the rejection.
     */
    public static void playWrongSound(Context context){
        playSound(context, R.raw.wrong);
    }

    /**
     * Each call builds its own MediaPlayer, so cues can overlap. The completion and error
     * listeners release it, and any exception during setup is swallowed, so a sound problem never
     * changes a save result.
     */
    public static void playSound(Context context, int resid) {
        try {
            final MediaPlayer mp = new MediaPlayer();
            if(mp.isPlaying()){
                mp.reset();
            }
            // openRawResourceFd points into the packaged resources, so the descriptor has to be
            // passed together with its start offset and length rather than on its own.
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.release();
                    return false;
                }
            });
            // prepare runs synchronously, so start can follow at once on the calling thread.
            mp.prepare();
            mp.start();
        }catch(Exception ex){

        }
    }

    /**
     * Example: the 36-character UUID text loses its four hyphens and is upper-cased, which leaves
     * 32 hex characters. Every generated id is also logged.
     */
    public static String generateUuid(){
        String id = UUID.randomUUID().toString().toUpperCase().replaceAll("-", "");
        LogUtils.i(id);
        return id;
    }

    //来件录入记录保存至数据库（同一运单号已有未上传记录时不保存）
    public static boolean saveLcjInto(Context context,DbUtils dbUtils, LcjInto info){
        try {
            // The id is set before the duplicate check, so the caller's object is changed even
            // when it is rejected.
            info.setId(DbRecordUtils.generateUuid());
            // A duplicate is an un-uploaded LcjInto with the same billCode. Once the earlier row
            // is uploaded, the same bill can be stored again.
            List<LcjInto> list = dbUtils.findAll(Selector.from(LcjInto.class).where("isupload", "=", "0")
                    .and("billCode","=",info.getBillCode()));
            if (list == null || list.size() <= 0) {
                dbUtils.save(info);
                playSound(context, R.raw.right);
                return true;
            } else{
                playWrongSound(context);
                return false;
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }
    /**
     * 保存操作记录至数据库
     * @param context
     * @param dbUtils
     * @param record    数据实体
     * @return
     */
    public static boolean saveOptInfo(Context context,DbUtils dbUtils, OptInfo record){
        try {
            record.setId(DbRecordUtils.generateUuid());
            // For operation records the duplicate key also includes scanType, so one bill can have
            // one pending row per scan type.
            List<OptInfo> list = dbUtils.findAll(Selector.from(OptInfo.class).where("scanType","=",record.getScanType())
                    .and("isupload", "=", "0").and("billCode","=",record.getBillCode()));
            if (list == null || list.size() <= 0) {
                dbUtils.save(record);
                playSound(context, R.raw.right);
                return true;
            } else{
                playWrongSound(context);
                return false;
            }
        } catch (DbException e) {
            // DB errors are reported to the user.
            Toast.makeText(context,"数据库异常",Toast.LENGTH_SHORT).show();
            LogUtils.e("收发到派签,数据库异常");
            return false;
        }
    }

    //保存操作记录至数据库（与 saveOptInfo 相同的去重规则）
    public static boolean insertOptInfo(Context context,DbUtils dbUtils, OptInfo record){
        return saveOptInfo(context, dbUtils, record);
    }

    /**
     * Unlike the scan savers, this keeps the caller's id, matches duplicates on that id among
     * un-uploaded rows and plays no sound, so the id should be set before calling.
     */
    public static boolean saveProblem(Context context,DbUtils dbUtils, Problem record){
        try {
            List<Problem> list = dbUtils.findAll(Selector.from(Problem.class).where("isupload", "=", "0")
                    .and("id","=",record.getId()));
            if (list == null || list.size() <= 0) {
                dbUtils.save(record);
                return true;
            } else{
                return false;
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    /**
     * Applies the same id-based rule as saveProblem to WtjsmImgInfo rows.
     */
    public static boolean saveWtjsmImgInfo(Context context,DbUtils dbUtils, WtjsmImgInfo record){
        try {
            List<WtjsmImgInfo> list = dbUtils.findAll(Selector.from(WtjsmImgInfo.class).where("isupload", "=", "0")
                    .and("id","=",record.getId()));
            if (list == null || list.size() <= 0) {
                dbUtils.save(record);
                return true;
            } else{
                return false;
            }
        } catch (DbException e) {
            LogUtils.e(e.getMessage());
            return false;
        }
    }

    /**
     * 保存ZjlrInfo记录到数据库
     * @param context
     * @param dbUtils
     * @param record    数据实体
     * @return
     */
    public static boolean saveZjlrInfo(Context context,DbUtils dbUtils, ZjlrInfo record){
        try {
            record.setId(DbRecordUtils.generateUuid());
            // ZjlrInfo duplicates are keyed on billCode alone. A DbException here returns false
            // with no log, toast or sound.
            List<ZjlrInfo> list = dbUtils.findAll(Selector.from(ZjlrInfo.class).where("isupload", "=", "0")
                    .and("billCode","=",record.getBillCode()));
            if (list == null || list.size() <= 0) {
                dbUtils.save(record);
                playSound(context, R.raw.right);
                return true;
            } else{
                playWrongSound(context);
                return false;
            }
        } catch (DbException e) {
            return false;
        }
    }

    //保存或更新单据信息到数据库
    public static boolean saveOrUpdateBillInfo(DbUtils dbUtils, BillInfo billInfo){
        try {
            // saveOrUpdate writes the row whether it already exists or not, so no duplicate query
            // is made. Any DbException is logged as a repeated operation.
            dbUtils.saveOrUpdate(billInfo);
            return true;
        } catch (DbException e) {
            LogUtils.e("当前操作重复");
            return false;
        }
    }

    //显示取消弹出框
    public static void showCancelDialog(final Context context){
        // The context is cast to Activity only when the confirm button is pressed, so callers must
        // pass an Activity. Confirming finishes that Activity.
        DialogUtils.showConfirmDialog(context, "", "您确定要取消当前操作吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((Activity) context).finish();
            }
        });
    }

    /**
     * 删除未上传的操作记录
     * @param context
     * @param dbUtils
     * @param record
     * @return
     */
    public static boolean deleteOptInfo(Context context,DbUtils dbUtils, OptInfo record) {
        try {
            // Deletion is allowed only while the row is still un-uploaded. The toast also appears
            // when no row with that id exists. A DB error is logged, shows a database error toast
            // and returns false.
            List<OptInfo> list = dbUtils.findAll(Selector.from(OptInfo.class).where("id","=",record.getId())
                    .and("isupload","=","0"));
            if (list != null && list.size() > 0) {
                // Deletes by primary key only after the query above has confirmed the row is still
                // un-uploaded.
                dbUtils.deleteById(OptInfo.class, record.getId());
                return true;
            }
            Toast.makeText(context, "数据已上传，不能删除", Toast.LENGTH_SHORT).show();
            return false;
        } catch (DbException e) {
            Toast.makeText(context,"数据库异常",Toast.LENGTH_SHORT).show();
            LogUtils.e(e.getMessage());
        }
        return false;
    }

}
