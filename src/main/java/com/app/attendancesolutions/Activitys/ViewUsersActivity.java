/*
 * Lists the users returned by Users.loadUsers, ten at most by default, with a search box that
 * filters the full list. onResume calls request on every return. The loader shows only on first
 * display or when RegisterUsrActivity.changeSave marks a saved change, and the list is rebuilt
 * only when the count or that flag changed. The text watcher filters usersAll and falls back to
 * usersFirstTen, both filled by request, so search follows the latest load. A failed load shows a
 * network dialog, and closing it finishes the activity.
 */
package com.app.attendancesolutions.Activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewUsers;
import com.app.attendancesolutions.Dialogs.DialogNotNetwork;
import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.Users;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Request;

import java.util.ArrayList;
import java.util.List;

public class ViewUsersActivity extends AppCompatActivity
{
    /**
     * Static handle to the most recently created instance, set in onCreate.
     */
    public static ViewUsersActivity viewUsersActivity;
    private ListViewUsers listViewUsers;
    private RecyclerView recyclerViewUsers;
    private RelativeLayout relativeLayout;
    private List<Users> usersSearch = new ArrayList<>();
    private EditText search;
    private TextView tittle;
    private Loader loader;
    /**
     * User count from the last load that rebuilt the list. Starting at 0 makes the first non-empty
     * load always rebuild.
     */
    private int size = 0;
    /**
     * Stays false until the first onPause, so only the first request clears the search and shows
     * the loader.
     */
    private boolean resume = false;
    private DialogNotNetwork dialogNotNetwork;
    private LinearLayout llResult;
    private List<Users> usersFirstTen = new ArrayList<>();
    private List<Users> usersAll = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_users);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        viewUsersActivity = this;

        AttendanceSolutions.setActivity(this);

        Request.context(this);
        loader = new Loader(this);
        finds();
        inputs();
    }


    private void inputs()
    {
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty text matches case-insensitively on name, or as a plain substring on
                // the employee number. With "ana", a user named "Mariana" matches, and with "12",
                // employee number "0125" matches.
                if (s.length() > 0) {
                    search.setCursorVisible(true);
                    // Before any load usersAll is empty, so typing changes nothing on screen.
                    if (usersAll.size() > 0) {
                        usersSearch.clear();
                        for (int i = 0; i < usersAll.size(); i++) {
                            if (usersAll.get(i).getName().toLowerCase().contains(s.toString().toLowerCase()) || usersAll.get(i).getNoEmploye().contains(s.toString())) {
                                usersSearch.add(usersAll.get(i));
                                recyclerViewUsers.setVisibility(View.VISIBLE);
                                llResult.setVisibility(View.GONE);
                                recyclerViewUsers.setHasFixedSize(true);
                                recyclerViewUsers.setLayoutManager(new LinearLayoutManager(ViewUsersActivity.this));
                                // The adapter is rebuilt on each match over the same growing
                                // usersSearch list, so the last one set holds every match.
                                listViewUsers = new ListViewUsers(ViewUsersActivity.this, usersSearch);
                                recyclerViewUsers.setAdapter(listViewUsers);
                            }
                        }

                        // With no match, the list is hidden and llResult shows the not-found
                        // message.
                        if (usersSearch.size() == 0) {
                            recyclerViewUsers.setVisibility(View.GONE);
                            llResult.setVisibility(View.VISIBLE);
                            tittle.setText("No se encontraron resultados");
                        }

                    }
                } else {
                    // Clearing the box returns to the first users loaded, unless none were loaded.
                    usersSearch.clear();
                    search.setCursorVisible(false);
                    if (usersFirstTen.size() > 0) {
                        recyclerViewUsers.setVisibility(View.VISIBLE);
                        llResult.setVisibility(View.GONE);
                        recyclerViewUsers.setHasFixedSize(true);
                        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(ViewUsersActivity.this));
                        listViewUsers = new ListViewUsers(ViewUsersActivity.this, usersFirstTen);
                        recyclerViewUsers.setAdapter(listViewUsers);
                    }
                }
            }
        });

        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    search.setCursorVisible(false);
                }
                // Returning false leaves the Done action's default handling in place.
                return false;
            }
        });

    }

    private void finds()
    {
        tittle = findViewById(R.id.viewUserTwTittle);
        llResult = findViewById(R.id.viewUserResultNotFound);
        relativeLayout = findViewById(R.id.viewUsersRl);
        recyclerViewUsers = findViewById(R.id.viewUsersRecyclerVw);
        search = findViewById(R.id.viewUserEdtTxtSearch);
    }

    public void request()
    {
        // On first display the search is cleared and the loader shown; after a pause the reload
        // runs silently unless changeSave asks for the loader. loader is created in onCreate, so
        // these null checks pass once onCreate has run.
        if(!resume && !RegisterUsrActivity.changeSave)
        {
            if(loader != null)
            {
                search.setText("");
                loader = new Loader(this);
                loader.show();
            }
        }

        if(RegisterUsrActivity.changeSave)
        {
            if(loader != null)
            {
                loader = new Loader(this);
                loader.show();
            }
        }

        Users.loadUsers(new Callback<List<Users>>() {
            @Override
            public void onResult(List<Users> list)
            {
                // usersFirstTen holds at most ten: 25 users gives the first 10, and 4 users gives
                // all 4.
                if(list.size() > 0)
                {
                    usersFirstTen.clear();
                    if(list.size() >= 10) {
                        for (int p = 0; p < 10; p++) {
                            usersFirstTen.add(list.get(p));
                        }
                    }else{
                        for (int p = 0; p < list.size(); p++) {
                            usersFirstTen.add(list.get(p));
                        }
                    }

                    // An unchanged count without changeSave keeps the current adapter. Only a
                    // changed count or the flag replaces usersAll and size and resets the list to
                    // the first ten.
                    if(list.size() != size || RegisterUsrActivity.changeSave)
                    {
                        if(RegisterUsrActivity.changeSave)
                        {
                            loader.dismiss();
                            RegisterUsrActivity.changeSave = false;
                        }
                        usersAll = list;
                        size = list.size();
                        if (loader != null)
                            loader.dismiss();


                        search.setVisibility(View.VISIBLE);
                        recyclerViewUsers.setVisibility(View.VISIBLE);
                        recyclerViewUsers.setHasFixedSize(true);
                        recyclerViewUsers.setLayoutManager(new LinearLayoutManager(ViewUsersActivity.this));
                        listViewUsers = new ListViewUsers(ViewUsersActivity.this, usersFirstTen);
                        recyclerViewUsers.setAdapter(listViewUsers);
                        search.setVisibility(View.VISIBLE);
                    }

                    // Setting the same text fires the text watcher again, so an active search is
                    // reapplied to the refreshed usersAll.
                    search.setText(search.getText().toString());
                }else {
                    if (loader != null)
                        loader.dismiss();

                    if(RegisterUsrActivity.changeSave)
                    {
                        loader.dismiss();
                        RegisterUsrActivity.changeSave = false;
                    }
                    // An empty result hides both search and list and shows the no-users message
                    // instead.
                    search.setVisibility(View.GONE);
                    recyclerViewUsers.setVisibility(View.GONE);
                    llResult.setVisibility(View.VISIBLE);
                    tittle.setText("No hay usuarios agregados");
                }
            }

            @Override
            public void onFail() {

                if(loader != null)
                    loader.dismiss();
                // Clearing changeSave on failure means the next resume will not show the loader
                // for that saved change.
                if(RegisterUsrActivity.changeSave)
                {
                    loader.dismiss();
                    RegisterUsrActivity.changeSave = false;
                }
                dialogNotNetwork = new DialogNotNetwork(ViewUsersActivity.this);
                dialogNotNetwork.show();
                // Closing the dialog finishes this screen rather than retrying the load.
                dialogNotNetwork.setListener(new Close() {
                    @Override
                    public void onClose() {
                        ViewUsersActivity.this.finish();
                    }
                });
            }
        });
    }

    public void onClickBack(View view)
    {
        onBackPressed();
    }

    public void onClickAddUser(View view)
    {
        startActivity(new Intent(this,RegisterUsrActivity.class));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        request();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as already shown once, which request checks before clearing the search.
        resume = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        Runtime.getRuntime().gc();
    }
}
