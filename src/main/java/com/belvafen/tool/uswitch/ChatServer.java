/*
 * Receives chat datagrams on the port in Chat.RPort and posts each one's text to Chat.exHandler as
 * message what 1. The socket is bound in the constructor, so bind errors reach the caller.
 * interrupt closes the socket, which ends the receive loop.
 */
package com.belvafen.tool.uswitch;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class ChatServer extends Thread {

    private DatagramSocket server = null;

    String rPORT = Chat.RPort;
    int PORT = Integer.parseInt(rPORT);


    public ChatServer() throws IOException {
        server = new DatagramSocket(PORT);
        Log.d("User", "new server socket");
    }

    @Override
    public void run() {
        // Datagrams longer than 1024 bytes are cut to that size. The text is decoded with the
        // platform default charset.
        byte data[] = new byte[1024];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        while (true) {

            try {

                server.receive(packet);
                String text = new String(data, 0, packet.getLength());
                Chat.exHandler.sendMessage(Chat.exHandler.obtainMessage(1, text));

            } catch (IOException e) {
                e.printStackTrace();
                // socket closed by interrupt(): stop receiving
                if (server.isClosed()) {
                    break;
                }
            }
        }
    }

    @Override
    public void interrupt() {
        server.close();
    }
}
