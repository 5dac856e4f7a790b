/*
 * Opens the app's xUtils database and keeps its schema current. getDbUtils creates the handle with
 * a fixed name and version. When the stored version differs, the upgrade listener first creates
 * any missing entity tables and then runs upgradeDB, which walks the versions between old and new
 * and applies the ALTER TABLE steps for each. Every call also ensures the nine entity tables
 * exist, so a fresh database gets them even when no upgrade runs. Each step catches and logs its
 * own DbException, so a failed statement never stops the open.
 */
package cn.com.elmelor.kdy.db;

import android.content.Context;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

public class DbUtilsHelper {
	/** 数据库版本号 */
	public final static int DBVERSION = 20;
	/** 数据库名称 */
	public final static String DBNAMESTRING = "elmelor.db";

	public static DbUtils getDbUtils(Context context) {
		DbUtils db = DbUtils.create(context, DBNAMESTRING, DBVERSION,
				new DbUtils.DbUpgradeListener() {
					@Override
					public void onUpgrade(DbUtils dbUtils, int oldVersion, int newVersion) {
						// Tables are created before the ALTER steps, so a table that did not exist
						// yet is built from its entity with all current columns, and a later ADD
						// COLUMN on it raises a duplicate-column error that is only logged.
						if (oldVersion != newVersion) {

							try {
								dbUtils.createTableIfNotExist(IdCardInfo.class);
								dbUtils.createTableIfNotExist(OptImg.class);
								dbUtils.createTableIfNotExist(Problem.class);
								dbUtils.createTableIfNotExist(WtjsmImgInfo.class);
								dbUtils.createTableIfNotExist(OptInfo.class);
								dbUtils.createTableIfNotExist(LuDanInfo.class);
								dbUtils.createTableIfNotExist(CheckInfo.class);
								dbUtils.createTableIfNotExist(LcjInto.class);
								dbUtils.createTableIfNotExist(ZjlrInfo.class);
							} catch (DbException e) {
								ThrowableExtension.printStackTrace(e);
							}

							upgradeDB(dbUtils, oldVersion, newVersion);
						}
					}
				});

		// Runs on every call, not only on upgrade; exceptions are logged and the handle is still
		// returned.
		try {
			db.createTableIfNotExist(IdCardInfo.class);
			db.createTableIfNotExist(OptImg.class);
			db.createTableIfNotExist(Problem.class);
			db.createTableIfNotExist(WtjsmImgInfo.class);
			db.createTableIfNotExist(OptInfo.class);
			db.createTableIfNotExist(LuDanInfo.class);
			db.createTableIfNotExist(CheckInfo.class);
			db.createTableIfNotExist(LcjInto.class);
			db.createTableIfNotExist(ZjlrInfo.class);
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}

		return db;
	}

	public static void upgradeDB(DbUtils db, int oldVersion, int newVersion) {

		// Both ends are inclusive, so the step for oldVersion itself runs again. Cases 16 and 17
		// have no break and fall through: from 15 to 20 the calls are 16, 17, 17 for version 16,
		// then 17, 17 for version 17, 17 for version 18, and 19 for both 19 and 20. Versions with
		// no case hit default and do nothing.
		for (int version = oldVersion; version <= newVersion; version++) {
			switch (version) {
				case 2 :
					upgradeToVersion2(db);
					break;
				case 4 :
					upgradeToVersion4(db);
					break;
				case 5 :
					upgradeToVersion5(db);
					break;
				case 6 :
					upgradeToVersion6(db);
					break;
				case 7 :
					upgradeToVersion7(db);
					break;
				case 8 :
					upgradeToVersion8(db);
					break;
				case 9 :
					upgradeToVersion9(db);
					break;
				case 10 :
					upgradeToVersion10(db);
					break;
				case 11 :
					upgradeToVersion11(db);
					break;
				case 12 :
					upgradeToVersion12(db);
					break;
				case 13 :
					upgradeToVersion13(db);
					break;
				case 16 :
					upgradeToVersion16(db);
				case 17 :
					upgradeToVersion17(db);
				case 18 :
					upgradeToVersion17(db);
					break;
				case 19 :
				case 20 :
					upgradeToVersion19(db);
					break;
				default :
					break;
			}
		}
	}

