package com.tellenia.androidapp;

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
        System.out.println("MainActivity shows:");
        for (String name : menuNames(main)) {
            System.out.println("  " + name);
        }
    }
}
