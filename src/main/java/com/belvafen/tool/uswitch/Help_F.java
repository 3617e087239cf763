/*
 * Shows the help layout and sets LinkMovementMethod on textView21, so links in its text respond to
 * taps and the text can be navigated.
 */
package com.belvafen.tool.uswitch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class Help_F extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help__f);
        TextView text = findViewById(R.id.textView21);
        text.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
