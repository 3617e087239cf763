package com.belvafen.tool.uswitch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class startchat extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startchat);
    }
}
