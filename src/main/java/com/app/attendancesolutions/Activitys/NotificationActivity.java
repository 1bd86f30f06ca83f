/*
 * Shows the supervisor notifications from Notifications.loadNotificationSup in a RecyclerView,
 * reloaded on every resume. When there is nothing to show, the list is hidden and a panel with a
 * title appears instead. The title text tells an empty result apart from a failed load. The static
 * field keeps the most recently created instance for other classes.
 */
package com.app.attendancesolutions.Activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewNotification;
import com.app.attendancesolutions.Model.Notifications;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Request;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    /**
     * Set in onCreate and not cleared in onDestroy, so it still refers to the last created
     * instance after that screen closes.
     */
    public static NotificationActivity notificationActivity;
    private RecyclerView recyclerViewNot;
    private LinearLayout llResult;
    private TextView tittle;
    private ListViewNotification listViewNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        AttendanceSolutions.setActivity(this);
        Request.context(this);

        notificationActivity = this;

/*
Id de los demás componentes
 */
        finds();
    }

    /**
     * Must run before request(), whose callbacks write into these views. onCreate always precedes
     * onResume, so it does.
     */
    private void finds(){
        recyclerViewNot = findViewById(R.id.notificationRecyclerVw);
        llResult = findViewById(R.id.notificationResultNotFound);
        tittle = findViewById(R.id.notificationTwTittle);
    }

    public void onClickBack(View view) {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        request();
    }

    /**
     * Public, so other code holding notificationActivity can trigger a reload. Each successful
     * load with items builds a new adapter.
     */
    public void request(){

        Notifications.loadNotificationSup(new com.app.attendancesolutions.Interfaces.Callback<List<Notifications>>() {
            @Override
            public void onResult(List<Notifications> notifications) {
                if (notifications.size() > 0) {
                    llResult.setVisibility(View.GONE);
                    recyclerViewNot.setVisibility(View.VISIBLE);
                    recyclerViewNot.setHasFixedSize(true);
                    recyclerViewNot.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
                    listViewNotification = new ListViewNotification(NotificationActivity.this, notifications);
                    recyclerViewNot.setAdapter(listViewNotification);
                } else {
                    recyclerViewNot.setVisibility(View.GONE);
                    llResult.setVisibility(View.VISIBLE);

                    // An empty list and a failed load show the same panel, told apart only by this
                    // text and the one in onFail.
                    tittle.setText("No hay notificaciones vigentes");
                }
            }

            @Override
            public void onFail() {
                recyclerViewNot.setVisibility(View.GONE);
                llResult.setVisibility(View.VISIBLE);

                tittle.setText("No hay red para validar notificaciones vigentes");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls only ask the runtime to collect garbage; neither waits for a collection to
        // run.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
