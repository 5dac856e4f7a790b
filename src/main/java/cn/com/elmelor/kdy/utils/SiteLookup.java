/*
 * Looks up a SiteInfo row in the local database by matching one input value against either the
 * site_code column or the site column. findSiteByCode returns null for empty input, for no match
 * and for a query error alike, so a caller cannot tell these cases apart.
 */
package cn.com.elmelor.kdy.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;

import cn.com.elmelor.kdy.db.DbUtilsHelper;
import cn.com.elmelor.kdy.db.SiteInfo;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class SiteLookup {
	public Context context;
	public DbUtils dbUtils;
	private List<SiteInfo> siteList = new ArrayList<SiteInfo>();
	private boolean loaded = false;

	public SiteLookup(Context context) {
		this.context = context;
		dbUtils = DbUtilsHelper.getDbUtils(context);
	}

	/**
	 * 按网点代码或网点名称查找网点
	 */
	public SiteInfo findSiteByCode(String siteCode) {
		if (StrUtil.isEmpty(siteCode))
			return null;
		SiteInfo siteInfo = null;
		try {
			// The OR lets either a code or a name find the site. findFirst keeps only the first
			// matching row, so a value that is one site's code and another site's name returns
			// whichever row comes first.
			siteInfo = dbUtils
					.findFirst(Selector
							.from(SiteInfo.class)
							.where(WhereBuilder.b("site_code", "=",
									siteCode)
											.or("site", " = ", siteCode)));
		} catch (DbException e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
		if (siteInfo == null)
			return null;
		return siteInfo;
	}
}
