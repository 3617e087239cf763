/*
 * Background task that sends MainActivity.btMessage2 as one UDP datagram to btServerPort2. The
 * address is btIPAddress2, or G_IP whenever MainActivity.G_IP is something other than "non".
 * Lookup and send errors are printed and swallowed, and try-with-resources closes the socket.
 */
package com.belvafen.tool.uswitch;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDP_Client_bt2 extends AsyncTask {

    @Override
    protected void onPreExecute(){ //运行在 UI 线程
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Object[] params) {
        byte[] message = MainActivity.btMessage2.getBytes();     //string to bytes[]
        int msgLength = message.length;

        try(DatagramSocket ds = new DatagramSocket()){
            if(MainActivity.G_IP.equals("non")){
                InetAddress ia =InetAddress.getByName(MainActivity.btIPAddress2);
                DatagramPacket dp=new DatagramPacket(message,msgLength,ia,MainActivity.btServerPort2);
                ds.send(dp);
            }
            else {
                InetAddress ia =InetAddress.getByName((MainActivity.G_IP));
                DatagramPacket dp=new DatagramPacket(message,msgLength,ia,MainActivity.btServerPort2);
                ds.send(dp);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // btch2isbusy returns to 0 after each run, whether or not the send succeeded, since
        // failures are caught above and execution continues here.
        MainActivity.btch2isbusy=0;
        return null;
    }

    protected void onPostExecute(Void result){ //运行在 UI 线程
        super.onPostExecute(result);
    }

}
