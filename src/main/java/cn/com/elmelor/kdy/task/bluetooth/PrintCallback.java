/*
 * Declares a print handler lifecycle: attach to a context and handler, take intents, start,
 * release.
 */
package cn.com.elmelor.kdy.task.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public interface PrintCallback {
	public void attach(Context ctx, Handler printHandler);
	public void handleIntent(Intent intent);
	public void release();
	public void start();
}
