/*
 * Nothing is written or returned unless the IP, port and receiving port fields are all filled in;
 * a blank one gives a toast and keeps the screen open. Result code 3 is the one MainActivity
 * answers by opening Chat.
 */
package com.belvafen.tool.uswitch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sets up the chat: writes chat.us, which Chat reads, and goes back with result 3 and the extras
 * Ip and Port.
 */
public class startchat extends AppCompatActivity {
    EditText IpIN, PortIN, RPortIN;
    CheckBox vibrate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startchat);
        IpIN = findViewById(R.id.chatIP);
        PortIN = findViewById(R.id.chatPort);
        RPortIN = findViewById(R.id.chatRPort);
        vibrate = findViewById(R.id.vibrate);
    }

    public void startclick(View v) {
        String Ip = IpIN.getText().toString();
        String Port = PortIN.getText().toString();
        String RPort = RPortIN.getText().toString();
        // Only an empty field is refused; text of spaces or a non-number passes here.
        if (Ip.equals("") || Port.equals("") || RPort.equals("")) {
            showtext("Need correct IP address and Port");
            return;
        }
        try {
            File folder = MainActivity.folder();
            folder.mkdirs();
            // Four setting lines as in every settings file, though the chat is not placed on the
            // main screen, then what Chat.chatres reads.
            FileOutputStream out = new FileOutputStream(new File(folder, "chat.us"));
            for (int i = 0; i < 4; i++) out.write(("0\r\n").getBytes());
            out.write((Ip + "\r\n").getBytes());
            out.write((Port + "\r\n").getBytes());
            out.write((RPort + "\r\n").getBytes());
            // Written as 'true' or 'false'.
            out.write((vibrate.isChecked() + "\r\n").getBytes());
            out.close();
        } catch (IOException e) {
            // A failed write returns with no toast and no result, and the screen stays open.
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Ip", Ip);
        intent.putExtra("Port", Port);
        setResult(3, intent);
        finish();
    }

    public void showtext(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
