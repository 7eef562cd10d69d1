/*
 * Activity that sets the activity_MaxSport layout and then starts a background fetch of theme
 * settings through ResponseHandler.
 */
package com.fenvozo.livestore.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ResponseHandler;

import pb.starplay.netcom.R;

public class WebViewActivity extends AppCompatActivity {
    ProgressBar progressBar;
    WebView webView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_MaxSport);
        // Runs on every onCreate, including recreation after rotation, so each one sends another
        // request; it returns before any data arrives.
        ResponseHandler.fetchData(this);
    }
}
