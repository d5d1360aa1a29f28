/*
 * Provides a base activity that other screens extend for a shared title bar, toasts, immersive
 * window flags and an in-app update flow. The update flow runs in a fixed order: updateVersion
 * posts the local version code, showUpdateDialog parses the reply and offers the download, and a
 * storage permission check either starts the download at once or leaves it to
 * onRequestPermissionsResult. downLoadAPK then saves the package under external storage, and
 * installPromptDialog hands the saved file to the system installer. The context, activity and
 * loading flag are static and set by initBaseActivity, so these steps use whichever activity
 * called it last.
 */
package com.tellenia.androidapp.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.tellenia.androidapp.R;
import com.tellenia.androidapp.dialog.ConfirmDialog;
import com.tellenia.androidapp.dialog.ConfirmDialog2;
import com.tellenia.androidapp.network.Content;
import com.tellenia.androidapp.network.OkHttpClientManager;
import com.tellenia.androidapp.utils.PlatformUtil;
import com.tellenia.androidapp.utils.ProgressDialogUtils;
import com.tellenia.androidapp.utils.SharePreUtil;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  BaseActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance of every subclass. It is set only in
     * initBaseActivity and used for the progress dialog, permission checks, the settings screen
     * and the installer intent.
     */
    private static Context mContext;
    private static Activity mActivity;
    /**
     * When true, updateVersion shows a progress dialog and both of its callbacks dismiss it; when
     * false the version check runs with no dialog.
     */
    private static boolean isLoading = false;
    /**
     * The system UI helpers do nothing while this is null, so a subclass must assign it before the
     * immersive flags take effect.
     */
    Window window;
    TextView title_tv;
    private ConfirmDialog2 confirmDialog2;
    private ConfirmDialog confirmDialog;
    /**
     * Set from the update reply in showUpdateDialog and read later by downLoadAPK, so a download
     * needs a successful version check first.
     */
    private String downLoadAPKUrl;
    /**
     * Request code used both for the storage permission request and in onRequestPermissionsResult,
     * which resumes the download when the request comes back granted.
     */
    public static final int WRITE_EXTERNAL_STORAGE = 1;

    /**
     * Must run before updateVersion or the permission and install helpers, because they read these
     * static fields. A later call from another activity replaces the values for all instances.
     */
    public void initBaseActivity(Context context, Activity activity, boolean loading) {

        this.mContext = context;
        this.mActivity = activity;
        this.isLoading = loading;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    /**
     * init the title
     *
     * @param title
     */
    public void initTitle(final String title) {
        // The back button opens MainActivity when the title matches the personal center string,
        // and otherwise finishes this activity. The layout must contain back_img and title_tv.
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (title.equals(getString(R.string.personal_center))) {
                    MainActivity.launch(mActivity);
                } else
                    finish();

            }
        });

        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);
    }

    /**
     * Writes straight to the layout's title_tv and looks it up again, so it works even if
     * initTitle has not run.
     */
    public void setTitle(String title) {
        title_tv = (TextView) findViewById(R.id.title_tv);
        title_tv.setText(title);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hidden navigation flags every time the window regains focus, for example
        // after a dialog closes, because the system can clear them while focus is away.
        if (hasFocus) {
            hideSystemUI();
        }
    }

    /*
     * showing the system ui
     */
    private void showSystemUI() {
        // Same flags as hideSystemUI but without HIDE_NAVIGATION, so the layout stays full screen
        // while the navigation bar can show.
        if (window != null)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /*
     *  hiding the system ui
     */
    private void hideSystemUI() {
        if (window != null)
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

    }


    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void updateVersion() {
        if (isLoading)
            ProgressDialogUtils.showProgressDialog(mContext);
        Map<String, String> map = new HashMap<>();
        // The version code is turned into text by string concatenation, because the request map
        // holds only strings.
        map.put("versionCode" ,PlatformUtil.getLocalVersion()+"");
        map.put("type" ,"Android");
        OkHttpClientManager.postAsyn(Content.VERSION_UPDATE, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Log.e("updateVersion",e+"");
                if (isLoading)
                ProgressDialogUtils.dismissProgressDialog();
                // Every network error gets this one timeout toast, whatever exception was passed
                // in.
                showToast("连接超时");
            }

            @Override
            public void onResponse(String response) {
                Log.i("updateVersion",response+"");
                if (isLoading)
                ProgressDialogUtils.dismissProgressDialog();
                // The raw body is parsed in showUpdateDialog; a reply that is not valid JSON is
                // only logged there.
                showUpdateDialog(response);
            }
        },map);



    }

    private void showUpdateDialog(String response) {
        try {
            JSONObject jsonObject=new JSONObject(response);
            // Only code 0 offers an update. Any other code, or a missing code, data, url or
            // message field, shows nothing, because the JSONException is caught below. data may be
            // a nested object or a JSON string, since getString returns its text and that text is
            // parsed again.
            if(jsonObject.getInt("code")==0){
              String  data=jsonObject.getString("data");
               JSONObject jsonObject1 =new JSONObject(data);
                downLoadAPKUrl=jsonObject1.getString("url");
                            Log.i("SettingActivity",downLoadAPKUrl);
                            confirmDialog2 = new ConfirmDialog2(this);
                            confirmDialog2.setTitle(getString(R.string.update_title2));
                            confirmDialog2.setText(jsonObject1.getString("message"));
                            confirmDialog2.setRigthBtn(getString(R.string.login2));
                            // Declining saves auto update as off and then kills the app's process.
                            // Accepting downloads at once only when storage permission is already
                            // granted; otherwise onRequestPermissionsResult continues the
                            // download.
                            confirmDialog2.setCallback(new ConfirmDialog2.DialogCallback() {
                                @Override
                                public void cancel() {
                                    Log.i("showUpdateDialog", "cancel");
                                    SharePreUtil.putAutoUpdateVersion(false);
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }

                                @Override
                                public void submit() {
                                    Log.i("showUpdateDialog", "submit");
                                    if (WRITE_EXTERNAL_STORAGEPermission()) {
                                        checkSdCardAndDownLoadAPK();
                                    }


                                }
                            });
                            confirmDialog2.show();


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a horizontal progress dialog scaled 0 to 100 and downloads downLoadAPKUrl into the
     * root of external storage. The string passed to onResponse is used as the path of the saved
     * file.
     */
    private void downLoadAPK() {
        /**
         * ProgressDialog: 进度Diallog
         */
        final ProgressDialog progressDialog = new ProgressDialog(BaseActivity.this);
        progressDialog.setTitle("进度更新");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.show();
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            OkHttpClientManager.getInstance().downloadAsyn(downLoadAPKUrl,
                    path, new OkHttpClientManager.CallBack<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            Log.i("SettingActivity","" + e);
                            progressDialog.cancel();
                            showToast("下载失败");
                        }

                        @Override
                        public void onResponse(String response) {
                            Log.i("SettingActivity",response);
                            progressDialog.cancel();
                            installPromptDialog(response);
                        }

                        @Override
                        public void onProgress(int maxProgress, int progress) {
                            Log.e("onProgress", maxProgress + "----" + progress);
                            // Converts the byte counts to a percentage: 512 of 2048 gives 512 *
                            // 100 / 2048 = 25. The arithmetic is integer, so fractions are
                            // dropped.
                            progressDialog.setProgress(progress * 100 / maxProgress);

                        }

                    });

        }

    }


    /**
     * response is the saved file path that downLoadAPK receives from the download callback.
     */
    private void installPromptDialog( final String response) {

        confirmDialog = new ConfirmDialog(BaseActivity.this);
        confirmDialog.setTitle(getString(R.string.install_title));
        confirmDialog.setText("是否安装最新版本！");
        confirmDialog.setRigthBtn(getString(R.string.cancel));
        confirmDialog.setLeftBtn(getString(R.string.install));

        // The cancel callback does nothing; only submit starts an install.
        confirmDialog.setCallback(new ConfirmDialog.DialogCallback() {
            @Override
            public void cancel() {

            }

            @Override
            public void submit() {
                File apkFile=new File(response);
                // From Android 8.0 the user must allow this app to install packages. When that
                // permission is missing, the unknown sources settings screen for this package is
                // opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    boolean installAllowed = mContext.getPackageManager().canRequestPackageInstalls();
                    if (installAllowed) {
                        installApk(apkFile);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + mContext.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        installApk(apkFile);
                    }
                } else {
                    installApk(apkFile);
                }


            }
        });
        confirmDialog.show();
    }

    protected void installApk(File file) {
        // Returns without any message when nothing exists at the given path.
        if (!file.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start from mContext even when it is not an activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            // From Android 7.0, file URIs cannot be passed to other apps, so a FileProvider
            // content URI with this authority is used and read access is granted to the installer.
            Uri apkUri =
                    FileProvider.getUriForFile(mContext, "com.tellenia.androidapp.fileprovider", file);//在AndroidManifest中的android:authorities值
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        mContext.startActivity(intent);
    }


    private void checkSdCardAndDownLoadAPK() {
        // Storage must be mounted, because downLoadAPK saves the package under the external
        // storage root.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            downLoadAPK();
        }else{
            showToast("设备没有SD卡！");
        }

    }

    /**
     * Returns true only when both read and write external storage are granted. Otherwise it starts
     * the request and returns false, and the answer arrives in onRequestPermissionsResult under
     * WRITE_EXTERNAL_STORAGE. It is static, so it depends on mContext and mActivity from
     * initBaseActivity.
     */
    public static boolean WRITE_EXTERNAL_STORAGEPermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            result = false;

            ActivityCompat.requestPermissions(mActivity,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
                // request order. An empty array means the request was interrupted, which is
                // treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkSdCardAndDownLoadAPK();
                } else {
                    showToast("请允许内存使用！！");
                }
                break;
            default:
                break;
        }
    }
}
