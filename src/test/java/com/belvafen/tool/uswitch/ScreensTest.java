/*
 * Checks under Robolectric that each screen reached from the main screen's add button builds with
 * its expected views. It walks click by click through Steps.open, which builds whichever activity
 * each click's intent names. It ends by checking that the main help button starts a view intent
 * with an https link.
 */
package com.belvafen.tool.uswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static com.belvafen.tool.uswitch.Steps.open;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The assertion message is the resource entry name of the id, so a failure shows which view
     * was not found.
     */
    static void found(Activity screen, int... ids) {
        for (int id : ids) assertNotNull(screen.getResources().getResourceEntryName(id), screen.findViewById(id));
    }

    @Test
    public void everyScreenOpensFromTypeWithItsViews() {
        // Every later screen opens from this screen or a child of it.
        Activity type = open(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.add);
        found(type, R.id.btbt, R.id.rot, R.id.cht, R.id.button, R.id.FPS, R.id.main_help, R.id.spt, R.id.tspt);
        found(open(type, R.id.btbt), R.id.TexName, R.id.TexIP, R.id.TexPort, R.id.TexMes0, R.id.adView2, R.id.btSave);
        Activity rot = open(type, R.id.rot);
        found(rot, R.id.TexName, R.id.TexIP, R.id.TexPort, R.id.TexMes0, R.id.adView2, R.id.btSave, R.id.helpj);
        found(open(rot, R.id.helpj), R.id.adView2);
        Activity bts = open(type, R.id.button);
        found(bts, R.id.TexName, R.id.TexIP, R.id.TexPort, R.id.checkBox, R.id.checkBox2, R.id.adView2, R.id.btSave, R.id.helpb);
        found(open(bts, R.id.helpb), R.id.adView2);
        Activity fps = open(type, R.id.FPS);
        found(fps, R.id.texIP, R.id.texPort, R.id.texRPort, R.id.VROFF, R.id.switch1, R.id.switch2, R.id.switch3,
                R.id.switch4, R.id.ipp2, R.id.adView2, R.id.btSave2, R.id.helpf);
        found(open(fps, R.id.helpf), R.id.textView21);

        type.findViewById(R.id.main_help).performClick();
        // Each earlier open already took its own started intent, so the next one is the help
        // click's.
        Intent help = shadowOf(type).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https", help.getData().getScheme());
    }
}
