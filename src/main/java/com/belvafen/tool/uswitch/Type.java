/*
 * Menu screen that launches the app's setup screens and passes their results back to whoever
 * started it. Each button opens a sub-activity with its own request code from 1 to 5. When that
 * screen returns the matching result code, its extras are copied into a new intent and set as this
 * activity's result with the same code, and the activity finishes. A rewarded video ad is also
 * offered, and a closed ad with a positive reward amount ends the screen with result code 99.
 */
package com.belvafen.tool.uswitch;

import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class Type extends AppCompatActivity implements RewardedVideoAdListener {
    /**
     * These hold the last extras passed on from a sub-activity; case 3 fills only Ip and Port.
     */
    String Name, Ip, Port, Mesg0;
    TextView tspt;
    ImageButton spt;
    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_type);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000/0000000000");

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        WifiManager wf = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        String IP = Formatter.formatIpAddress(wf.getConnectionInfo().getIpAddress());
        if(!IP.equals("0.0.0.0")){
            loadRewardedVideoAd();
        }

        tspt=findViewById(R.id.tspt);
        spt=findViewById(R.id.spt);
    }
    /**
     * Click handler for the screen's buttons. Each request code below must match the result code
     * checked in onActivityResult.
     */
    public void onButtonClick(View v){
        if(v.getId()==R.id.btbt){
            startActivityForResult(new Intent(this, Add.class), 1);
        }
        if(v.getId()==R.id.rot){
            startActivityForResult(new Intent(this, AddRot.class), 2);
        }
        if(v.getId()==R.id.cht){
            startActivityForResult(new Intent(this, startchat.class), 3);
        }
        if(v.getId()==R.id.button){
            startActivityForResult(new Intent(this, Add_Bts.class), 4);
        }
        if(v.getId()==R.id.FPS){
            startActivityForResult(new Intent(this, FPS.class), 5);
        }
        if(v.getId()==R.id.spt){
            // Without a loaded ad, a load is started and a toast is shown; the button background
            // changes once onRewardedVideoAdLoaded runs.
            if (mRewardedVideoAd.isLoaded()) {
                mRewardedVideoAd.show();
            }else {
                loadRewardedVideoAd();
                showtext(getResources().getString(R.string.rwd));
                mRewardedVideoAd.show();
            }
        }
        if(v.getId()==R.id.main_help){
            Uri uri = Uri.parse("https://docs.example/categories/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }
    @Override
    protected void onActivityResult(int req, int res, Intent data) {
        // The cases have no break, so control falls into later cases. Each case acts only when res
        // equals its own number, so a request-1 screen that returns 3 is handled as case 3.
        switch (req) {
            case (1): {
                // Result 1 passes on Name, Ip, Port and Mesg0 unchanged under the same code, and
                // cases 2 and 4 do the same with their own codes.
                if (res == 1) {
                    Name = data.getStringExtra("Name");
                    Ip = data.getStringExtra("Ip");
                    Port = data.getStringExtra("Port");
                    Mesg0 = data.getStringExtra("Mesg0");
                    Intent sendintent =new Intent()    ;
                    sendintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sendintent.putExtra("Name",Name);
                    sendintent.putExtra("Ip",Ip);
                    sendintent.putExtra("Port",Port);
                    sendintent.putExtra("Mesg0",Mesg0);
                    setResult(1,sendintent);
                    finish();
                }
            }
            case (2): {
                if (res == 2) {
                    Name = data.getStringExtra("Name");
                    Ip = data.getStringExtra("Ip");
                    Port = data.getStringExtra("Port");
                    Mesg0 = data.getStringExtra("Mesg0");
                    Intent sendintent =new Intent();
                    sendintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sendintent.putExtra("Name",Name);
                    sendintent.putExtra("Ip",Ip);
                    sendintent.putExtra("Port",Port);
                    sendintent.putExtra("Mesg0",Mesg0);
                    setResult(2,sendintent);
                    finish();
                }
            }
            // The chat setup screen returns only Ip and Port.
            case (3): {
                if (res == 3) {
                    Ip = data.getStringExtra("Ip");
                    Port = data.getStringExtra("Port");
                    Intent sendintent =new Intent();
                    sendintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sendintent.putExtra("Ip",Ip);
                    sendintent.putExtra("Port",Port);
                    setResult(3,sendintent);
                    finish();
                }
            }
            case (4): {
                if (res == 4) {
                    Name = data.getStringExtra("Name");
                    Ip = data.getStringExtra("Ip");
                    Port = data.getStringExtra("Port");
                    Mesg0 = data.getStringExtra("Mesg0");
                    Intent sendintent =new Intent()    ;
                    sendintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    sendintent.putExtra("Name",Name);
                    sendintent.putExtra("Ip",Ip);
                    sendintent.putExtra("Port",Port);
                    sendintent.putExtra("Mesg0",Mesg0);
                    setResult(4,sendintent);
                    finish();
                }
            }
            // The FPS screen's result carries no extras, so only code 5 is passed on.
            case (5): {
                if (res == 5) {
                    Intent sendintent =new Intent()    ;
                    sendintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    setResult(5,sendintent);
                    finish();
                }
            }
            default:{
                break;
            }
        }
    }

    /**
     * Shows the text as a short toast centred on the screen.
     */
    public void showtext(String a){
        Toast toast=Toast.makeText(this,a, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    /**
     * Requests one rewarded video ad, and the outcome arrives through the listener callbacks
     * below.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                new AdRequest.Builder().build());
    }
    /**
     * Stores the reward amount as a string in MainActivity.adff, which onRewardedVideoAdClosed
     * parses back to an int.
     */
    @Override
    public void onRewarded(RewardItem reward) {
        // Reward the user.
        MainActivity.adff=String.valueOf(reward.getAmount());
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }
    /**
     * Resets the button look and requests the next ad so one is ready for another click. For
     * example, a reward of 10 leaves adff as "10"; a is 10, which is greater than 0, so result 99
     * is set and the screen closes. With 0 the screen stays open.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        spt.setBackgroundResource(R.drawable.bt_shape01);
        loadRewardedVideoAd();
        int a=Integer.valueOf(MainActivity.adff).intValue();
        if(a>0){
            Intent sendintent =new Intent()    ;
            sendintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            setResult(99,sendintent);
            finish();
        }
    }
    /**
     * Marks the spt button with bt_shape0 once an ad is ready to show, and onRewardedVideoAdClosed
     * switches it back.
     */
    @Override
    public void onRewardedVideoAdLoaded() {
        spt.setBackgroundResource(R.drawable.bt_shape0);
    }
    @Override
    public void onRewardedVideoAdOpened() {
    }
    @Override
    public void onRewardedVideoStarted() {
    }
    @Override
    public void onRewardedVideoCompleted() {
    }
}
