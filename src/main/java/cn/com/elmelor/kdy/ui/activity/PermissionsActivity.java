/*
 * Asks the user for runtime permissions on behalf of a calling activity and reports the outcome as
 * that activity's result. Callers start it with startForResult, which puts the permission names in
 * EXTRA_PERMISSIONS; onCreate throws without them. onResume requests the ones PermissionChecker
 * reports as denied, or finishes with RESULT_CANCELED when none are. onRequestPermissionsResult
 * finishes with result 1 while any remain denied.
 */
package cn.com.elmelor.kdy.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import cn.com.elmelor.kdy.huisen.R;
import cn.com.elmelor.kdy.task.PermissionChecker;

public class PermissionsActivity extends Activity {

    /**
     * Intent key for the permission array; onCreate checks only that the extra is present.
     */
    private static final String EXTRA_PERMISSIONS =
            "com.example.permissionsdemo.EXTRA_PERMISSIONS";

    private PermissionChecker permissionChecker;
    /**
     * Set in onCreate, so the first onResume checks the permissions.
     */
    private boolean permissionRequested;

    public static void startForResult(
            Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // The caller receives requestCode back in onActivityResult. No options bundle is passed.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    private void requestPermissionsNow(String... permissions) {
        // The request code is fixed at 0, and onRequestPermissionsResult does not check it.
        ActivityCompat.requestPermissions(this, permissions, 0);
    }

    private String[] getRequestedPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);

        if (getIntent() == null || !getIntent().hasExtra(EXTRA_PERMISSIONS)) {
            throw new RuntimeException("This Activity needs to be launched using the static" +
                    " startActivityForResult() method.");
        }
        permissionChecker = new PermissionChecker(this);
        permissionRequested = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionRequested) {
            String[] permissions = getRequestedPermissions();
            // Each resume while the flag is set checks again, so leaving and returning to this
            // screen repeats the request for any permission still denied.
            if (permissionChecker.hasDeniedPermission(permissions)) {
                requestPermissionsNow(permissions);
            } else {
                finishWithDenied();
            }
        } else {
            permissionRequested = true;
        }
    }

    /**
     * The answer comes before this screen resumes. A refusal finishes it with result 1, which the
     * caller takes as refusal, so it is not resumed to ask again; a grant is finished by onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The answer is judged by asking PermissionChecker about the returned names, not by
        // reading grantResults.
        if (permissionChecker.hasDeniedPermission(permissions)) {
            setResult(1);
            finish();
        }
    }

    /**
     * Runs when PermissionChecker reports no denied permission, and finishes with RESULT_CANCELED.
     */
    private void finishWithDenied() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
