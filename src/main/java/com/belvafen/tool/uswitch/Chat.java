/*
 * Runs a chat screen that exchanges text over UDP with one peer. onCreate reads the peer address,
 * ports and vibrate flag from a chat settings file into static fields. It then starts a ChatServer
 * thread, which parses the receiving port from those fields while it is constructed, so chatres
 * must run first. Received text arrives through exHandler and sent text through sendclick; both
 * append a row to the shared list and call update to redraw and scroll. onDestroy closes the
 * server socket.
 */
package com.belvafen.tool.uswitch;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Chat extends AppCompatActivity {

    /**
     * Rows for the list view. Each map holds "dir" ("0" for sent, "1" for received, as ChatAdv
     * reads it) and "msg" with the text.
     */
    List<Map<String,Object>> list = new ArrayList<Map<String, Object>>();
    Map<String,Object> map = new HashMap<String,Object>();

    //variables globales
    public static String Ip,RPort,strPort;
    public static int Port,closeable;
    public static String msg;
    public static String msg2;
    /**
     * Raw text of the vibrate line from the settings file. Boolean.valueOf treats only "true", in
     * any letter case, as on, and treats null as off.
     */
    public static String vibrate;
    ListView lst;
    EditText Mesg0IN;
    TextView tx;
    private Vibrator vibrator;


    /**
     * Static so that ChatServer can post to it from its own thread. It is created in onCreate on
     * the main thread, so handleMessage runs there and may touch the views.
     */
    public static Handler exHandler;

    private ChatServer chatserver;

    int screenHeight;
    /**
     * 1 while the keyboard counts as shown, 0 once a layout shows it hidden. The scroll to the end
     * in the layout listener therefore runs once each time the keyboard opens.
     */
    int kbon=1;
    View.OnLayoutChangeListener kblistener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_chat);

        lst = findViewById(R.id.lst);
        Mesg0IN=  findViewById(R.id.msgbar);
        tx = findViewById(R.id.textView11);

        //vibrator
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //load resource
        chatres();

        //set Ip and Port
        tx.setText("Chat with " + Ip + ":" + Port);

        exHandler=new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                //the message would display here
                String s = (String) msg.obj;

                //creat a new list view
                map=new HashMap<String, Object>();
                map.put("dir","1");
                map.put("msg",s);
                list.add(map);

                update();
                //vibration
                if(Boolean.valueOf(vibrate)){

                    // Waits 10 ms, vibrates 200 ms, pauses 40 ms, then vibrates 260 ms; -1 plays
                    // the pattern once.
                    long[] pattern = {10, 200, 40, 260};
                    vibrator.vibrate(pattern,-1);
                }



            }
        };


        //start server
        try {
            // A missing or non-numeric receiving port, or a failed socket bind, throws here. Only
            // errors whose text contains "Permission" are shown to the user; any other error
            // leaves chatserver null and the screen receives nothing.
            chatserver = new ChatServer();
            chatserver.start();
        } catch (Exception e) {
            if(e.toString().indexOf("Permission")!=-1){
                showtext(getString(R.string.rporteorr));
            }
        }



    }

    public void sendclick(View view){
        if(view.getId()==R.id.sender){
            //creat a new list view
            msg=Mesg0IN.getText().toString();
            // Empty input adds no row and starts no send task.
            if(!msg.equals("")) {
                map = new HashMap<String, Object>();
                map.put("dir", "0");
                map.put("msg", msg);
                list.add(map);
                new UDP_Client_chat().execute();
                Mesg0IN.setText("");
                update();

            }
        }
    }


    public void update(){
        // Builds a new adapter over the same list on every call, then selects the last row so the
        // newest message is visible. Callers add a row first, so that index is at least 0.
        ChatAdv adv = new ChatAdv(Chat.this);
        adv.setList(list);
        lst.setAdapter(adv);
        lst.setSelection(list.size() - 1);
    }


    /**
     * Returns 0 when a file whose name before the first dot is "chat" was read, and 2 when the
     * folder was missing and has been created. It returns 1 when the folder is empty or cannot be
     * listed, and 3 when no matching file could be read. onCreate ignores this code.
     */
    protected int chatres() {
        int esp = 0;
        //Comprobar si existen verificando el directorio.
        File path = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/" + MainActivity.defdir);
        if (path.exists() == false) {
            path.mkdirs();
            esp = 2;
        } else {
            File[] files = path.listFiles();
            if (files != null && files.length != 0) {
                for (File i : files) {
                    if (i.canRead()) {
                        String[] separated = i.getName().split("\\.");
                        if (separated[0].equals("chat")) {
                            try {
                                BufferedReader inputStream = new BufferedReader(new FileReader(i.toString()));
                                // The first four lines are skipped. The fields start on the fifth
                                // line: IP, port, receiving port, vibrate flag.
                                inputStream.readLine();
                                inputStream.readLine();
                                inputStream.readLine();
                                inputStream.readLine();

                                Ip = inputStream.readLine();
                                strPort = inputStream.readLine();
                                Port = Integer.parseInt(strPort);
                                RPort = inputStream.readLine();
                                vibrate = inputStream.readLine();
                                inputStream.close();

                                return 0;
                            } catch (IOException e) {
                                // A file that fails to read is skipped, and the scan moves on to
                                // the next file.
                                e.printStackTrace();

                            }
                        }
                    }
                }
                esp = 3;
            } else {
                esp = 1;
            }

        }
        return esp;
    }

    public void showtext(String s){
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ChatServer overrides interrupt to close its socket, which ends the blocked receive and
        // its loop.
        if (chatserver != null) {
            chatserver.interrupt();
            chatserver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        screenHeight = getWindow().getDecorView().getHeight();



        // Removing the previous listener first stops repeated resumes from stacking listeners on
        // the decor view.
        getWindow().getDecorView().removeOnLayoutChangeListener(kblistener);
        getWindow().getDecorView().addOnLayoutChangeListener(kblistener = new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                Rect rect = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

                // keyboard hidden: the layout bottom reaches the visible frame bottom
                if(bottom != 0 && oldBottom != 0 && bottom - rect.bottom <= 0) {
                    kbon=0;
                }else if(kbon==0){
                    // Reached when the layout reaches below the visible frame, which this code
                    // takes to mean the keyboard is up. The scroll happens only on the change from
                    // hidden, so later layouts while the keyboard stays up do not move the list.
                    lst.setSelection(list.size() - 1);
                    kbon=1;
                }
            }
        });
    }

}
