/*
 * Reads rows still flagged isupload = 0 from the local xUtils database, with one query method per
 * record kind, for the upload tasks to send. Each method returns whatever findAll gives, or null
 * when the query throws a DbException, which is only printed and not rethrown, so callers must
 * check for both null and an empty list. Operation rows are split three ways by scanType and
 * imgstr, so plain scans, sign-offs without a picture and sign-offs with a picture each reach
 * their own upload path.
 */
package cn.com.elmelor.kdy.service;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import cn.com.elmelor.kdy.db.CheckInfo;
import cn.com.elmelor.kdy.db.IdCardInfo;
import cn.com.elmelor.kdy.db.LcjInto;
import cn.com.elmelor.kdy.db.LuDanInfo;
import cn.com.elmelor.kdy.db.OptImg;
import cn.com.elmelor.kdy.db.OptInfo;
import cn.com.elmelor.kdy.db.Problem;
import cn.com.elmelor.kdy.db.WtjsmImgInfo;
import cn.com.elmelor.kdy.db.ZjlrInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

/**
 * 未上传数据Dao
 *
 */
public class UnuploadedDataDao {

    /**
     * Database handle supplied by the caller; every query in this class runs against it, and
     * nothing here opens or closes it.
     */
    private DbUtils db;

    public UnuploadedDataDao(DbUtils db) {
        this.db = db;
    }

    //获取未上传的非签收的操作单
    public List<OptInfo> getUnuploadedScanOpts() {
        // Stays null if findAll throws, so a failed query and a missing table both reach the
        // caller as null rather than as an empty list.
        List<OptInfo> optInfos = null;
        try {
            // Keeps every scan type except 签收; rows of that type are served by the two sign-off
            // queries below instead, so together the three methods split the unuploaded operation
            // rows by type and by picture.
            optInfos = db.findAll(Selector.from(OptInfo.class).where("scanType", "!=", "签收").and("isupload", "=", "0"));
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return optInfos;
    }

    //获取没有签收图片的签收记录
    public List<OptInfo> getSignedOptsWithoutImg() {
        List<OptInfo> optInfos = null;
        try {
            // Passing null as the value makes the condition a test of imgstr against null, so only
            // sign-off rows with no stored picture path are returned; getSignedOptsWithImg uses
            // the opposite test.
            optInfos = db.findAll(Selector.from(OptInfo.class).where("scanType", "=", "签收").and("isupload", "=", "0").and("imgstr", "=", null));
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return optInfos;
    }

    //获取有签收图片的签收记录
    public List<OptInfo> getSignedOptsWithImg() {
        List<OptInfo> optInfos = null;
        try {
            optInfos = db.findAll(Selector.from(OptInfo.class).where("scanType", "=", "签收").and("isupload", "=", "0").and("imgstr", "!=", null));
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return optInfos;
    }

    public List<OptImg> getUnuploadedOptImgs() {
        List<OptImg> optImgs = null;
        try {
            // No type filter here: every picture row still flagged 0 is returned, whatever
            // operation it belongs to.
            optImgs = db.findAll(Selector.from(OptImg.class).where("isupload", "=", "0"));
        } catch (DbException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return optImgs;
    }

    public List<IdCardInfo> getUnuploadedIdCards() {
        List<IdCardInfo> idCardInfos = null;
        try {
            idCardInfos = db.findAll(Selector.from(IdCardInfo.class).where("isupload", "=", "0"));
        } catch (DbException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return idCardInfos;
    }

    public List<CheckInfo> getUnuploadedChecks() {
        List<CheckInfo> checkInfos = null;
        try {
            checkInfos = db.findAll(Selector.from(CheckInfo.class).where("isupload", "=", "0"));
        } catch (DbException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return checkInfos;
    }

    public List<LuDanInfo> getUnuploadedLuDans() {
        List<LuDanInfo> luDanInfos = null;
        try {
            luDanInfos = db.findAll(Selector.from(LuDanInfo.class).where("isupload", "=", "0"));
        } catch (DbException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return luDanInfos;
    }

    public List<LcjInto> getUnuploadedLcjs() {
        List<LcjInto> lcjInfos = null;
        try {
            lcjInfos = db.findAll(Selector.from(LcjInto.class).where("isupload", "=", "0"));
        } catch (DbException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return lcjInfos;
    }

    public List<ZjlrInfo> getUnuploadedZjlrs() {
        List<ZjlrInfo> zjlrInfos = null;
        try {
            zjlrInfos = db.findAll(Selector.from(ZjlrInfo.class).where("isupload", "=", "0"));
        } catch (DbException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return zjlrInfos;
    }

    public List<Problem> getUnuploadedProblems() {
        List<Problem> problems = null;

        try {
            problems = db.findAll(Selector.from(Problem.class).where("isupload", "=", "0"));
        } catch (DbException e) {

            ThrowableExtension.printStackTrace(e);
        }
        return problems;
    }

    public List<WtjsmImgInfo> getUnuploadedWtjsmImgs() {
        List<WtjsmImgInfo> wtjsmImgInfos = null;

        try {
            wtjsmImgInfos = db.findAll(Selector.from(WtjsmImgInfo.class).where("isupload", "=", "0"));
        } catch (DbException e) {

            ThrowableExtension.printStackTrace(e);
        }
        // Logged after the try block whether or not the query succeeded, so this line does not
        // show that any rows were found.
        LogUtils.i("得到问题件扫描中的图片");
        return wtjsmImgInfos;
    }


}
