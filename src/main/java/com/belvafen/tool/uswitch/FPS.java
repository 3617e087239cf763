/*
 * Edits and stores the FPS-mode settings. These are a destination IP and port, an optional
 * receiving port turned on by switch1 (hasview), a switch2 flag (hascross), and a mode from
 * switch3 and switch4 (fsr 0, 1 or 2). Mode 2 also shows a VR offset input. onCreate loads saved
 * settings with resFPS, fills the inputs and switches, and only then attaches the switch
 * listeners. ssvclick validates the input, writes it with saveFPS and finishes with result code 5.
 * saveFPS and resFPS must keep the same line order.
 */
package com.belvafen.tool.uswitch;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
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

public class FPS extends AppCompatActivity {
    //Inicialización de variables necesarias.
    EditText IpIN,PortIN,RPortIN,VrOffIN; //Entradas de texto.
    String Ip,Port,RPort; //Cadena de caracteres para almacenar las entradas.
    Button bt;
    AdView mAdview;//Publicidad.
    Switch swc1,swc2,swc3,swc4;
    /**
     * fsr is 0 for none, 1 for switch3 and 2 for switch4. vroffset defaults to 100, a value that
     * also leaves the offset input blank on load.
     */
    int hasview=0,hascross=0,fsr=0,vroffset=100;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fps);

        IpIN = findViewById(R.id.texIP);
        PortIN = findViewById(R.id.texPort);
        RPortIN = findViewById(R.id.texRPort);
        VrOffIN =findViewById(R.id.VROFF);
        swc1 = findViewById(R.id.switch1);
        swc2 = findViewById(R.id.switch2);
        swc3 = findViewById(R.id.switch3);
        swc4 = findViewById(R.id.switch4);

        // Comprobamos si los datos se guardaron antes.
        if (savedInstanceState != null) {
            savedInstanceState.getString("Activity");
            //Mostrar datos.
            if(hasview==1) {
                swc1.setChecked(true);
            }
            if(hascross==1) {
                swc2.setChecked(true);
            }

        }

        //Cargar recurso.

        int res = resFPS();
        // The inputs are filled only when a settings file was read (code 0). The receiving-port
        // views are shown here directly because the switch1 listener is not attached yet.
        if (res == 0) {
            IpIN.setText(Ip);
            PortIN.setText(Port);

            if(hasview==1) {
                RPortIN.setVisibility(View.VISIBLE);
                swc3.setVisibility(View.VISIBLE);
                swc4.setVisibility(View.VISIBLE);
                RPortIN.setText(RPort);
                swc1.setChecked(true);
            }
        }


        // When nothing was loaded, these flags hold their 0 defaults, so no switch changes.
        if(hascross==1) {
            swc2.setChecked(true);
        }

        if(fsr==1)
        {
            swc3.setChecked(true);
        }

        if(fsr==2)
        {
            swc4.setChecked(true);
            VrOffIN.setVisibility(View.VISIBLE);
        }


        //Publicidad
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        mAdview = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdview.loadAd(adRequest);

        //Obtener Ip.

        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // getIpAddress returns the IPv4 address packed in an int, and formatIpAddress turns it
        // into dotted form.
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        TextView tx = findViewById(R.id.ipp2);
        tx.setText("Your current IP: " + ip);


        //CheckBox
        swc1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                   //Si el switch está activo mostrar puerto receptor

                    hasview=1;
                    RPortIN.setVisibility(View.VISIBLE);
                    swc3.setVisibility(View.VISIBLE);
                    swc4.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE hides these views but keeps their space. fsr keeps its value while
                    // they are hidden.
                    hasview=0;
                    RPortIN.setVisibility(View.INVISIBLE);
                    swc3.setVisibility(View.INVISIBLE);
                    swc4.setVisibility(View.INVISIBLE);
                }
            }
        });

        swc2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    hascross=1;
                }else{
                    hascross=0;
                }
            }
        });

        swc3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Switches 3 and 4 exclude each other. Unchecking switch4 runs its listener,
                    // which sets fsr to 0 and hides the offset input, so fsr=1 must come after
                    // this call. Checking switch3 while switch4 is on therefore ends with fsr 1.
                    swc4.setChecked(false);
                    fsr=1;
                }else{
                    fsr=0;
                }
            }
        });

        swc4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Same order as in switch3: clearing switch3 first sets fsr to 0, and then
                    // this line sets it to 2.
                    swc3.setChecked(false);
                    VrOffIN.setVisibility(View.VISIBLE);
                    fsr=2;
                }else{
                    fsr=0;
                    VrOffIN.setVisibility(View.INVISIBLE);
                }
            }
        });

    }


    public void ssvclick(View view) {

        //Evento click del botón guardar.
        if(view.getId()== R.id.btSave2) {
            Ip= IpIN.getText().toString();
            Port = PortIN.getText().toString();
            RPort = RPortIN.getText().toString();
            // At most nine digits keeps the value below the int limit (999999999 < 2147483647).
            // Anything else, including empty input, resets the offset to 100.
            if(!VrOffIN.getText().toString().matches("[0-9]{1,9}")){
                vroffset=100;
            }else{
                vroffset= Integer.valueOf(VrOffIN.getText().toString());
            }

            if (hasview == 1) {
                // With the receiving port turned on, an empty one is rejected before the IP and
                // port are checked.
                if (RPort.equals("")) {
                    showtext("Need a Receiving Port");
                } else if (Ip.equals("") || !Port.matches("[0-9]{1,5}") || (Integer.valueOf(Port) > 65535 || (Integer.valueOf(Port) <= 0))) {
                    showtext("Ip and Destination Port needed");
                } else {
                    // hasfps is reset before saving. setResult(5) passes that code to the activity
                    // that started this screen.
                    MainActivity.hasfps=0;
                    saveFPS();
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FPS.this.setResult(5, intent);
                    FPS.this.finish();
                }

            } else {

                // The regex runs before Integer.valueOf, so non-digit text never reaches the
                // parse. "70000" passes the regex but fails the 65535 limit, and "0" fails the
                // lower bound.
                if (Ip.equals("") || !Port.matches("[0-9]{1,5}") || (Integer.valueOf(Port) > 65535 || (Integer.valueOf(Port) <= 0))) {
                    showtext("Ip and Destination Port needed");
                } else {
                    MainActivity.hasfps=0;
                    saveFPS();

                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    FPS.this.setResult(5, intent);
                    FPS.this.finish();
                }
            }
        }

        if(view.getId()==R.id.helpf){
            startActivity(new Intent(this,Help_F.class));
        }
    }



    public void showtext(String s) {
        Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Almacena las preferencias del usuario.
        outState.putString("Ip", Ip);
        outState.putString("Port", Port);
        outState.putString("RPort", RPort);
        outState.putString("hasview", String.valueOf(hasview));
        outState.putString("hascross", String.valueOf(hascross));
        outState.putString("fsr", String.valueOf(fsr));
        outState.putString("vroffset", String.valueOf(vroffset));
    }


    /**
     * Returns 0 once the file is written, and 1 when creating or writing it throws.
     */
    protected int saveFPS(){
        try {

            File path = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/" + MainActivity.defdir);

            if (!path.exists()) {
                path.mkdirs();
            }

            // The path joins the USwitch folder, defdir and "FPS.us" with no separator in between,
            // so any separator has to come from defdir.
            File file = new File(Environment.getExternalStoragePublicDirectory("").getPath() + "/USwitch/" + MainActivity.defdir + "FPS.us");

            if (!file.exists()) {
                file.createNewFile();
            } else {
                // Deleting and recreating the file drops any earlier, longer contents.
                file.delete();
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            // Writes seven CRLF-terminated lines in the order resFPS reads them: IP, port,
            // hasview, receiving port, hascross, fsr, vroffset. The receiving-port line is written
            // even when hasview is 0, so later lines keep their places.
            out.write((Ip + "\r\n").getBytes());
            out.write((Port + "\r\n").getBytes());
            out.write((hasview + "\r\n").getBytes());
            out.write((RPort + "\r\n").getBytes());
            out.write((hascross + "\r\n").getBytes());
            out.write((fsr + "\r\n").getBytes());
            out.write((vroffset + "\r\n").getBytes());
            // Also copies the offset into MainActivity.Vroff.
            MainActivity.Vroff=vroffset;
            out.flush();
            out.close();
            return 0;
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return 1;
    }


    // recurso.
    protected int resFPS() {
        // Returns 0 when a file whose name before the first dot is "FPS" was read, and 2 when the
        // folder was missing and has been created. It returns 1 when the folder is empty or cannot
        // be listed, and 3 when no matching file could be read.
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
                        if (separated[0].equals("FPS")) {
                            try {
                                BufferedReader inputStream = new BufferedReader(new FileReader(i.toString()));
                                // readLine strips the CRLF that saveFPS writes. A non-numeric
                                // hasview or hascross line throws NumberFormatException out of
                                // this method.
                                Ip = inputStream.readLine();
                                Port = inputStream.readLine();
                                hasview = Integer.parseInt(inputStream.readLine());

                                // The receiving-port line is always read, so hascross stays on the
                                // fifth line. Its value is kept only when the receiving port is
                                // turned on.
                                if(hasview==1) {
                                    RPort = inputStream.readLine();
                                }else{
                                    inputStream.readLine();
                                }

                                hascross= Integer.parseInt(inputStream.readLine());

                                // At the end of the file readLine returns null, which parseInt
                                // rejects with NumberFormatException. A file that ends after
                                // hascross therefore loads with fsr 0 and vroffset 100.
                                try{
                                    fsr= Integer.parseInt(inputStream.readLine());
                                    if(TextUtils.isEmpty((String.valueOf(fsr)))){
                                        fsr=0;
                                    }

                                }catch (NumberFormatException enc){
                                    fsr=0;
                                }
                                try{
                                    vroffset= Integer.parseInt(inputStream.readLine());
                                    if(TextUtils.isEmpty((String.valueOf(vroffset)))){
                                        vroffset=100;
                                    }
                                }catch (NumberFormatException enc){
                                    vroffset=100;
                                }

                                // The default of 100 leaves the offset input empty.
                                if(vroffset!=100){
                                    VrOffIN.setText(String.valueOf(vroffset));
                                }
                                inputStream.close();

                                return 0;

                            } catch (IOException e) {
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



}