	private static void upgradeToVersion10(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN jsonStatus VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private static void upgradeToVersion11(DbUtils db) {
		// Both statements share one try, so if adding PIC4 fails, PIC5 is skipped too; the same
		// holds in every multi-statement step.
		try {
			db.execNonQuery("ALTER TABLE DDPPS_CHECK ADD COLUMN PIC4 VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_CHECK ADD COLUMN PIC5 VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private static void upgradeToVersion12(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN senderCompany VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	private static void upgradeToVersion13(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN id2 VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN column6 VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN column7 VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN column8 VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	private static void upgradeToVersion16(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN transportExpenses VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	private static void upgradeToVersion17(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN dispachNameCode VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	/**
	 * 给DDPPS_OPT_INFO表增加 signSite、siteCode、signSiteCode、preOrNextCode字段
	 * 给路单表增加 sendSiteCode、dispatchSiteCode字段
	 */
	private static void upgradeToVersion19(DbUtils db) {
		try {
			// The added columns start as NULL in existing rows. If the first ALTER fails, the
			// remaining five are skipped, including the two on DDPPS_LUDAN.
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN signSite VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN siteCode  VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN signSiteCode VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN preOrNextCode VARCHAR");

			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN sendSiteCode VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN dispatchSiteCode VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	public static void upgradeToVersion2(DbUtils db) {
		// 升级问题表 将column1的值全赋给新加的opTime字段
		try {
			db.execNonQuery("ALTER TABLE problem ADD COLUMN opTime VARCHAR");
			db.execNonQuery("UPDATE problem SET opTime = column1");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 升级到版本4 给DDPPS_IDCARDINFO表增加scanType字段 默认值为12
	 */
	public static void upgradeToVersion4(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_IDCARDINFO ADD COLUMN scanType VARCHAR");
			// No WHERE clause, so every row present at upgrade time gets '12'; rows saved later
			// get whatever the entity carries.
			db.execNonQuery("UPDATE DDPPS_IDCARDINFO SET scanType = '12'");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 升级版本到5 添加分拣网点字段 初始值取目的地
	 */
	public static void upgradeToVersion5(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_IDCARDINFO ADD COLUMN dispatchSite VARCHAR");
			// Copies each existing row's destination into the new column; rows whose destination
			// is null stay null.
			db.execNonQuery("UPDATE DDPPS_IDCARDINFO SET dispatchSite = destination");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 升级到版本6 给路单增加扫描类型的字段
	 */
	public static void upgradeToVersion6(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN scanType VARCHAR");
			// Backfills every existing row with one fixed label.
			db.execNonQuery("UPDATE DDPPS_LUDAN SET scanType = '杭州录单'");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 版本7 添加blElectronic,qryType两个字段
	 */
	public static void upgradeToVersion7(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN blElectronic VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_OPT_INFO ADD COLUMN qryType VARCHAR");
		} catch (DbException e) {

			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * 版本8 添加blAllowAgentMoney,blAllowTopayment,goodsPaymentLimited三个字段
	 */
	public static void upgradeToVersion8(DbUtils db) {
		try {
			// If DDPPS_SITE_INFO is absent, the first ALTER fails and none of the three columns is
			// added.
			db.execNonQuery("ALTER TABLE DDPPS_SITE_INFO ADD COLUMN blAllowAgentMoney VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_SITE_INFO ADD COLUMN blAllowTopayment VARCHAR");
			db.execNonQuery("ALTER TABLE DDPPS_SITE_INFO ADD COLUMN goodsPaymentLimited VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
    /*
     *合同区域
     */
	private static void upgradeToVersion9(DbUtils db) {
		try {
			db.execNonQuery("ALTER TABLE DDPPS_LUDAN ADD COLUMN contractArea VARCHAR");
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
}
