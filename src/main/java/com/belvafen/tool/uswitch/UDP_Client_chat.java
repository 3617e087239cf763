/*
 * Background task that sends Chat.msg as one UDP datagram to Chat.Ip on Chat.Port; unlike the
 * other clients, it ignores MainActivity.G_IP. The socket closes after the send, and errors are
 * printed and swallowed.
 */
package com.belvafen.tool.uswitch;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDP_Client_chat extends AsyncTask {

    @Override
    protected void onPreExecute(){ //运行在 UI 线程
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Object[] params) {
        // The bytes use the platform default charset, which is UTF-8 on Android.
        byte[] message = Chat.msg.getBytes();     //string to bytes[]
        int msgLength = message.length;

        try(DatagramSocket ds = new DatagramSocket()){
                InetAddress ia =InetAddress.getByName(Chat.Ip);
                DatagramPacket dp=new DatagramPacket(message,msgLength,ia,Chat.Port);
                ds.send(dp);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void result){ //运行在 UI 线程
        super.onPostExecute(result);
    }

}
