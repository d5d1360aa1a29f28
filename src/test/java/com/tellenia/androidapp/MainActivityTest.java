/*
 * Checks the launcher activity against the server: the menus it fetches and stores, the version
 * check dialog, and the update download that follows the storage permission answer. Each test
 * starts from Host's freshly started server and cleared preferences.
 */
package com.tellenia.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.TextView;

import com.tellenia.androidapp.activities.BaseActivity;
import com.tellenia.androidapp.activities.MainActivity;
import com.tellenia.androidapp.dialog.ConfirmDialog;
import com.tellenia.androidapp.dialog.ConfirmDialog2;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

    @Test
    public void startShowsTheTopLevelMenusThatTheServerSent() {
        MainActivity main = startMain();
        assertEquals(Arrays.asList("工作动态", "政策法规", "政务公开", "社保服务", "个人信息"), menuNames(main));
        // 13 matches the five top-level menus plus the three, four and one child rows that
        // MenuTest walks through.
        assertEquals(13, AppApplication.getAppInstance().getDaoSession().getMeunDao().count());
    }

    @Test
    public void versionCheckShowsTheServersMessageOnlyForANewerVersion() {
        startMain();
        // The server's default latest version is newer than the installed one, so the check shows
        // a dialog carrying the server's message.
        ConfirmDialog2 dialog = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_dialog_text)).getText().toString().contains("发现新版本2"));

        // Reset so the second start is judged only by the dialogs it opens itself.
        ShadowDialog.reset();
        // A latest version of 1 is expected to count as not newer, so no dialog should follow.
        server.latestVersion = 1;
        startMain();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void grantedStorageDownloadsTheUpdateAndInstallStartsItsFileProviderUri() throws Exception {
        MainActivity main = startMain();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Calling the result handler directly stands for the user granting both storage
        // permissions.
        main.onRequestPermissionsResult(BaseActivity.WRITE_EXTERNAL_STORAGE, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Captured before it closes, so its final progress can still be read.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The install confirmation marks the end of the download.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        assertEquals(100, progress.getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "app-2.apk");
        assertArrayEquals(server.apk, Files.readAllBytes(apk.toPath()));

        ConfirmDialog install = (ConfirmDialog) ShadowDialog.getLatestDialog();
        install.getView().findViewById(R.id.bn_left).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started earlier, so intents are consumed until the view
        // intent appears.
        while (!Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The apk is exposed through a content URI rather than a file path.
        assertEquals("content://com.tellenia.androidapp.fileprovider/download/app-2.apk", intent.getData().toString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
    }

    @Test
    public void deniedStorageShowsItsToastAndDownloadsNothing() {
        MainActivity main = startMain();
        // Cleared so that any dialog opened by the denial would be caught.
        ShadowDialog.reset();
        main.onRequestPermissionsResult(BaseActivity.WRITE_EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请允许内存使用！！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
