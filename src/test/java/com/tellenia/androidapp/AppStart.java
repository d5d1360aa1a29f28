package com.tellenia.androidapp;

import android.widget.GridView;

import com.tellenia.androidapp.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The README's start: the stand-in server, then the launcher activity as Robolectric hosts it. */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends Host {
    @Test
    public void start() {
        MainActivity main = startMain();
        GridView grid = (GridView) main.findViewById(R.id.menu_gv);
        System.out.println("MainActivity shows:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + menuName(grid, i));
        }
    }
}
