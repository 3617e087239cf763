/*
 * Shows the help screen and loads one banner into adView2 with a default request, after
 * initialising the Mobile Ads library with the app id.
 */
package com.belvafen.tool.uswitch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class help_bb extends AppCompatActivity {
    AdView mAdview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_bb);
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");
        mAdview=findViewById(R.id.adView2);
        AdRequest adrequest= new AdRequest.Builder().build();
        mAdview.loadAd(adrequest);
    }
}
