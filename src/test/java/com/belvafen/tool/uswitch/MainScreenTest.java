/*
 * Exercises the main screen under Robolectric against a loopback socket. Controls are added
 * through Type and each editor, placed from the file they write, and checked to send according to
 * their kind. It also covers the Edit toggle opening editors and renaming files, the global IP
 * field, the editors' refusals and Type's reward path. The helpers add, saveNew, panel and control
 * keep the steps short; control finds a placed control by its text after letting the main thread
 * run.
 */
package com.belvafen.tool.uswitch;

import static com.belvafen.tool.uswitch.Steps.back;
import static com.belvafen.tool.uswitch.Steps.idle;
import static com.belvafen.tool.uswitch.Steps.open;
import static com.belvafen.tool.uswitch.Steps.peer;
import static com.belvafen.tool.uswitch.Steps.receive;
import static com.belvafen.tool.uswitch.Steps.save;
import static com.belvafen.tool.uswitch.Steps.touch;
import static com.belvafen.tool.uswitch.Steps.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    MainActivity main;
    Activity type, editor;
    DatagramSocket peer;

    @Before
    public void start() throws Exception {
        // Statics outlive each activity, so the global IP, adff and the two joystick channels used
        // here are reset before every test.
        MainActivity.G_IP = "non";
        MainActivity.adff = "0";
        MainActivity.btch1isbusy = MainActivity.btch2isbusy = 0;
        peer = peer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        peer.close();
    }

    /** Main screen, add, the given kind in Type: the editor, with name, IP and the peer's port typed in. */
    Activity add(int kind, String name, String ip) {
        type = open(main, R.id.add);
        editor = open(type, kind);
        type(editor, R.id.TexName, name);
        type(editor, R.id.TexIP, ip);
        // Every control made here sends to the peer's port.
        type(editor, R.id.TexPort, String.valueOf(peer.getLocalPort()));
        return editor;
    }

    void saveNew() {
        // Saves the editor opened by add with its btSave button.
        save(main, type, editor, R.id.btSave);
    }

    ViewGroup panel() {
        // Lets queued main-thread work run before the panel is read.
        idle();
        return (ViewGroup) main.findViewById(R.id.panel);
    }

    /**
     * Returns the first placed control whose text equals the name, and fails the test if none
     * does.
     */
    Button control(String name) {
        ViewGroup panel = panel();
        for (int i = 0; i < panel.getChildCount(); i++) {
            Button control = (Button) panel.getChildAt(i);
            if (control.getText().toString().equals(name)) return control;
        }
        throw new AssertionError("no control " + name);
    }

    @Test
    public void messageButtonIsPlacedAndSendsEveryLine() throws Exception {
        // A two-line message: the file keeps it as two lines, and a click sends them joined by
        // '\r\n'.
        type(add(R.id.btbt, "Lamp", "127.0.0.1"), R.id.TexMes0, "on\nnow");
        saveNew();

        // The first four lines of the file are the placement the panel uses.
        String[] lines = new String(Files.readAllBytes(new File(main.folder(), "obutt.0.Lamp.us").toPath())).split("\r\n");
        Button lamp = control("Lamp");
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) lamp.getLayoutParams();
        assertArrayEquals(new String[] {"" + place.leftMargin, "" + place.topMargin, "" + place.width, "" + place.height},
                new String[] {lines[0], lines[1], lines[2], lines[3]});
        lamp.performClick();
        assertEquals("on\r\nnow", receive(peer, 5000));
    }

    @Test
    public void switchButtonsSendByTheirMode() throws Exception {
        ((CheckBox) add(R.id.button, "Push", "127.0.0.1").findViewById(R.id.checkBox)).setChecked(true);
        saveNew();
        ((CheckBox) add(R.id.button, "Toggle", "127.0.0.1").findViewById(R.id.checkBox2)).setChecked(true);
        saveNew();

        Button push = control("Push");
        touch(push, MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals("1", receive(peer, 5000));
        // Holding the button down for two seconds opens nothing outside edit mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(main).getNextStartedActivity());
        touch(push, MotionEvent.ACTION_UP, 5, 5);
        assertEquals("0", receive(peer, 5000));

        ToggleButton toggle = (ToggleButton) control("Toggle");
        toggle.performClick();
        assertEquals("1", receive(peer, 5000));
        assertTrue(toggle.isChecked());
        toggle.performClick();
        assertEquals("0", receive(peer, 5000));
        assertFalse(toggle.isChecked());
    }

    @Test
    public void joysticksSendTheKnobOffsetThroughTheirOwnChannels() throws Exception {
        // Left has a full scale of 100; Right keeps the editor's value, which the asserts below
        // expect to be 150.
        type(add(R.id.rot, "Left", "127.0.0.1"), R.id.TexMes0, "100");
        saveNew();
        add(R.id.rot, "Right", "127.0.0.1");
        saveNew();
        // Right gets index 1, since Left holds 0.
        assertTrue(new File(main.folder(), "rot.1.Right.us").exists());

        Button left = control("Left");
        // Right edge at middle height: x is (w - w/2)/(w/2) = 1, times 100, and y is 0.
        touch(left, MotionEvent.ACTION_DOWN, left.getWidth(), left.getHeight() / 2f);
        assertEquals("100,0", receive(peer, 5000));
        while (MainActivity.btch1isbusy == 1) Thread.sleep(10);
        MainActivity.btch1isbusy = 1;
        touch(left, MotionEvent.ACTION_MOVE, 0, 0);
        assertNull(receive(peer, 300));
        touch(left, MotionEvent.ACTION_UP, 0, 0);
        assertEquals("0,0", receive(peer, 5000));

        Button right = control("Right");
        // Top centre gives '0,150', sent through channel 2 because Right is the second joystick.
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth() / 2f, 0);
        assertEquals("0,150", receive(peer, 5000));
        assertEquals("0,150", MainActivity.btMessage2);
    }

    @Test
    public void editToggleOpensTheEditorAndSavesUnderTheNewName() throws Exception {
        type(add(R.id.btbt, "Lamp", "127.0.0.1"), R.id.TexMes0, "on\nnow");
        saveNew();

        // Edit on: the panel is rebuilt with controls that open their editors.
        main.findViewById(R.id.edit).performClick();
        Activity edit = open(main, control("Lamp"));
        // Opening the editor sent nothing.
        assertNull(receive(peer, 300));
        assertEquals(Add.class, edit.getClass());
        assertEquals("on\r\nnow", ((TextView) edit.findViewById(R.id.TexMes0)).getText().toString());
        type(edit, R.id.TexName, "Desk");
        edit.findViewById(R.id.btSave).performClick();
        back(main, edit);

        // Renaming replaces the file and keeps its index 0.
        assertArrayEquals(new String[] {"obutt.0.Desk.us"}, main.folder().list());
        assertEquals(1, panel().getChildCount());
        // Edit off again: the click sends, and no editor starts.
        main.findViewById(R.id.edit).performClick();
        control("Desk").performClick();
        assertEquals("on\r\nnow", receive(peer, 5000));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void switchAndJoystickEditsRewriteTheirOwnFile() {
        ((CheckBox) add(R.id.button, "Push", "127.0.0.1").findViewById(R.id.checkBox)).setChecked(true);
        saveNew();
        add(R.id.rot, "Stick", "127.0.0.1");
        saveNew();
        main.findViewById(R.id.edit).performClick();
        for (String name : new String[] {"Push", "Stick"}) {
            Activity edit = open(main, control(name));
            type(edit, R.id.TexName, name + "2");
            edit.findViewById(R.id.btSave).performClick();
            back(main, edit);
        }
        String[] files = main.folder().list();
        Arrays.sort(files);
        // Each file is rewritten under its new name, keeping its kind and index.
        assertArrayEquals(new String[] {"butt.0.Push2.us", "rot.1.Stick2.us"}, files);
    }

    @Test
    public void globalIpSendsEveryControlThere() throws Exception {
        type(add(R.id.btbt, "Far", "127.0.0.2"), R.id.TexMes0, "hi");
        saveNew();
        type(main, R.id.gip, "127.0.0.1");
        control("Far").performClick();
        assertEquals("hi", receive(peer, 5000));
        // A blank field gives back 'non'.
        type(main, R.id.gip, " ");
        assertEquals("non", MainActivity.G_IP);
    }

    @Test
    public void editorsRefuseABlankIpADotInANameNoSendModeAndAPortPastInt() {
        // Each row holds a kind's button id, a name, an IP and the expected toast; the editor must
        // stay open every time.
        String[][] cases = {
                {"" + R.id.btbt, "Lamp", "", "Need correct IP address and Port"},
                {"" + R.id.rot, "a.b", "127.0.0.1", "Do not put '.' in Name"},
                {"" + R.id.button, "Door", "127.0.0.1", "Choose a send mode"}};
        for (String[] c : cases) {
            add(Integer.parseInt(c[0]), c[1], c[2]).findViewById(R.id.btSave).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(editor.isFinishing());
        }
        // A port past int range is refused by all three editors; the switch gets a send mode so
        // that only the port is wrong.
        for (int kind : new int[] {R.id.btbt, R.id.rot, R.id.button}) {
            add(kind, "Fan", "127.0.0.1");
            type(editor, R.id.TexPort, "99999999999");
            if (kind == R.id.button) ((CheckBox) editor.findViewById(R.id.checkBox)).setChecked(true);
            editor.findViewById(R.id.btSave).performClick();
            assertFalse(editor.isFinishing());
        }
    }

    @Test
    public void supportAnswersUnpaidAndAReward99BringsThanks() {
        Type type = (Type) open(main, R.id.add);
        // Support without a finished reward answers with the rwd toast and leaves Type open.
        type.findViewById(R.id.spt).performClick();
        assertEquals(type.getString(R.string.rwd), ShadowToast.getTextOfLatestToast());
        assertFalse(type.isFinishing());

        // A reward followed by closing the video makes Type return 99, which the main screen
        // answers with thanks.
        type.onRewarded(() -> 1);
        type.onRewardedVideoAdClosed();
        back(main, type);
        assertEquals("Thank you for your support!", ShadowToast.getTextOfLatestToast());
    }
}
