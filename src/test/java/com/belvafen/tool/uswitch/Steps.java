package com.belvafen.tool.uswitch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** What a user does across the screens, and a UDP peer on 127.0.0.1. */
class Steps {

    /** Clicks a view of the given screen and builds the screen that the click starts. */
    static Activity open(Activity from, int id) {
        return open(from, from.findViewById(id));
    }

    /**
     * Robolectric only records the intent a click starts, so the next screen is built here from
     * that recorded intent. If the click started nothing, the intent is null and this fails.
     */
    static Activity open(Activity from, View view) {
        view.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Only an explicit intent names a component. An implicit one, such as the help link,
            // has none and fails here.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class the intent names but the test classpath lacks fails the test.
            throw new AssertionError(e);
        }
    }

    /** Hands the result that the child screen finished with to the screen that started it. */
    static void back(Activity parent, Activity child) {
        // Robolectric does not deliver results by itself. The child's own intent tells the parent
        // which of its requests the result answers.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Saves with the given button of a screen that Type opened, and hands the result on to the main screen. */
    static void save(MainActivity main, Activity type, Activity screen, int button) {
        // The screen's result must reach Type before Type's result is handed to the main screen.
        screen.findViewById(button).performClick();
        back(type, screen);
        back(main, type);
    }

    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main screen handle what the servers hand it, until the condition holds or 5 s pass. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before each wait, so one that already holds returns at once. On
        // timeout this just returns, and the caller must assert.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
    }

    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // x and y are relative to the view's own left and top.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static DatagramSocket peer() throws IOException {
        // Port 0 lets the system pick a free port, bound to loopback only.
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        socket.setSoTimeout(5000);
        return socket;
    }

    /** The next message to the peer, or null when none comes in the given time. */
    static String receive(DatagramSocket peer, int millis) throws IOException {
        // Datagrams longer than 4096 bytes are cut to the buffer.
        byte[] data = new byte[4096];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        // A timeout of 0 waits without limit.
        peer.setSoTimeout(millis);
        try {
            peer.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        // Decoded with the platform's default charset.
        return new String(data, 0, packet.getLength());
    }
}
