/*
 * Receives data split over several UDP datagrams on the port in MainActivity.fpsrport and joins
 * the pieces. A header of at most 10 bytes reading "size;N" announces N chunks, which are appended
 * in arrival order. A 3-byte "end" datagram abandons the set, and a complete set goes to
 * MainActivity.exHandler as a byte array with what 1. The loop runs while MainActivity.hasview is
 * nonzero, then closes the socket.
 */
package com.belvafen.tool.uswitch;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

class FPSServer extends Thread {


    private DatagramSocket server = null;

    String rPORT = MainActivity.fpsrport;
    int PORT = Integer.parseInt(rPORT);
    int cut,sx,sy;
    int bufs=1024;
    double buff=1;


    public FPSServer() throws IOException {
        server = new DatagramSocket(PORT);
        Log.d("User", "new server socket");
    }

    @Override
    public void run() {

        int i;
        String s;
        // bufs times buff gives 1024 bytes, so longer datagrams are cut to that size.
        byte data[] = new byte[(int)(bufs*buff)];
        int len = (int)(bufs*buff);
        DatagramPacket packet = new DatagramPacket(data, len);
        ByteArrayOutputStream stream;


        while(MainActivity.hasview!=0){
            try {
                server.receive(packet);

                // Longer datagrams outside a set are ignored. "size;" takes 5 of the 10 bytes,
                // which leaves 5 digits for N.
                if(packet.getLength()<=10) {

                    s = new String(data, 0, packet.getLength());

                    String[] separated = s.split(";");

                    if (separated[0].equals("size")) {
                        try {
                            // A missing or non-numeric count, or a receive error inside the set,
                            // ends in the empty catch below, and the set is dropped.
                            cut = Integer.parseInt(separated[1]);

                            stream = new ByteArrayOutputStream();
                            boolean endsig=false;

                            // "size;3" reads three chunks. An N of 0 or less reads none and posts
                            // an empty array.
                            for (i = 0; i < cut; i++){
                                server.receive(packet);
                                // Only a datagram of exactly three bytes spelling "end" stops the
                                // set. Any other 3-byte chunk is kept as data.
                                if(packet.getLength()==3) {
                                    s = new String(data, 0, 3);
                                    if (s.equals("end")) {
                                        endsig=true;
                                        break;
                                    }
                                }
                                stream.write(data, 0, packet.getLength());
                            }
                            if(!endsig) {
                                MainActivity.exHandler.sendMessage(MainActivity.exHandler.obtainMessage(1, stream.toByteArray()));
                            }

                        } catch (Exception e) {

                        }
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        server.close();
    }

    /**
     * Copies count bytes starting at src[begin]: begin 2 and count 3 return src[2], src[3] and
     * src[4].
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
        return bs;
    }


    protected int SaveIMG( byte[] cut) {

        try {

            File path = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/");

            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/im");

            if (!file.exists()) {
                file.createNewFile();
            }


            // FileOutputStream truncates the file, so each call replaces the whole contents of
            // USwitch/im.
            FileOutputStream out = new FileOutputStream(file);

            out.write(cut);
            out.flush();
            out.close();

            return 0;

        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    return 0;
    }




}
