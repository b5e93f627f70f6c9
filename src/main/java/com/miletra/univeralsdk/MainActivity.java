/*
 * Hosts the Unity player view and forwards each lifecycle call to H2EngineSDK. On creation it
 * picks a notch check by device brand and lays out the main container to match, then repeats that
 * layout on every configuration change. Each resume checks the two storage permissions and, if
 * either is missing, shows a dialog that either opens the app's settings page or closes the
 * activity. The static isForeground flag follows resume and stop, and the back key starts a
 * platform logout.
 */
package com.miletra.univeralsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
    private static final String TAG = "MainActivity";


    /**
     * The notch result and a brand type are set once in onCreate and reused by
     * onConfigurationChanged. The type is 1 for vivo, 3 for OPPO, 4 for Xiaomi and stays 0 for any
     * other brand.
     */
    private boolean isNotch = false;
    private int mType;
    /**
     * Static so other classes can read it. It is true from onResume until onStop, so a paused but
     * still visible activity counts as foreground.
     */
    public static boolean isForeground = false;

    private RelativeLayout m_MainContainer;
    private AlertDialog mPermissionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(MainActivity.TAG, "onCreate");
        LogUtil.init(this, true);
        setContentView(R.layout.activity_main);
        m_MainContainer = (RelativeLayout) findViewById(R.id.main_container);
        String brand = NotchPhoneUtil.getDeviceBrand();

        // Brands are matched as case-insensitive substrings. A brand matching none of the checks
        // keeps isNotch false and mType 0, as Huawei and Honor do.
        if (brand.toUpperCase().contains("VIVO")) {
            isNotch = NotchPhoneUtil.HasNotchVivo(this);
            mType = 1;
        } else if (brand.toUpperCase().contains("HUAWEI") || brand.toUpperCase().contains("HONOR")) {
            // Huawei and Honor devices get no notch detection
        } else if (brand.toUpperCase().contains("OPPO")) {
            isNotch = NotchPhoneUtil.HasNotchOPPO(this);
            mType = 3;
        } else if (brand.toUpperCase().contains("XIAOMI")) {
            isNotch = NotchPhoneUtil.HasNotchXiaoMi();
            mType = 4;
        }
        // The layout is applied even when no notch was found, using false and type 0.
        NotchPhoneUtil.onConfigurationChanged(MainActivity.this, isNotch, mType, m_MainContainer);

        ((FrameLayout) findViewById(R.id.unity_view)).addView(mUnityPlayer.getView());

        // The SDK starts only after the views, including the Unity player view, are in place.
        H2EngineSDK.onCreate(this, savedInstanceState);

    }

    @Override
    public void onWindowFocusChanged(boolean focus) {
        LogUtil.i(MainActivity.TAG, "onWindowFocusChanged: "+focus);
        super.onWindowFocusChanged(focus);
        H2EngineSDK.onWindowFocusChanged(focus);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.i(MainActivity.TAG, "onNewIntent");
        super.onNewIntent(intent);
        H2EngineSDK.onNewIntent(this, intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i(MainActivity.TAG, "onActivityResult");
        // The SDK sees the activity result before the superclass does.
        H2EngineSDK.onActivityResult(requestCode, resultCode, data, this);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i(MainActivity.TAG, "onConfigurationChanged");
        // The notch layout is reapplied with the values from onCreate before the SDK and the
        // superclass handle the change.
        NotchPhoneUtil.onConfigurationChanged(this, isNotch, mType, m_MainContainer);
        H2EngineSDK.onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStart() {
        LogUtil.i(MainActivity.TAG, "onStart");
        H2EngineSDK.onStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.i(MainActivity.TAG, "onStop");
        isForeground = false;
        H2EngineSDK.onStop(this);
        super.onStop();

    }

    @Override
    protected void onResume() {
        LogUtil.i(MainActivity.TAG, "onResume");
        isForeground = true;
        H2EngineSDK.onResume(this);
        super.onResume();

        // This check runs on every resume. Coming back from the settings screen resumes the
        // activity, so the check runs again until both storage permissions are granted.
        // A dialog still open from before the activity was left is not shown a second time.
        if ((mPermissionDialog == null || !mPermissionDialog.isShowing())
                && (PermissionChecker.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid(), getPackageName()) != PackageManager.PERMISSION_GRANTED
                || PermissionChecker.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, android.os.Process.myPid(), android.os.Process.myUid(), getPackageName()) != PackageManager.PERMISSION_GRANTED)) {
            // Because setCancelable(false) is set, only the two buttons close the dialog. The
            // positive button opens this app's settings page and the negative button finishes the
            // activity.
            mPermissionDialog = new AlertDialog.Builder(this).setMessage("应用没有存储读取权限,点击确定至设置中开启,否则无法继续游戏.")
                    .setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 跳转到应用设置界面
                            UniversalUtil.hasGoToSetting = true;
                            // hasGoToSetting is set before leaving for settings. The intent
                            // targets this package's details page and runs in a new task.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).show();
        }
    }

    @Override
    protected void onPause() {
        LogUtil.i(MainActivity.TAG, "onPause");
        H2EngineSDK.onPause(this);
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        LogUtil.i(MainActivity.TAG, "onDestroy");
        H2EngineSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        LogUtil.i(MainActivity.TAG, "onRestart");
        H2EngineSDK.onRestart(this);
        super.onRestart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back starts an SDK logout, and the event still goes to the superclass, so its default
        // back handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KYPlatformUtil.getInstance().logout();
        }
        return super.onKeyDown(keyCode, event);
    }
}
