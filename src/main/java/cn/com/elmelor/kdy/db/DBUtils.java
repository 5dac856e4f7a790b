/*
 * Backs up the app's SQLite database, found through the Context under DbUtilsHelper's database
 * name, to external storage. The public method only builds the two paths, and the private copier
 * does the byte copy.
 */
package cn.com.elmelor.kdy.db;

import android.content.Context;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DBUtils {

	/**
	 * 复制单个文件 把数据库文件复制到指定位置
	 * 
	 * @param oldPathFile
	 *            String 原文件路径
	 * @param newPathFile
	 *            String 复制后路径
	 */
	private static void copyFile(String oldPathFile, String newPathFile) {
		try {
			File oldFile = new File(oldPathFile);
			File destFile = new File(newPathFile);
			// The destination is created before the source is checked, so a missing database still
			// leaves an empty file there.
			if (!destFile.exists()) {
				destFile.createNewFile();
			}
			if (oldFile.exists()) {
				// 文件存在时
				try (InputStream inStream = new FileInputStream(oldPathFile);
						// 读入原文件
						FileOutputStream fs = new FileOutputStream(newPathFile)) {
					byte[] buffer = new byte[1444];
					int length;
					// read returns -1 at end of file; each pass writes only the bytes just read.
					while ((length = inStream.read(buffer)) != -1) {
						fs.write(buffer, 0, length);
					}
				}
			}
		} catch (Exception e) {
			// Errors are logged and swallowed, so the caller cannot tell whether the backup
			// succeeded.
			LogUtils.e("复制单个文件操作出错");
			ThrowableExtension.printStackTrace(e);
		}

	}

	/**
	 * 备份数据库到SD卡
	 * 
	 * @param context
	 */
	public static void copyDBToSDcrad(Context context) {
		// Copies elmelor.db to the root of external storage under the same name.
		copyFile(context.getDatabasePath(DbUtilsHelper.DBNAMESTRING).getPath(),
				Environment.getExternalStorageDirectory() + File.separator
						+ DbUtilsHelper.DBNAMESTRING);
	}

}
