/*
 * Shows the user's work areas in a two-column grid, loaded when the screen opens and reloaded
 * after the add dialog closes. onCreate binds the views before it attaches the search listeners,
 * then calls request(). request() picks a loader by the role held in Login and fills allAreas from
 * the result. The search box narrows allAreas into listWork and rebuilds the adapter on each edit.
 * A failed load shows a no-network dialog whose close ends the activity.
 */
package com.app.attendancesolutions.Activitys;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewWorkArea;
import com.app.attendancesolutions.Dialogs.DialogAddWorkArea;
import com.app.attendancesolutions.Dialogs.DialogNotNetwork;
import com.app.attendancesolutions.Interfaces.Callback;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceSolutions;
import com.app.attendancesolutions.Utils.Loader;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Request;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class WorkAreasActivity extends AppCompatActivity {
    private ListViewWorkArea listViewWorkArea;
    private RecyclerView recyclerViewWorkArea;
    private EditText searchWork;
    private Loader loader;
    private DialogNotNetwork dialogNotNetwork;
    private DialogAddWorkArea dialogAddWorkArea;
    /**
     * Static flag, settable from outside this class; request() rebuilds the grid when it is set,
     * even if the area count has not changed.
     */
    public static boolean changeUserArea;
    /**
     * Static reference to the running instance, assigned in onCreate.
     */
    public static WorkAreasActivity workAreasActivity;
    /**
     * Holds only the search matches and is cleared and refilled on each edit.
     */
    private List<WorksArea> listWork= new ArrayList<>();
    /**
     * Count from the last non-empty result of the role 1–3 load; request() compares it with the
     * next result to decide whether to rebuild.
     */
    private int size=0;
    /**
     * Full list from the last non-empty load; it is the source for filtering and for restoring the
     * grid.
     */
    private List<WorksArea> allAreas= new ArrayList<>();
    private LinearLayout llResultW;
    private RelativeLayout relativeLayoutW;
    private FloatingActionButton fabAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_areas);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Registers this activity and context with the shared helpers before request() runs.
        AttendanceSolutions.setActivity(this);
        Request.context(this);
        loader = new Loader(this);
        workAreasActivity=this;
        // finds() must run before inputs(), which attaches listeners to searchWork and would fail
        // on a null view.
        finds();
        inputs();
        request();
    }

    private void inputs() {
        searchWork.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchWork.setCursorVisible(true);
                    // Filtering only runs once allAreas holds data, which request() fills.
                    if (allAreas.size()>0) {
                        listWork.clear();
                        for (int i=0;i<allAreas.size();i++) {
                            // Case-insensitive substring match on the name, so typing "ven" keeps
                            // both "Ventas" and "Eventos" and drops "Caja".
                            if (allAreas.get(i).getName().toLowerCase().contains(searchWork.getText().toString().toLowerCase())) {
                                listWork.add(allAreas.get(i));
                            }
                        }
                        recyclerViewWorkArea.setVisibility(View.VISIBLE);
                        recyclerViewWorkArea.setHasFixedSize(true);
                        // A new layout manager and adapter are built on every keystroke rather
                        // than updating the existing adapter.
                        recyclerViewWorkArea.setLayoutManager(new GridLayoutManager(WorkAreasActivity.this, 2));
                        listViewWorkArea = new ListViewWorkArea(WorkAreasActivity.this, listWork);
                        recyclerViewWorkArea.setAdapter(listViewWorkArea);
                    }

                }else{
                    // An empty box restores the grid to the full allAreas list.
                    searchWork.setCursorVisible(false);
                    if (allAreas.size()>0) {
                        searchWork.setVisibility(View.VISIBLE);
                        recyclerViewWorkArea.setVisibility(View.VISIBLE);
                        recyclerViewWorkArea.setHasFixedSize(true);
                        recyclerViewWorkArea.setLayoutManager(new GridLayoutManager(WorkAreasActivity.this, 2));
                        listViewWorkArea = new ListViewWorkArea(WorkAreasActivity.this, allAreas);
                        recyclerViewWorkArea.setAdapter(listViewWorkArea);
                    }
                }
            }
        });
        searchWork.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    searchWork.setCursorVisible(false);
                }
                // Returning false leaves the action unconsumed, so the IME's default handling for
                // Done still runs.
                return false;
            }
        });
    }

    private void finds(){
        fabAdd=findViewById(R.id.workAreaFabAdd);
        recyclerViewWorkArea=findViewById(R.id.workAreaRecyclerVw);
        searchWork=findViewById(R.id.workAreaEdtTxtSearch);
        relativeLayoutW=findViewById(R.id.workAreaRl);
        llResultW=findViewById(R.id.workAreaResultNotFound);
    }

    public void onClickBack(View view){
        onBackPressed();
    }

    public void onClickAddWorkArea(View view){
        dialogAddWorkArea= new DialogAddWorkArea(this);
        // The listener below is set after show(); it closes the dialog and calls request() to
        // reload the list.
        dialogAddWorkArea.setTittle("Agregar una nueva area de trabajo",0);
        dialogAddWorkArea.show();
        dialogAddWorkArea.setListener(new Close() {
            @Override
            public void onClose() {
                dialogAddWorkArea.dismiss();
                request();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @SuppressLint("RestrictedApi")
    public void request(){
        // Roles 1, 2 and 3 use loadWorks and keep the add button; any other role takes the else
        // branch, which hides the add button and loads through loadWorksSupSenior.
        if ((Login.Instance().getRol()==1) || (Login.Instance().getRol()==2) || (Login.Instance().getRol()==3)){
            loader.show();
            WorksArea.loadWorks(new Callback<List<WorksArea>>() {
                @Override
                public void onResult(List<WorksArea> result) {
                    // Skips the rebuild when the count matches the last load and neither change
                    // flag is set. For example, after 5 areas are loaded size is 5; a reload
                    // returning 5 with both flags false only dismisses the loader, while a reload
                    // returning 6 rebuilds the grid.
                    if ((result.size()==size && (!changeUserArea && !DialogAddWorkArea.changeData))) {
                        loader.dismiss();
                    }else {
                        if (result.size() > 0){
                            // size is updated only in this non-empty branch, so an empty result
                            // leaves the previous count in place.
                            size=result.size();
                            allAreas=result;
                            llResultW.setVisibility(View.GONE);
                            searchWork.setVisibility(View.VISIBLE);
                            recyclerViewWorkArea.setVisibility(View.VISIBLE);
                            recyclerViewWorkArea.setHasFixedSize(true);
                            recyclerViewWorkArea.setLayoutManager(new GridLayoutManager(WorkAreasActivity.this, 2));
                            listViewWorkArea = new ListViewWorkArea(WorkAreasActivity.this, result);
                            recyclerViewWorkArea.setAdapter(listViewWorkArea);
                            loader.dismiss();
                        }
                        else{
                            // With no areas, the search box and grid are hidden and the not-found
                            // layout is shown instead.
                            searchWork.setVisibility(View.GONE);
                            recyclerViewWorkArea.setVisibility(View.GONE);
                            loader.dismiss();
                            llResultW.setVisibility(View.VISIBLE);
                        }
                    }

                }
                @Override
                public void onFail() {
                    loader.dismiss();
                    // A failed load shows the no-network dialog; closing it finishes the activity
                    // rather than retrying.
                    dialogNotNetwork = new DialogNotNetwork(WorkAreasActivity.this);
                    dialogNotNetwork.show();
                    dialogNotNetwork.setListener(new Close() {
                        @Override
                        public void onClose() {
                            finish();
                        }
                    });
                }
            });
        }
        else {
            loader.show();
            fabAdd.setVisibility(View.GONE);
            // This branch has no size or flag check, so every successful result replaces the grid.
            WorksArea.loadWorksSupSenior(new Callback<List<WorksArea>>() {
                @Override
                public void onResult(List<WorksArea> result) {
                    // As in the role 1–3 branch, a non-empty result rebuilds the grid from result
                    // and keeps it in allAreas for searching.
                    if (result.size() > 0) {
                        loader.dismiss();
                        allAreas = result;
                        llResultW.setVisibility(View.GONE);
                        searchWork.setVisibility(View.VISIBLE);
                        recyclerViewWorkArea.setVisibility(View.VISIBLE);
                        recyclerViewWorkArea.setHasFixedSize(true);
                        recyclerViewWorkArea.setLayoutManager(new GridLayoutManager(WorkAreasActivity.this, 2));
                        listViewWorkArea = new ListViewWorkArea(WorkAreasActivity.this, result);
                        recyclerViewWorkArea.setAdapter(listViewWorkArea);

                    } else {
                        // An empty result hides the search box and grid and shows the not-found
                        // layout.
                        loader.dismiss();
                        searchWork.setVisibility(View.GONE);
                        recyclerViewWorkArea.setVisibility(View.GONE);
                        llResultW.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFail() {
                    // Failure handling matches the role 1–3 branch: the no-network dialog appears
                    // and closing it finishes the activity.
                    loader.dismiss();
                    dialogNotNetwork = new DialogNotNetwork(WorkAreasActivity.this);
                    dialogNotNetwork.show();
                    dialogNotNetwork.setListener(new Close() {
                        @Override
                        public void onClose() {
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls only ask the JVM to collect garbage; the runtime may ignore the request.
        System.gc();
        Runtime.getRuntime().gc();


    }
}
