/*
 * Checks the FPS path of the main screen under Robolectric. An FPS setting is saved through Type
 * and the FPS editor, drags on the panel arrive as moves at a loopback socket, and PNG frames
 * streamed to the receiving port show in fpsview, fitted or doubled for VR. It also covers refused
 * input in the editor, and what happens when the view is off or the receiving port is taken.
 */
package com.belvafen.tool.uswitch;

import static com.belvafen.tool.uswitch.Steps.open;
import static com.belvafen.tool.uswitch.Steps.peer;
import static com.belvafen.tool.uswitch.Steps.receive;
import static com.belvafen.tool.uswitch.Steps.save;
import static com.belvafen.tool.uswitch.Steps.touch;
import static com.belvafen.tool.uswitch.Steps.type;
import static com.belvafen.tool.uswitch.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FpsTest {
    MainActivity main;
    DatagramSocket peer;
    int rport;

    @Before
    public void start() throws Exception {
        // The statics outlive each activity, so they are reset before every test: hasfps 0 makes
        // the next fpsres reread FPS.us, and fpsbusy 0 lets the first drag send.
        MainActivity.hasfps = MainActivity.fpsbusy = 0;
        MainActivity.G_IP = "non";
        peer = peer();
        // A port the system reports free, closed again so the app's server can take it.
        DatagramSocket free = new DatagramSocket(0);
        rport = free.getLocalPort();
        free.close();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        peer.close();
    }

    /** Main screen, add, FPS: the peer as destination, the given switches on, saved. */
    void setFps(String vrOffset, int... switches) {
        Activity type = open(main, R.id.add);
        Activity fps = open(type, R.id.FPS);
        type(fps, R.id.texIP, "127.0.0.1");
        type(fps, R.id.texPort, "" + peer.getLocalPort());
        type(fps, R.id.texRPort, "" + rport);
        type(fps, R.id.VROFF, vrOffset);
        for (int id : switches) ((Switch) fps.findViewById(id)).setChecked(true);
        save(main, type, fps, R.id.btSave2);
    }

    /**
     * Sends bytes from index from up to, but not including, to, addressed to the receiving port.
     */
    void send(byte[] data, int from, int to) throws Exception {
        peer.send(new DatagramPacket(data, from, to - from, InetAddress.getByName("127.0.0.1"), rport));
    }

    /** Streams a picture as FPSServer2 takes it, in chunks shorter than its buffer, and gives the width of what the main screen shows. */
    int stream(int width, int height) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed and noise pixels give the same PNG on each run, large enough to need
        // several 1000-byte chunks.
        Random random = new Random(1);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) picture.setRGB(x, y, random.nextInt());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        byte[] bytes = png.toByteArray();

        // Each marker is expected back at the peer, so the assert waits for the app's answer
        // before the next step.
        send("sta".getBytes(), 0, 3);
        assertEquals("sta", receive(peer, 5000));
        // Chunks of at most 1000 bytes; the last may be shorter.
        for (int i = 0; i < bytes.length; i += 1000) send(bytes, i, Math.min(bytes.length, i + 1000));
        send("end".getBytes(), 0, 3);
        assertEquals("end", receive(peer, 5000));
        ImageView view = (ImageView) main.findViewById(R.id.fpsview);
        // The frame is shown on the main thread later, so until waits for it.
        until(() -> view.getDrawable() != null);
        assertNotNull(view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void dragSendsTheMoveAndTheStreamedViewShowsWithTheCrosshair() throws Exception {
        // Empty VR offset; the crosshair must show as soon as the setting is saved.
        setFps("", R.id.switch1, R.id.switch2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cross).getVisibility());

        View panel = main.findViewById(R.id.panel);
        // A press at (100,300) and a move to (110,290) is 10 right and 10 up, sent as '10,-10'.
        touch(panel, MotionEvent.ACTION_DOWN, 100, 300);
        touch(panel, MotionEvent.ACTION_MOVE, 110, 290);
        assertEquals("10,-10", receive(peer, 5000));
        while (MainActivity.fpsbusy == 1) Thread.sleep(10);
        // Measured from (110,290), the last point sent.
        touch(panel, MotionEvent.ACTION_MOVE, 105, 290);
        assertEquals("-5,0", receive(peer, 5000));

        // Not VR, so the shown width is the frame's own 64.
        assertEquals(64, stream(64, 48));
    }

    @Test
    public void vrShowsTheFrameTwiceItsOffsetApart() throws Exception {
        setFps("20", R.id.switch1, R.id.switch4);
        // Two 64-pixel frames with the 20-pixel gap between them make 148.
        assertEquals(64 * 2 + 20, stream(64, 48));
    }

    @Test
    public void aPortPastFiveDigitsIsRefusedAndAnOffsetPastIntIsTheDefault() {
        Activity type = open(main, R.id.add);
        Activity fps = open(type, R.id.FPS);
        type(fps, R.id.texIP, "127.0.0.1");
        // A port this long is refused with a toast, and the editor stays open.
        type(fps, R.id.texPort, "99999999999");
        fps.findViewById(R.id.btSave2).performClick();
        assertEquals("Ip and Destination Port needed", ShadowToast.getTextOfLatestToast());
        type(fps, R.id.texPort, "" + peer.getLocalPort());
        // An offset past int range leaves Vroff at 100 after saving.
        type(fps, R.id.VROFF, "99999999999");
        save(main, type, fps, R.id.btSave2);
        assertEquals(100, MainActivity.Vroff);
    }

    @Test
    public void viewOffStartsNoServerAndARefusedPortIsSaid() throws Exception {
        // With the view off, no server binds rport, which opening and closing a socket on it
        // proves.
        setFps("");
        new DatagramSocket(rport).close();

        // Holding the port makes starting the server fail, which must show the rporteorr toast.
        DatagramSocket taken = new DatagramSocket(rport);
        setFps("", R.id.switch1);
        assertEquals(main.getString(R.string.rporteorr), ShadowToast.getTextOfLatestToast());
        taken.close();
    }
}
