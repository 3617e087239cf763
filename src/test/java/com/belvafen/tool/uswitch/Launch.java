package com.belvafen.tool.uswitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: launches MainActivity under Robolectric, the app's host here. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * Passes whenever MainActivity starts. It prints the title and class name.
     */
    @Test
    public void start() {
        // Every activity is built and run on Robolectric's main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(main.getTitle() + " started: " + main.getLocalClassName());
    }
}
