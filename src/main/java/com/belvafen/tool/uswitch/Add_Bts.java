/*
 * Collects a name, IP, port and a send mode of 0 or 1 for a button stored under the butt. prefix,
 * on a screen locked to portrait. The two check boxes set Mesg0 to the chosen mode and untick each
 * other, and ssvclick refuses to save while Mesg0 is null. When MainActivity.resetname is set at
 * creation, buttonres loads the matching file, fills the boxes and ticks the stored mode. That
 * switches ssvclick into edit mode, so buttonsaver rewrites the file; otherwise a valid entry goes
 * back to the caller. A second button opens help_bb.
 */
package com.belvafen.tool.uswitch;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class Add_Bts extends AppCompatActivity {
    /**
     * Base name of the file being edited, such as butt.5.Tv. buttonsaver deletes this name plus
     * .us before writing.
     */
    String resetname;
    String Name;
    String Ip;
    String Port;
    /**
     * The send mode: 0 or 1 from the check boxes, null when neither is chosen, or the raw message
     * line when loaded from a file.
     */
    String Mesg0;

    String firstSetting;
    String secondSetting;
    String thirdSetting;
    String fourthSetting;
    int buttonIndex;

    RelativeLayout layout;

    EditText IpIN;

    EditText NameIN;

    EditText PortIN;

    CheckBox cb1,cb2;

    Button bt;

    /**
     * Set to 1 only by buttonres when the named file is found; it selects edit mode in ssvclick.
     */
    int isreset = 0;
    AdView mAdview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (savedInstanceState != null) {
            savedInstanceState.getString("Activity");
        }
        setContentView(R.layout.activity_add__bts);

        // The check boxes get their listeners here, before buttonres ticks them, so a mode loaded
        // from the file also passes through the listeners.
        cb1 = findViewById(R.id.checkBox);
        cb2 = findViewById(R.id.checkBox2);

        NameIN = findViewById(R.id.TexName);
        IpIN = findViewById(R.id.TexIP);
        PortIN = findViewById(R.id.TexPort);

        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdview = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        // The two check boxes act as a pair: the checked one selects send mode "0" or "1"
        cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Mesg0="0";
                    cb2.setChecked(false);
                }
                else if(Mesg0.equals("0")) {
                    Mesg0=null;
                }
            }
        });

        cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Mesg0="1";
                    cb1.setChecked(false);
                }
                else if(Mesg0.equals("1")) {
                    Mesg0=null;
                }
            }
        });


        if (MainActivity.resetname != "") {
            resetname = MainActivity.resetname;
            MainActivity.resetname = "";
            buttonres();
        }
    }

    /**
     * Handles the save and help buttons. The boxes are read fresh on each save tap, while the mode
     * comes from Mesg0 as the check boxes left it.
     */
    public void ssvclick(View v) {
        Intent intent;
        // get text entry

        if (v.getId() == R.id.btSave) {

            Name = NameIN.getText().toString();
            Ip = IpIN.getText().toString();
            Port = PortIN.getText().toString();
            if (isreset == 1) {
                if(Mesg0!=null) {
                    // Here the name must also be non-empty. A dot is refused because file names
                    // are split on dots to recover the index and name.
                    if (Name.indexOf(".") == -1 && !Name.equals("")) {
                        if (!Ip.equals("")) {
                            // The Port text must be up to five digits in 1..65535. Other text and
                            // out-of-range values do nothing.
                            if (Port.matches("[0-9]{1,5}") && Integer.valueOf(Port) <= 65535 && Integer.valueOf(Port) > 0) {
                                // The index and four setting lines come from buttonres; name, IP,
                                // port and mode are the new values.
                                if (buttonsaver(buttonIndex, Name, Ip, Port, Mesg0, firstSetting, secondSetting, thirdSetting, fourthSetting) != 0) {
                                    showtext("button not saved");
                                    return;
                                }
                                intent = new Intent();
                                setResult(100, intent);
                                finish();
                            }
                        } else {
                            showtext("Need correct IP address and Port");
                        }
                    } else {
                        showtext("Do not put '.' in Name");
                    }
                }else{
                    showtext("Choose a send mode");
                }
            // A new entry goes back to the caller with result 4 and the extras.
            } else if(Mesg0!=null) {
                if (Name.indexOf(".") == -1 && !Name.equals("")) {
                    if (!Ip.equals("")) {
                        if (Port.matches("[0-9]{1,5}") && Integer.valueOf(Port) <= 65535 && Integer.valueOf(Port) > 0) {
                            // Nothing is stored for a new entry; the caller gets the strings, with
                            // the mode as Mesg0, only as extras.
                            intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("Name", Name);
                            intent.putExtra("Ip", Ip);
                            intent.putExtra("Port", Port);
                            intent.putExtra("Mesg0", Mesg0);

                            setResult(4, intent);
                            finish();
                        }
                    } else {
                        showtext("Need correct IP address and Port");
                    }
                } else {
                    showtext("Do not put '.' in Name");
                }
            }else{
                showtext("Choose a send mode");
            }

        }

        // This is tested apart from the save branch, so the help button opens help_bb whatever the
        // boxes hold.
        if (v.getId() == R.id.helpb) {
            intent = new Intent(this, help_bb.class);
            startActivity(intent);
        }
    }

    public void showtext(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    ;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save current entries to the state bundle
        outState.putString("Name", Name);
        outState.putString("Ip", Ip);
        outState.putString("Port", Port);
        outState.putString("Mesg0", Mesg0);
    }

    /**
     * Looks in the USwitch folder plus MainActivity.defdir in external storage for resetname plus
     * .us and loads it. Returns 2 after creating a missing folder and 1 when nothing can be
     * listed. Otherwise it returns 0, also when no file matches.
     */
    protected int buttonres() {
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
                // For butt.5.Tv.us the split gives butt, 5, Tv and us; s[1] is the index and s[2]
                // the name.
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
                        reader.close();
                        // A stored 0 or 1 ticks the matching box. Any other message line leaves
                        // both boxes as they are while Mesg0 keeps that line, so a save still
                        // passes the mode check.
                        if(Mesg0.equals("0")){
                            cb1.setChecked(true);
                            cb2.setChecked(false);
                        }else if(Mesg0.equals("1")){
                            cb1.setChecked(false);
                            cb2.setChecked(true);
                        }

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
    protected int buttonsaver(int buttonIndex, String name, String ip, String port, String mesg0,String first,String second,String third,String fourth) {
        File settings; //設定ファイルの場所を指定

        String filename;
        if (name == "") {
            filename = "butt." + String.valueOf(buttonIndex) + "." + "null";
        } else {
            filename = "butt." + String.valueOf(buttonIndex) + "." + name;
        }
        try {
            // Removing the old file first means a rename, such as Tv to Radio on index 5, leaves
            // only butt.5.Radio.us.
            settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir+resetname + ".us");//設定ファイルの場所を指定
            if(settings.exists()) settings.delete();
            File folder = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir);//設定ファイルの場所を指定
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // An existing file with the new name is deleted and recreated, so the write starts
            // from an empty file.
            settings = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/"+MainActivity.defdir + filename + ".us");//設定ファイルの場所を指定
            if (!settings.exists()) {
                settings.createNewFile();
            } else {
                settings.delete();
                settings.createNewFile();
            }
            FileOutputStream out = new FileOutputStream(settings);
            // Each value ends with CRLF, and a null setting becomes the text null. The mode goes
            // out as the last line, where buttonres reads it back.
            out.write((first+"\r\n").getBytes());
            out.write((second+"\r\n").getBytes());
            out.write((third+"\r\n").getBytes());
            out.write((fourth+"\r\n").getBytes());
            out.write((ip + "\r\n").getBytes());
            out.write((port + "\r\n").getBytes());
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
