/*
 * Shows the signed-in user's profile from the Login singleton and offers back, log-out and cases
 * navigation. onCreate registers the activity with AttendanceSolutions and Request. It then binds
 * the views in finds and fills them in setData, so finds must run first or setData would write to
 * null fields. Log-out goes through a confirmation dialog. Once that dialog closes, the app
 * restarts at SplashScreen with the task cleared.
 */
package com.app.attendancesolutions.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.attendancesolutions.Dialogs.DialogLogOut;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.SplashScreen;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity extends AppCompatActivity
{
    private CircleImageView img;
    private TextView name;
    private TextView address;
    private TextView phone;
    private TextView noEmploye;
    private TextView rfc;
    private TextView nss;
    private TextView sex;
    private TextView dateAdmission;
    private DialogLogOut dialogLogOut;
    private LinearLayout cases;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        AttendanceSolutions.setActivity(this);

        Request.context(this);

        finds();
        setData();
    }

    /**
     * ServerConfig type 1 loads the picture from getImagef and leaves the cases section as the
     * layout defines it. Any other type makes that section visible and loads getImage instead.
     * Both loads bypass the disk and memory caches, so a changed photo at the same address is
     * fetched fresh. On error both fall back to ic_user_2.
     */
    private void setData()
    {
        if(ServerConfig.Instance().getType() == 1)
        {
            Glide.with(this).load(Login.Instance().getImagef()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.ic_user_2).into(img);
        }else{
            cases.setVisibility(View.VISIBLE);
            Glide.with(this).load(Login.Instance().getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.ic_user_2).into(img);
        }

        name.setText(Login.Instance().getName());
        // Prefixing an empty string turns the value into a String, so setText always takes it as
        // text.
        noEmploye.setText(""+Login.Instance().getNoEmploye());
        address.setText(Login.Instance().getAddress());
        phone.setText(Login.Instance().getPhone());
        rfc.setText(Login.Instance().getRfc());
        nss.setText(Login.Instance().getNss());
        dateAdmission.setText(Login.Instance().getDateOfAdmission());

        // Sex code 0 shows "Masculino". Every other value, including unexpected ones, shows
        // "Femenino".
        if(Login.Instance().getSex() == 0)
            sex.setText("Masculino");
        else
            sex.setText("Femenino");
    }

    private void finds()
    {
        cases = findViewById(R.id.profileCases);
        img = findViewById(R.id.profileImg);
        name = findViewById(R.id.profileName);
        noEmploye = findViewById(R.id.profileNoEmploye);
        address = findViewById(R.id.profileAddress);
        phone = findViewById(R.id.profilePhone);
        rfc = findViewById(R.id.profileRFC);
        nss = findViewById(R.id.profileNSS);
        sex = findViewById(R.id.profileSex);
        dateAdmission = findViewById(R.id.profileDateAdmission);
    }

    public void onClickBack(View view)
    {
        onBackPressed();
    }

    public void onClickLogOut(View view)
    {
        dialogLogOut = new DialogLogOut(this);
        dialogLogOut.show();
        // When the dialog reports close, it is dismissed first so it does not outlive the
        // activity. Then SplashScreen starts, and finishAffinity finishes this activity and every
        // one below it in the task.
        dialogLogOut.setListener(new Close()
        {
            @Override
            public void onClose()
            {
                dialogLogOut.dismiss();
                startActivity(new Intent(ProfileActivity.this,SplashScreen.class));
                ProfileActivity.this.finishAffinity();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }

    public void onClickCases(View view)
    {
        startActivity(new Intent(this,CasesActivity.class));
    }
}
