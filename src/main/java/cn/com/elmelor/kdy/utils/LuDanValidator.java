/*
 * Checks a new record's main, receipt and sub codes against LuDanInfo rows in the local xUtils
 * database before it is saved. When a matching row exists, a check shows a toast naming the
 * duplicated code kind and returns false. Empty input and a DbException both count as unique, so a
 * failed query never blocks saving. isAllUnique runs the three checks in order and stops at the
 * first failure, so only one toast appears.
 */
package cn.com.elmelor.kdy.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;
import android.widget.Toast;

import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.LuDanInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

public class LuDanValidator {
	private DbUtils dbUtils;
	private Context context;

	public LuDanValidator(Context context) {
		this.context = context;
		dbUtils = DbUtilsHelper.getDbUtils(context);
		// Turns on xUtils SQL debug logging for this DbUtils instance.
		dbUtils.configDebug(true);
	}

	public boolean isBillCodeUnique(String billCode) {
		if (!StrUtil.isEmpty(billCode)) {
			try {
				LuDanInfo ludan = (LuDanInfo) dbUtils
						.findFirst(Selector.from(LuDanInfo.class).where(
								"billCode", "=", billCode));
				if (ludan != null) {
					Toast.makeText(context, "该主单号已存在", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			} catch (DbException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return true;
	}

	public boolean isAllUnique(String billCode, String receipt,
			String subCodes) {
		return isBillCodeUnique(billCode) && isReceiptUnique(receipt)
				&& isSubBillCodeUnique(subCodes);
	}

	public boolean isReceiptUnique(String receipt) {
		if (!StrUtil.isEmpty(receipt)) {
			try {
				LuDanInfo ludan = (LuDanInfo) dbUtils
						.findFirst(Selector.from(LuDanInfo.class).where(
								"receipt", "=", receipt));
				if (ludan != null) {
					Toast.makeText(context, "该回单号已存在", Toast.LENGTH_SHORT)
							.show();
					return false;
				}
			} catch (DbException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return true;
	}

	public boolean isSubBillCodeUnique(String subCodes) {
		if (!StrUtil.isEmpty(subCodes)) {
			try {
				// Sub codes are stored in billCodeSub as one string with ';' on both ends, for
				// example ";A1;A2;".
				String[] codes = subCodes.split(";");
				for (int i = 0; i < codes.length; i++) {
					if (codes[i] == null || "".equals(codes[i].trim()))
						continue;
					// Each code is wrapped as ";A1;" and searched with LIKE "%;A1;%", so A1 does
					// not match inside A12. The reused variable means the toast text shows the
					// wrapped form, ";A1;".
					subCodes = ";" + codes[i] + ";";
					LuDanInfo ludan = (LuDanInfo) dbUtils.findFirst(Selector
							.from(LuDanInfo.class).where("billCodeSub", "like",
									"%" + subCodes + "%"));
					if (ludan != null) {
						Toast.makeText(context, subCodes + "该子单号已存在",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}
			} catch (DbException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		return true;
	}
}
