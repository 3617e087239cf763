/*
 * Collects a name, IP, port and message for a button stored under the rot. prefix, with an empty
 * message replaced by the text 150. A new entry goes back to the caller, and an edit rewrites the
 * existing file. When MainActivity.resetname is set at creation, rotres loads the matching file
 * and fills the boxes, which puts svclick into edit mode; rotsaver then replaces that file. The
 * index and the four leading setting lines pass from rotres to rotsaver only through fields. A
 * second button opens the Help_j screen.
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

public class AddRot extends Activity {
    /**
     * Base name of the file being edited, such as rot.2.Fan. rotsaver deletes the file with this
     * name plus .us before writing.
     */
    String resetname;
    String Name;
    String Ip;
    String Port;
    String Mesg0;
    int buttonIndex;
    /**
     * Leading four lines of the loaded file, carried unchanged into the rewritten file.
     */
    String firstSetting;
    String secondSetting;
    String thirdSetting;
    String fourthSetting;

    RelativeLayout layout;

    EditText IpIN;

    EditText NameIN;

    EditText PortIN;

    EditText Mesg0IN;

    Button bt;

    /**
     * Becomes 1 only when rotres finds the named file, which selects edit mode in svclick.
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
        setContentView( R.layout.activity_add_rot );

        NameIN = findViewById( R.id.TexName );
        IpIN = findViewById( R.id.TexIP );
        PortIN = findViewById( R.id.TexPort );
        Mesg0IN = findViewById( R.id.TexMes0 );

        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        mAdview=findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        // Copying and then clearing the static makes the edit request one-shot. The next opening
        // starts as a new entry unless the caller sets it again.
        if(MainActivity.resetname!="") {
            resetname=MainActivity.resetname;
            MainActivity.resetname="";
            rotres();
        }

    }

    /**
     * Handles both the save button and the help button; the boxes are read fresh on every save
     * tap.
     */
    public void svclick(View v) {
        Intent intent;
        // get text entry
        if (v.getId() == R.id.btSave) {

            Name = NameIN.getText().toString();
            Ip = IpIN.getText().toString();
            Port = PortIN.getText().toString();
            Mesg0 = Mesg0IN.getText().toString();
            // Edit mode ends with result 100. A new entry goes back with result 2 instead.
            if(isreset==1){
                // Names end up in rot.<index>.<name>.us and are recovered by splitting on dots, so
                // a dot in the name would shift the parts.
                if (Name.indexOf(".") == -1) {
                    if (!Ip.equals("")) {
                        if (Port.matches("[0-9]{1,5}") && Integer.valueOf(Port) <= 65535 && Integer.valueOf(Port) > 0) {
                            // An empty message is replaced by 150 in both modes, so the stored or
                            // returned message is never empty.
                            if (Mesg0.equals("")) Mesg0 = "150";
                            // The old index and setting lines come from rotres; only the four box
                            // values are new.
                            if (rotsaver(buttonIndex, Name, Ip, Port, Mesg0,firstSetting,secondSetting,thirdSetting,fourthSetting) != 0) {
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
                    // The Port text must be up to five digits in 1..65535. Other text and
                    // out-of-range values close nothing and show nothing.
                    if (Port.matches("[0-9]{1,5}") && Integer.valueOf(Port) <= 65535 && Integer.valueOf(Port) > 0) {
                        // Nothing is written to storage for a new entry; the values travel only as
                        // extras.
                        intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Name", Name);
                        intent.putExtra("Ip", Ip);
                        intent.putExtra("Port", Port);
                        if (Mesg0.equals("")) Mesg0 = "150";
                        intent.putExtra("Mesg0", Mesg0);

                        setResult(2, intent);
                        finish();
                    }
                } else {
                    showtext("Need correct IP address and Port");
                }
            } else {
                showtext("Do not put '.' in Name");
            }
        }

        // This is checked separately from the save test, so a tap on the help button opens Help_j
        // whatever the boxes hold.
        if (v.getId() == R.id.helpj) {
            intent = new Intent(this, Help_j.class);
            startActivity(intent);
        }

    }

    public void showtext(String message){
        Toast toast =Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    };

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
     * Searches the USwitch folder plus MainActivity.defdir in external storage for resetname plus
     * .us and loads it. Returns 2 after creating a missing folder and 1 when the folder is empty
     * or unlistable. Otherwise it returns 0, also when nothing matches.
     */
    protected int rotres() {
        File settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir);
        if (!settings.exists()) {
            settings.mkdirs();
            return 2;
        }
        File[] files = settings.listFiles();
        if (files == null || files.length == 0) return 1;

        for (File setting : files) {
            if (setting.canRead()) {
                String settingName = setting.getName();

                // For rot.2.Fan.us the split gives rot, 2, Fan and us, so s[1] is the index and
                // s[2] the name.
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
                        // Only the single line after the port is taken as the message; any further
                        // lines are ignored.
                        Mesg0 = reader.readLine();
                        Mesg0IN.setText(Mesg0);
                        reader.close();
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
    protected int rotsaver(int buttonIndex, String name, String ip, String port, String mesg0,String firstSetting,String secondSetting,String thirdSetting,String fourthSetting) {
        File settings; //設定ファイルの場所を指定

        String filename;
        if (name == "") {
            filename = "rot." + String.valueOf(buttonIndex) + "." + "null";
        } else {
            filename = "rot." + String.valueOf(buttonIndex) + "." + name;
        }
        try {
            // Removing the old file first means renaming Fan to Pump on index 2 leaves only
            // rot.2.Pump.us.
            settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir +resetname + ".us");//設定ファイルの場所を指定
            if(settings.exists()) settings.delete();
            File folder = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir);//設定ファイルの場所を指定
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // An existing file with the new name is deleted and recreated, so the write below
            // starts from an empty file.
            settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir + filename + ".us");//設定ファイルの場所を指定
            if (!settings.exists()) {
                settings.createNewFile();
            } else {
                settings.delete();
                settings.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(settings);
            // Each value ends with CRLF, and a null setting is written as the text null. The
            // message needs no placeholder here because svclick already replaced an empty one with
            // 150.
            out.write((firstSetting+"\r\n").getBytes());
            out.write((secondSetting+"\r\n").getBytes());
            out.write((thirdSetting+"\r\n").getBytes());
            out.write((fourthSetting+"\r\n").getBytes());
            out.write((ip + "\r\n").getBytes());
            out.write((port + "\r\n").getBytes());
            out.write((mesg0 + "\r\n").getBytes());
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
