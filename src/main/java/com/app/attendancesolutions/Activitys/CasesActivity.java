/*
 * Loads one fixed web page into a WebView and offers a layout-bound back action.
 */
package com.app.attendancesolutions.Activitys;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.R;

public class CasesActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cases);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl("http://cases-server.example:81/attendance/case-movil/");
    }


    /**
     * Called from the layout's click handler; it uses the normal back handling.
     */
    public void onClickBack(View v){
        onBackPressed();
    }
}
