/*
 * Shows the workers of one work area in two tabs: those in the area (PersonalInline) and those
 * outside it (PersonalOutline), each with a search by name or employee number. onCreate binds the
 * views, attaches the search listeners and calls request(). request() reads the work area from the
 * intent and loads both lists through asynchronous callbacks, choosing which to fetch first from
 * whether the in-area list is visible. The full lists live in allPerson and allOutline;
 * requestPersonal and requestPersonalOutline switch tabs and render a full list, while the search
 * watcher renders filtered copies in listPerson and listOutline. viewOutLine tells the watcher
 * which tab's list to filter.
 */
package com.app.attendancesolutions.Activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewPersonal;
import com.app.attendancesolutions.Adapters.ListViewPersonalOutline;
import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Model.PersonalInline;
import com.app.attendancesolutions.Model.PersonalOutline;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;

import java.util.ArrayList;
import java.util.List;

public class WorkersActivity extends AppCompatActivity {

    /**
     * Work area id read from the launching intent's "workArea" extra and passed to both loaders;
     * being static, it keeps the last value read across instances.
     */
    public static int workArea;

    /**
     * Most recently created instance, assigned in onCreate.
     */
    public static WorkersActivity workersActivity;

    private EditText searchWorkers;

    private LinearLayout llTittle;

    private TextView tittle;

    private Button btnPersonal,btnOutline;

    private LinearLayout llResult;

    private RecyclerView recyclerViewOutline;
    private RecyclerView recyclerViewPersonal;

    private ListViewPersonal listViewPersonal;

    private ListViewPersonalOutline listViewPersonalOutline;

    /**
     * Sizes of the last in-area and outside lists stored by request(). A later load whose size
     * equals the stored one is not rendered again. Both start at 0, so the first non-empty load
     * always counts as changed.
     */
    private int sizeI = 0,sizeO = 0;

    private Loader loader;

    /**
     * Becomes true at the end of the first requestPersonalOutline call, so only that first call
     * shows and dismisses the loader itself.
     */
    private boolean resume = false;

    /**
     * True once a non-empty query has filtered a list; it lets an emptied search box restore the
     * full list just once.
     */
    private boolean searchEd = false;

    /**
     * Filtered in-area results for the current query, rebuilt from allPerson on each text change.
     */
    private List<PersonalInline> listPerson = new ArrayList<>();

    /**
     * Filtered outside results for the current query, rebuilt from allOutline on each text change.
     */
    private List<PersonalOutline> listOutline = new ArrayList<>();

    /**
     * Full in-area list; request() replaces it with the list object its callback receives.
     */
    private List<PersonalInline> allPerson = new ArrayList<>();

    /**
     * Full outside list; request() replaces it with the list object its callback receives.
     */
    private List<PersonalOutline> allOutline = new ArrayList<>();

    /**
     * False for the in-area tab and true for the outside tab; set by the two tab methods and read
     * by the search watcher.
     */
    private boolean viewOutLine = false;

