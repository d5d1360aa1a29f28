package com.tellenia.androidapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import com.tellenia.androidapp.activities.MainActivity;
import com.tellenia.androidapp.dialog.ConfirmDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends Host {

    @Test
    public void startShowsTheTopLevelMenusThatTheServerSent() {
        MainActivity main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.menu_gv);
        String[] names = new String[grid.getAdapter().getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = menuName(grid, i);
        }
        assertArrayEquals(new String[]{"工作动态", "政策法规", "政务公开", "社保服务", "个人信息"}, names);
        assertEquals(13, AppApplication.getAppInstance().getDaoSession().getMeunDao().count());
    }

    @Test
    public void versionCheckShowsTheServersMessageOnlyForANewerVersion() {
        startMain();
        ConfirmDialog2 dialog = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.getView().findViewById(R.id.tv_dialog_text)).getText().toString().contains("发现新版本2"));

        ShadowDialog.reset();
        server.latestVersion = 1;
        startMain();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
