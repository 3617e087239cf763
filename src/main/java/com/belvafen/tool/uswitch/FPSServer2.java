/*
 * Listens for UDP frames on the port parsed from MainActivity.fpsrport and passes each finished
 * frame to MainActivity.exHandler. A 3-byte "sta" opens a frame, and later packets are appended
 * until a 3-byte "end" closes it. Control words are echoed by setting MainActivity.fpsmess2 and
 * running UDP_Client_fps2. One socket and one receive buffer are reused for every packet.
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

class FPSServer2 extends Thread {

    private DatagramSocket server = null;
    String rPORT=MainActivity.fpsrport;
    int PORT = Integer.parseInt(rPORT);
    int bufs=1024;
    int buff=2;
    /**
     * The buffer is 2048 bytes (1024 * 2), and longer datagrams are cut to fit.
     */
    byte[] buffer = new byte[bufs*buff];
    DatagramPacket dPacket = new DatagramPacket(buffer, bufs*buff);

    public FPSServer2() throws IOException {
        server = new DatagramSocket(PORT);
        Log.d("User","new server socket");

    }

    public void run(){
        while(true){
            try {
                server.receive(dPacket);
                // Outside a frame only 3-byte packets count, and packets of any other length are
                // dropped.
                if(dPacket.getLength()==3){
                    String tmpstr = new String(buffer,0,3);
                    if(tmpstr.equals("sta")){
                        try{
                            MainActivity.fpsmess2="sta";
                            // The task reads fpsmess2 when it runs, so the echoed word reaches it
                            // through that static field rather than as an argument.
                            new UDP_Client_fps2().execute();
                            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
                            while(true){
                                server.receive(dPacket);

                                if(dPacket.getLength()==3){
                                    tmpstr = new String(buffer,0,3);
                                    if(tmpstr.equals("end")){
                                        MainActivity.fpsmess2="end";
                                        new UDP_Client_fps2().execute();

                                        break;
                                    }else if(tmpstr.equals("sta")){
                                        // A second "sta" drops the partial frame. The outer loop
                                        // then waits for a new packet, so this "sta" does not open
                                        // the next frame.
                                        break;
                                    }else{
                                        // other 3-byte messages are echoed back and still kept as frame data
                                        MainActivity.fpsmess2=tmpstr;
                                        new UDP_Client_fps2().execute();
                                    }

                                }

                                // The bytes are copied out of the shared buffer before the next
                                // receive overwrites it; for example, packets of 1400, 1400 and
                                // 600 bytes between "sta" and "end" make a 3400-byte frame.
                                mByteArrayOutputStream.write(buffer, 0, dPacket.getLength());
                            }
                            if(tmpstr.equals("sta")){
                                continue;
                            }
                            byte[] bytes = mByteArrayOutputStream.toByteArray();

                            // Message what 1 carries the frame bytes as obj, and a fresh stream
                            // per frame keeps this array from being written by later frames.
                            MainActivity.exHandler.sendMessage(MainActivity.exHandler.obtainMessage(1,bytes));
                        } catch (Exception e){
                            continue;
                        }
                    }else {
                        MainActivity.fpsmess2=tmpstr;
                        new UDP_Client_fps2().execute();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the one file USwitch/im under external storage with the given bytes, creating the
     * folder first. It returns 0 even when the write fails, and errors are only printed.
     */
    protected int SaveIMG(byte[] Image){
        try {
            String m_save_dir = Environment.getExternalStoragePublicDirectory("").getPath()+"/USwitch/";
            File file = new File(m_save_dir);
            if(!file.exists()){
                file.mkdirs();
            }
            File imagefile = new File(Environment.getExternalStoragePublicDirectory("").getPath()+"/USwitch/im");
            if(!imagefile.exists()){
                imagefile.createNewFile();
            }

            FileOutputStream m_Fileoutput = new FileOutputStream(imagefile);
            m_Fileoutput.write(Image);
            m_Fileoutput.flush();
            m_Fileoutput.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
