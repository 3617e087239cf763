/*
 * Collects a name, IP address, port and message for one button. A new entry goes back to the
 * calling activity. An existing settings file is rewritten as an edit. When MainActivity.resetname
 * holds a file name at creation, obuttonres loads that file, fills the boxes and puts svclick into
 * edit mode, and obuttonsaver later replaces the file. The button index and the four leading
 * setting lines reach obuttonsaver only through fields that obuttonres fills.
 */
package com.belvafen.tool.uswitch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class Add extends Activity {

    /**
     * Base name of the file being edited, without the .us ending, such as obutt.3.Lamp. It is
     * copied from MainActivity.resetname, and obuttonsaver uses it to delete the old file.
     */
    String resetname;
    String Name;
    String Ip;
    String Port;
    String Mesg0;
    /**
     * The first four lines of the loaded file. This screen never shows or changes them, and
     * obuttonsaver writes them back ahead of the IP line.
     */
    String firstSetting;
    String secondSetting;
    String thirdSetting;
    String fourthSetting;
    int buttonIndex;

    RelativeLayout layout;

    EditText IpIN;

    EditText NameIN;

    EditText PortIN;

    EditText Mesg0IN;

    Button bt;

    /**
     * Set to 1 only by obuttonres when it finds the named file; while it stays 0, svclick treats
     * the entry as new.
     */
    int isreset =0;
    AdView mAdview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_main );
        if(savedInstanceState!=null){
            savedInstanceState.getString("Activity");
        }
        setContentView( R.layout.activity_add );

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        // These lookups must come before obuttonres runs, since it writes the loaded values
        // straight into these boxes.
        NameIN = findViewById( R.id.TexName );
        IpIN = findViewById( R.id.TexIP );
        PortIN = findViewById( R.id.TexPort );
        Mesg0IN = findViewById( R.id.TexMes0 );

        mAdview=findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        // The static is cleared right after copying, so a later opening of this screen starts as a
        // new entry unless the caller sets a name again.
        if(MainActivity.resetname!="") {
            resetname=MainActivity.resetname;
            MainActivity.resetname="";
            obuttonres();
        }
    }

    /**
     * Only the save button is handled. The boxes are read fresh on each tap, so anything typed
     * after loading replaces the loaded values.
     */
    public void svclick(View v) {

        Intent intent;
        // get text entry

        if (v.getId() == R.id.btSave) {

            Name = NameIN.getText().toString();
            Ip = IpIN.getText().toString();
            Port = PortIN.getText().toString();
            Mesg0 = Mesg0IN.getText().toString();
            // An edit that passes every check rewrites its file and finishes with result 100. A new
            // entry goes back to the caller with result 1 and the extras instead.
            if(isreset==1){
                // The name becomes part of obutt.<index>.<name>.us, and the loader splits file
                // names on dots and takes the name from the third part. A dot in the name would
                // shift those parts, so such names are refused.
                if (Name.indexOf(".") == -1) {
                    if (!Ip.equals("")) {
                        // The Port text must be up to five digits in 1..65535. Other text and
                        // out-of-range values are ignored silently, with no message.
                        if (Port.matches("[0-9]{1,5}") && Integer.valueOf(Port) <= 65535 && Integer.valueOf(Port) > 0) {
                            // The rewrite keeps the index and setting lines read from the old
                            // file; only name, IP, port and message come from the boxes.
                            if (obuttonsaver(buttonIndex, Name, Ip, Port, Mesg0,firstSetting,secondSetting,thirdSetting,fourthSetting) != 0) {
                                showtext("button not saved");
                                return;
                            }
                            intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            setResult(100, intent);
                            finish();
                        }
                    } else {
                        showtext("Need correct IP address and Port");
                    }
                } else {
                    showtext("Do not put '.' in Name");
                }
            } else if (Name.indexOf(".") == -1) {
                if (!Ip.equals("")) {
                    if (Port.matches("[0-9]{1,5}") && Integer.valueOf(Port) <= 65535 && Integer.valueOf(Port) > 0) {
                        // Nothing is written to storage for a new entry; the caller receives the
                        // four strings as extras.
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Name", Name);
                        intent.putExtra("Ip", Ip);
                        intent.putExtra("Port", Port);
                        intent.putExtra("Mesg0", Mesg0);

                        setResult(1, intent);
                        finish();
                    }
                } else {
                    showtext("Need correct IP address and Port");
                }
            } else {
                showtext("Do not put '.' in Name");
            }
        }
    }
    public void showtext(String message){
        Toast toast =Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    };

    /**
     * The fields saved here hold what was read at the last save tap or from the loaded file, not
     * whatever is in the boxes right now.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Save current entries to the state bundle
        outState.putString("Name",Name);
        outState.putString("Ip",Ip);
        outState.putString("Port",Port);
        outState.putString("Mesg0",Mesg0);
    }
    /**
     * Loads the file named resetname plus .us from the USwitch folder plus MainActivity.defdir in
     * external storage. Returns 2 after creating a missing folder and 1 when the folder is empty
     * or cannot be listed. Otherwise it returns 0, also when no file matches.
     */
    protected int obuttonres() {
        File settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/" + MainActivity.defdir);

        if (!settings.exists()) {
            settings.mkdirs();
            return 2;
        }
        File[] files = settings.listFiles();
        if (files == null || files.length == 0) return 1;
        for (File setting : files) {
            if (setting.canRead()) {
                String settingName = setting.getName();
                // For obutt.3.Lamp.us the split gives obutt, 3, Lamp and us; s[1] becomes the
                // index and s[2] the name.
                String[] s = settingName.split("\\.");
                if (settingName.equals(resetname+".us")) {
                    buttonIndex = Integer.parseInt(s[1]);
                    Name = s[2];
                    NameIN.setText(Name);
                    isreset = 1;
                    try {

                        BufferedReader reader = new BufferedReader(new FileReader(setting.toString()));
                        firstSetting = reader.readLine();
                        secondSetting = reader.readLine();
                        thirdSetting = reader.readLine();
                        fourthSetting = reader.readLine();
                        Ip = reader.readLine();
                        IpIN.setText(Ip);
                        Port = reader.readLine();
                        PortIN.setText(Port);
                        Mesg0 = reader.readLine();
                        String line = reader.readLine();
                        // Any lines after the message are joined back onto Mesg0 with CRLF, and the
                        // text box shows them all.
                        while (line != null) {
                            Mesg0 += "\r\n" + line;
                            line = reader.readLine();
                        }
                        reader.close();
                        Mesg0IN.setText(Mesg0);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return 0;
    }

    // Save the settings for the given button
    // return 0 on success
    // return -1 on failure
    protected int obuttonsaver(int buttonIndex, String name, String ip, String port, String mesg0,String first,String second,String third,String fourth) {
        // The old file goes first, so when the name changes, say from Lamp to Fan on index 3, only
        // obutt.3.Fan.us remains afterwards.
        File settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir +resetname + ".us"); //設定ファイルの場所を指定
        if(settings.exists()) settings.delete();

        String filename;
        if (name == "") {
            filename = "obutt." + String.valueOf(buttonIndex) + "." + "null";
        } else {
            filename = "obutt." + String.valueOf(buttonIndex) + "." + name;
        }
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir);//設定ファイルの場所を指定
            if (!folder.exists()) {
                folder.mkdirs();
            }
            settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir + filename + ".us");//設定ファイルの場所を指定
            if (!settings.exists()) {
                settings.createNewFile();
            } else {
                settings.delete();
                settings.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(settings);
            // Each value ends with CRLF. A null setting, as when the old file had fewer lines, is
            // written as the text null by string concatenation.
            out.write((first+"\r\n").getBytes());
            out.write((second+"\r\n").getBytes());
            out.write((third+"\r\n").getBytes());
            out.write((fourth+"\r\n").getBytes());
            out.write((ip + "\r\n").getBytes());
            out.write((port + "\r\n").getBytes());
            // A message with several lines is written with its embedded breaks, and the loader
            // joins every line after the port back into it.
            if (mesg0 != "") out.write((mesg0 + "\r\n").getBytes());
            else out.write(("null" + "\r\n").getBytes());

            out.flush();
            out.close();
            showtext("button saved");

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

}