    /**
     * Set when requestPersonalOutline shows the loader and never reset, so that method shows the
     * loader at most once.
     */
    private boolean showloader = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workers);

        AttendanceSolutions.setActivity(this);
        Request.context(this);
        workersActivity = this;
        // Keeps the keyboard closed when the screen opens, even though the search box can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loader = new Loader(this);
        // finds() must run before inputs() and request(), which use the views it looks up; the
        // loader is built first because request() shows it.
        finds();
        inputs();
        request();

    }

    /**
     * Attaches the search behaviour: filtering on every text change, and hiding the cursor when
     * the keyboard's Done action is pressed.
     */
    private void inputs() {

        searchWorkers.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Non-empty query: rebuild the current tab's filtered list from its full list.
                // When the full list is empty, nothing on screen changes.
                if (s.length() > 0) {
                    searchEd = true;
                    searchWorkers.setCursorVisible(true);
                    if (!viewOutLine) {

                        if (allPerson.size() > 0) {

                            listPerson.clear();
                            // The no-results title shows again below only when nothing matches.
                            llTittle.setVisibility(View.GONE);
                            for (int i = 0; i < allPerson.size(); i++) {
                                // A worker matches when the lower-cased, trimmed name contains the
                                // lower-cased, trimmed query; otherwise the employee number is
                                // tried, so each worker is added at most once. Example: the query
                                // " Ana " becomes "ana" and matches the name "Mariana"; the query
                                // "23" matches employee number "1234".
                                if (allPerson.get(i).getName().toLowerCase().trim().contains(s.toString().toLowerCase().trim())) {
                                    listPerson.add(allPerson.get(i));
                                    recyclerViewOutline.setVisibility(View.GONE);
                                    recyclerViewPersonal.setVisibility(View.VISIBLE);
                                    recyclerViewPersonal.setHasFixedSize(true);
                                    recyclerViewPersonal.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
                                    // The adapter is rebuilt over listPerson after every match, so
                                    // once the loop ends the list shows all the matches found.
                                    listViewPersonal = new ListViewPersonal(WorkersActivity.this, listPerson);
                                    recyclerViewPersonal.setAdapter(listViewPersonal);

                                } else if (allPerson.get(i).getNoEmploye().toLowerCase().trim().contains(s.toString().toLowerCase().trim())) {
                                    listPerson.add(allPerson.get(i));
                                    recyclerViewOutline.setVisibility(View.GONE);
                                    recyclerViewPersonal.setVisibility(View.VISIBLE);
                                    recyclerViewPersonal.setHasFixedSize(true);
                                    recyclerViewPersonal.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
                                    listViewPersonal = new ListViewPersonal(WorkersActivity.this, listPerson);
                                    recyclerViewPersonal.setAdapter(listViewPersonal);
                                }
                            }

                            // No matches: hide both lists and show the no-results title instead.
                            if (listPerson.size() == 0) {

                                recyclerViewOutline.setVisibility(View.GONE);
                                recyclerViewPersonal.setVisibility(View.GONE);
                                llTittle.setVisibility(View.VISIBLE);
                                tittle.setText("No hay trabajadores con ese nombre");

                            }

                        }
                    }else{

                        if (allOutline.size() > 0){

                            listOutline.clear();
                            llTittle.setVisibility(View.GONE);
                            for (int i = 0; i < allOutline.size(); i++) {
                                // Same name-then-employee-number match as on the in-area tab,
                                // applied to the outside list.
                                if (allOutline.get(i).getName().toLowerCase().trim().contains(s.toString().toLowerCase().trim())) {
                                    listOutline.add(allOutline.get(i));
                                    recyclerViewPersonal.setVisibility(View.GONE);
                                    recyclerViewOutline.setVisibility(View.VISIBLE);
                                    recyclerViewOutline.setHasFixedSize(true);
                                    recyclerViewOutline.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
                                    listViewPersonalOutline = new ListViewPersonalOutline(WorkersActivity.this, listOutline);
                                    recyclerViewOutline.setAdapter(listViewPersonalOutline);

                                }else if (allOutline.get(i).getNoEmploye().toLowerCase().trim().contains(s.toString().toLowerCase().trim())) {
                                    listOutline.add(allOutline.get(i));
                                    recyclerViewPersonal.setVisibility(View.GONE);
                                    recyclerViewOutline.setVisibility(View.VISIBLE);
                                    recyclerViewOutline.setHasFixedSize(true);
                                    recyclerViewOutline.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
                                    listViewPersonalOutline = new ListViewPersonalOutline(WorkersActivity.this, listOutline);
                                    recyclerViewOutline.setAdapter(listViewPersonalOutline);
                                }
                            }

                            if (listOutline.size() == 0) {

                                recyclerViewOutline.setVisibility(View.GONE);
                                recyclerViewPersonal.setVisibility(View.GONE);
                                llTittle.setVisibility(View.VISIBLE);
                                tittle.setText("No hay trabajadores con ese nombre");
                            }

                        }
                    }
                } else {

                    // Empty query: the cursor is hidden, and the full list is restored only if a
                    // search had been applied.
                    searchWorkers.setCursorVisible(false);
                    if (searchEd){

                        // Cleared before setText("") below because setText notifies this watcher
                        // again; the nested call then sees searchEd as false and only hides the
                        // cursor, instead of rebuilding the list a second time.
                        searchEd = false;
                        if (!viewOutLine) {

                            if (allPerson.size() > 0) {
                                llTittle.setVisibility(View.GONE);
                                recyclerViewOutline.setVisibility(View.GONE);
                                recyclerViewPersonal.setVisibility(View.VISIBLE);
                                recyclerViewPersonal.setHasFixedSize(true);
                                recyclerViewPersonal.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
                                listViewPersonal = new ListViewPersonal(WorkersActivity.this, allPerson);
                                recyclerViewPersonal.setAdapter(listViewPersonal);
                                searchWorkers.setText("");
                                searchWorkers.setVisibility(View.VISIBLE);
                            } else {
                                // No in-area workers: show the empty-area message and hide the
                                // search box, since there is nothing to filter.
                                if (recyclerViewOutline.getVisibility() == View.VISIBLE) {
                                    recyclerViewOutline.setVisibility(View.GONE);
                                }
                                recyclerViewPersonal.setVisibility(View.GONE);
                                llTittle.setVisibility(View.VISIBLE);
                                searchWorkers.setVisibility(View.GONE);
                                tittle.setText("No hay trabajadores en esta area");
                            }

                        } else {

                            // Restores the whole outside list, or the outside-empty message with
                            // the search box hidden when there are no outside workers.
                            if (allOutline.size() > 0) {
                                llTittle.setVisibility(View.GONE);
                                recyclerViewPersonal.setVisibility(View.GONE);
                                recyclerViewOutline.setVisibility(View.VISIBLE);
                                recyclerViewOutline.setHasFixedSize(true);
                                recyclerViewOutline.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
                                listViewPersonalOutline = new ListViewPersonalOutline(WorkersActivity.this, allOutline);
                                recyclerViewOutline.setAdapter(listViewPersonalOutline);
                                searchWorkers.setText("");
                                searchWorkers.setVisibility(View.VISIBLE);

                            } else {

                                recyclerViewOutline.setVisibility(View.GONE);
                                llTittle.setVisibility(View.VISIBLE);
                                searchWorkers.setVisibility(View.GONE);
                                tittle.setText("No hay trabajadores fuera de esta area");
                            }

                        }
                    }

                }

            }
        });

        searchWorkers.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done only hides the cursor; returning false leaves the action unconsumed, so the
                // default IME handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchWorkers.setCursorVisible(false);
                }
                return false;
            }

        });
    }


    /**
     * Looks up every view this class uses, so it must run after setContentView.
     */
    private void finds(){

        searchWorkers = findViewById(R.id.workersEdtTxtSearch);
        llTittle = findViewById(R.id.workersLlTittle);
        tittle = findViewById(R.id.workersTwTittle);
        btnPersonal = findViewById(R.id.workersBtnPersonal);
        btnOutline = findViewById(R.id.workersBtnOutline);
        llResult = findViewById(R.id.workersLlResult);
        recyclerViewOutline = findViewById(R.id.workersRecyclerVwPersonalOutline);
        recyclerViewPersonal = findViewById(R.id.workersRecyclerVwPersonal);

    }

    /**
     * The View parameter matches the signature Android requires for an android:onClick handler;
     * the work itself is in requestPersonal so that request() can call it too.
     */
    public void onClickPersonal(View view) {

        requestPersonal();
    }

    /**
     * Switches to the in-area tab and renders all of allPerson, or shows the empty-area message
     * when allPerson is empty.
     */
    public void requestPersonal() {
        // Set before setText("") below: if a search was active, that call re-enters the search
        // watcher, which restores the list of the tab named by viewOutLine.
        viewOutLine = false;
        // Highlights the in-area button and resets the other button to transparent with the blue
        // text colour.
        btnPersonal.setBackgroundResource(R.drawable.ll_rounded_blue);
        btnPersonal.setTextColor(Color.WHITE);
        btnOutline.setBackgroundColor(Color.TRANSPARENT);
        btnOutline.setTextColor(Color.rgb(2,90,162));

        if (allPerson.size() > 0) {

            llTittle.setVisibility(View.GONE);
            recyclerViewOutline.setVisibility(View.GONE);
            recyclerViewPersonal.setVisibility(View.VISIBLE);
            recyclerViewPersonal.setHasFixedSize(true);
            recyclerViewPersonal.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
            listViewPersonal = new ListViewPersonal(WorkersActivity.this, allPerson);
            recyclerViewPersonal.setAdapter(listViewPersonal);
            searchWorkers.setText("");
            searchWorkers.setVisibility(View.VISIBLE);
        } else {
            if (recyclerViewOutline.getVisibility() == View.VISIBLE) {
                recyclerViewOutline.setVisibility(View.GONE);
            }

            recyclerViewPersonal.setVisibility(View.GONE);
            llTittle.setVisibility(View.VISIBLE);
            searchWorkers.setVisibility(View.GONE);
            tittle.setText("No hay trabajadores en esta area");
        }

    }

    /**
     * Same click-handler form as onClickPersonal, for the outside tab.
     */
    public void onClickPersonalOutline(View view) {

        requestPersonalOutline();
    }

    /**
     * Switches to the outside tab and renders all of allOutline, or its empty message. On its
     * first call only, it also shows the loader if that has not been done yet and dismisses it
     * after rendering.
     */
    public void requestPersonalOutline() {

        if (!resume){

            if (!showloader) {
                showloader = true;
                loader.show();
            }
        }
        // Set before the search box is cleared, for the same reason as in requestPersonal.
        viewOutLine = true;
        recyclerViewPersonal.setVisibility(View.GONE);
        btnOutline.setBackgroundResource(R.drawable.ll_rounded_blue);
        btnOutline.setTextColor(Color.WHITE);
        btnPersonal.setBackgroundColor(Color.TRANSPARENT);
        btnPersonal.setTextColor(Color.rgb(2,90,162));

        if (allOutline.size() > 0){

            llTittle.setVisibility(View.GONE);
            recyclerViewOutline.setVisibility(View.VISIBLE);
            recyclerViewOutline.setHasFixedSize(true);
            recyclerViewOutline.setLayoutManager(new LinearLayoutManager(WorkersActivity.this));
            listViewPersonalOutline = new ListViewPersonalOutline(WorkersActivity.this, allOutline);
            recyclerViewOutline.setAdapter(listViewPersonalOutline);
            searchWorkers.setText("");
            searchWorkers.setVisibility(View.VISIBLE);

        }else{

            recyclerViewOutline.setVisibility(View.GONE);
            llTittle.setVisibility(View.VISIBLE);
            searchWorkers.setVisibility(View.GONE);
            tittle.setText("No hay trabajadores fuera de esta area");

        }
        // Only the first call dismisses the loader; resume then stays true for the rest of the
        // activity's life.
        if (!resume){
            loader.dismiss();
        }
        resume = true;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Loads both lists for the work area passed in the intent; without extras nothing is loaded.
     * Each loader reports through a Callback, whose onResult carries the list and whose onFail
     * reports a failure.
     */
    public void request() {

        // Role 6 gets no tab buttons, so it stays on whichever tab the loads below display.
        if (Login.Instance().getRol() == 6){

            btnPersonal.setVisibility(View.GONE);
            btnOutline.setVisibility(View.GONE);
        }

        if (getIntent().getExtras() != null) {

            workArea = getIntent().getExtras().getInt("workArea");
            // The loader stays up until one of the callbacks below dismisses it.
            loader.show();
            // Also asks the work-areas screen to reload, through that activity's static instance
            // reference.
            WorkAreasActivity.workAreasActivity.request();
            // If the in-area list is visible (its state from the layout, since nothing earlier in
            // this class changes it), the in-area workers are loaded first and the outside list
            // afterwards; otherwise the outside list is loaded first.
            if (recyclerViewPersonal.getVisibility() == View.VISIBLE) {

                PersonalInline.loadPersonal(workArea, new Callback<List<PersonalInline>>() {
                    @Override
                    public void onResult(List<PersonalInline> object) {

                        if (object.size() > 0) {

                            // Renders only when the count differs from the last load. Because
                            // sizeI starts at 0, the first non-empty result is always rendered,
                            // and a reload with the same count leaves the screen as it is.
                            if (object.size() != sizeI) {
                                sizeI = object.size();
                                allPerson = object;
                                requestPersonal();
                                // The outside list is fetched after the in-area tab is shown and
                                // is only stored, so switching tabs later can render it without
                                // another load.
                                PersonalOutline.loadPersonal(workArea, new Callback<List<PersonalOutline>>() {
                                    @Override
                                    public void onResult(List<PersonalOutline> object) {

                                        if (object.size() > 0) {

                                            allOutline = object;
                                            sizeO = object.size();
                                            loader.dismiss();
                                        } else {
                                            loader.dismiss();
                                        }

                                    }

                                    @Override
                                    public void onFail() {

                                        loader.dismiss();
                                    }

                                });
                            }
                        } else {
                            // No in-area workers: the full list is emptied and the outside list is
                            // loaded; if that list has workers and its count changed, the screen
                            // switches to the outside tab.
                            allPerson.clear();
                            PersonalOutline.loadPersonal(workArea, new Callback<List<PersonalOutline>>() {
                                @Override
                                public void onResult(List<PersonalOutline> object) {

                                    if (object.size() > 0){

                                        loader.dismiss();
                                        if (object.size() != sizeO){

                                            loader.dismiss();
                                            allOutline = object;
                                            sizeO = object.size();
                                            requestPersonalOutline();

                                        }

                                    } else {
                                        loader.dismiss();
                                    }

                                }

                                @Override
                                public void onFail() {
                                    loader.dismiss();
                                }
                            });

                        }

                    }

                    @Override
                    public void onFail() {

                        methodOnFail();
                    }

                });

            } else {
                // Outside list first: when it has workers it is shown at once, and the in-area
                // list is then fetched and only stored.
                PersonalOutline.loadPersonal(workArea, new Callback<List<PersonalOutline>>() {
                    @Override
                    public void onResult(List<PersonalOutline> object) {

                        if (object.size() > 0) {

                            loader.dismiss();
                            allOutline = object;
                            requestPersonalOutline();
                            PersonalInline.loadPersonal(workArea, new Callback<List<PersonalInline>>() {
                                @Override
                                public void onResult(List<PersonalInline> object) {
                                    if (object.size() > 0) {
                                        allPerson = object;
                                        sizeI = object.size();
                                    }
                                }

                                @Override
                                public void onFail() {

                                    // A failure here still replaces the outside list already on
                                    // screen with the network error screen.
                                    methodOnFail();
                                }

                            });

                        } else {

                            // No outside workers: show the outside-empty message and hide the
                            // search box.
                            loader.dismiss();
                            recyclerViewOutline.setVisibility(View.GONE);
                            llTittle.setVisibility(View.VISIBLE);
                            searchWorkers.setVisibility(View.GONE);
                            tittle.setText("No hay trabajadores fuera de esta area");

                        }

                    }

                    @Override
                    public void onFail() {

                        methodOnFail();
                    }

                });

            }
        }

    }

    /**
     * Failure handler shared by the loader callbacks in request(): it closes the loader, hides
     * both lists and the search box, and shows the connection error title.
     */
    private void methodOnFail(){

        loader.dismiss();
        recyclerViewOutline.setVisibility(View.GONE);
        recyclerViewPersonal.setVisibility(View.GONE);
        llTittle.setVisibility(View.VISIBLE);
        searchWorkers.setVisibility(View.GONE);
        tittle.setText("Error de red, verifica tu conexión");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls only ask the runtime to collect garbage, and the runtime may ignore them.
        System.gc();
        Runtime.getRuntime().gc();

    }
}
