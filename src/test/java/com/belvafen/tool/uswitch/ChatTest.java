/*
 * Drives the chat end to end under Robolectric, from the main screen through Type to startchat.
 * Chat is then built from the intent the main screen starts, and it talks over UDP on the loopback
 * address with a test socket as the other side. The first test sends two lines, receives two, and
 * checks the list rows, the vibration and copying by long press. The second checks that a form
 * missing its ports is refused without writing chat.us.
 */
package com.belvafen.tool.uswitch;

import static com.belvafen.tool.uswitch.Steps.open;
import static com.belvafen.tool.uswitch.Steps.peer;
import static com.belvafen.tool.uswitch.Steps.receive;
import static com.belvafen.tool.uswitch.Steps.save;
import static com.belvafen.tool.uswitch.Steps.type;
import static com.belvafen.tool.uswitch.Steps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Builds the row view for a position through the list's adapter and returns one of its
     * buttons, msg or msg2.
     */
    static Button row(ListView list, int position, int id) {
        return (Button) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void chatSendsReceivesListsBothSidesAndCopies() throws Exception {
        // The socket playing the other end; its port is given to Chat as the destination.
        DatagramSocket peer = peer();
        // Binding port 0 lets the system pick a free port, which is closed again and given to Chat
        // as its receiving port.
        DatagramSocket free = new DatagramSocket(0);
        int rport = free.getLocalPort();
        free.close();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity type = open(main, R.id.add);
        Activity setup = open(type, R.id.cht);
        type(setup, R.id.chatIP, "127.0.0.1");
        type(setup, R.id.chatPort, "" + peer.getLocalPort());
        type(setup, R.id.chatRPort, "" + rport);
        setup.findViewById(R.id.vibrate).performClick();
        save(main, type, setup, R.id.start);

        // The main screen has started Chat from result 3; that intent builds the chat activity
        // here.
        Activity chat = Robolectric.buildActivity(Chat.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Chat with 127.0.0.1:" + peer.getLocalPort(), ((TextView) chat.findViewById(R.id.textView11)).getText().toString());
        for (String line : new String[] {"hello", "there"}) {
            type(chat, R.id.msgbar, line);
            chat.findViewById(R.id.sender).performClick();
            assertEquals(line, receive(peer, 5000));
        }
        // A draft left in the bar must survive the incoming messages.
        type(chat, R.id.msgbar, "draft");
        for (String line : new String[] {"hi", "back"}) {
            byte[] data = line.getBytes();
            peer.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), rport));
        }
        ListView list = (ListView) chat.findViewById(R.id.lst);
        // Two sent and two received lines make four rows; until waits for the receiving side.
        until(() -> list.getAdapter().getCount() == 4);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("draft", ((TextView) chat.findViewById(R.id.msgbar)).getText().toString());
        // Own lines show in msg with msg2 gone, and the peer's lines in msg2 with msg gone: rows 1
        // and 3 are 'there' and 'back'.
        assertEquals("there", row(list, 1, R.id.msg).getText().toString());
        assertEquals(View.GONE, row(list, 1, R.id.msg2).getVisibility());
        assertEquals("back", row(list, 3, R.id.msg2).getText().toString());
        assertEquals(View.GONE, row(list, 3, R.id.msg).getVisibility());
        // The vibrate box ticked during setup makes incoming messages vibrate.
        assertTrue(shadowOf((Vibrator) chat.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // A long press on a row copies its text and confirms with the copyed string.
        row(list, 3, R.id.msg2).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("back", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(chat.getString(R.string.copyed), ShadowToast.getTextOfLatestToast());
        peer.close();
    }

    @Test
    public void blankIpOrPortIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity setup = open(open(main, R.id.add), R.id.cht);
        // Only the IP is typed, so both ports stay blank.
        type(setup, R.id.chatIP, "127.0.0.1");
        setup.findViewById(R.id.start).performClick();
        assertEquals("Need correct IP address and Port", ShadowToast.getTextOfLatestToast());
        assertFalse(setup.isFinishing());
        assertFalse(new File(main.folder(), "chat.us").exists());
    }
}
