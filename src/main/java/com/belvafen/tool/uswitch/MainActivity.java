package com.belvafen.tool.uswitch;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    // Shared with the editors, the UDP clients and the servers.
    public static String resetname = "";
    public static String defdir = "default/";
    public static String G_IP = "non";
    public static String adff = "0";
    public static Handler exHandler;
    public static String mySocket, IPAddress;
    public static int ServerPort;
    public static String btmySocketr1, btmySocketr2, btmySocketr3, btmySocketr4;
    public static String btIPAddressr1, btIPAddressr2, btIPAddressr3, btIPAddressr4;
    public static int btServerPort1, btServerPort2, btServerPort3, btServerPort4;
    public static int btch1isbusy, btch2isbusy, btch3isbusy, btch4isbusy;
    public static String fpsip, fpsport, fpsrport, fpsmess, fpsmess2;
    public static int fpsbusy, hasview, hasfps, Vroff = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
