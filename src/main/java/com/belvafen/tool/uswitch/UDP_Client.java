/*
 * Background task that sends MainActivity.message as one UDP datagram to MainActivity.ServerPort.
 * The datagram goes to MainActivity.IPAddress unless MainActivity.G_IP holds an address other than
 * "non". The socket is opened per run and closed by try-with-resources, and any lookup or send
 * error is printed and swallowed.
 */
package com.belvafen.tool.uswitch;

import android.os.AsyncTask;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDP_Client extends AsyncTask {

    @Override
    protected void onPreExecute(){ //运行在 UI 线程
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Object[] params) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] message = MainActivity.message.getBytes();     //string to bytes[]
        int msgLength = message.length;

        try(DatagramSocket ds = new DatagramSocket()){
            if(MainActivity.G_IP.equals("non")){
                InetAddress ia =InetAddress.getByName(MainActivity.IPAddress);
                DatagramPacket dp=new DatagramPacket(message,msgLength,ia,MainActivity.ServerPort);
                ds.send(dp);
            }
            else {
                InetAddress ia =InetAddress.getByName((MainActivity.G_IP));
                DatagramPacket dp=new DatagramPacket(message,msgLength,ia,MainActivity.ServerPort);
                ds.send(dp);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void result){ //运行在 UI 线程
        super.onPostExecute(result);
    }

}
