/*
 * Lets the user pick work areas for a senior user by moving them between two lists. One list holds
 * the areas still available, copied from PrincipalActivity.worksAreaList. The other holds the
 * areas already chosen, kept in static lists that outlive this activity. request() seeds the
 * chosen lists from RegisterUsrActivity.listAreas, then methodViewAreas() shows the areas whose
 * ids are not chosen. Tapping an available area moves it to the chosen list; tapping a chosen one
 * removes it, and methodViewAreas() rebuilds the available list from scratch. A text filter swaps
 * the available list for a search result list that follows the same move rules.
 */
package com.app.attendancesolutions.Activitys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Adapters.ListViewWorkAddAreaSenior;
import com.app.attendancesolutions.Adapters.ListViewWorkViewAreaSenior;
import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.Interfaces.CloseDataWA;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.PrincipalActivity;
import com.app.attendancesolutions.R;

import java.util.ArrayList;
import java.util.List;

public class AddWorkAreaSeniorActivity extends AppCompatActivity {
    /**
     * Adapter for the chosen areas; a new instance replaces it each time the chosen list is seeded
     * or an area is picked.
     */
    private ListViewWorkAddAreaSenior listViewWorkAddAreaSenior;
    /**
     * Adapter for the available areas, built over worksAreaList normally or over
     * worksAreaSearchList while a search shows results.
     */
    private ListViewWorkViewAreaSenior listViewWorkViewAreaSenior;

    /**
     * countAdd shows how many areas are chosen; tittleNotFound holds the message shown inside the
     * notFound panel.
     */
    private TextView countAdd, tittleNotFound;
    /**
     * recyclerViewSelectAreas lists the chosen areas, recyclerViewAreas the available or searched
     * ones.
     */
    private RecyclerView recyclerViewSelectAreas, recyclerViewAreas;
    private EditText searchWorksArea;
    private LinearLayout notFound;

    /**
     * Last chosen entry built; each seed or pick overwrites it just before adding it to
     * addWorksAreaArrayList.
     */
    public static ListViewWorkAddAreaSenior.AddWorksArea addWorksArea;
    /**
     * Ids of the chosen areas, kept in step with addWorksAreaArrayList: each add, remove or clear
     * on one is mirrored on the other. Being static, both keep their contents after this activity
     * is destroyed.
     */
    public static List<Integer> listIdsWA = new ArrayList<>();
    /**
     * Chosen areas shown in recyclerViewSelectAreas; request() clears and refills it only when
     * RegisterUsrActivity.listAreas is non-empty, otherwise earlier contents stay.
     */
    public static List<ListViewWorkAddAreaSenior.AddWorksArea> addWorksAreaArrayList = new ArrayList<>();

    /**
     * Available areas, rebuilt as a new copy by each methodViewAreas() call, so removing picks
     * here leaves PrincipalActivity's list untouched.
     */
    private List<WorksArea> worksAreaList = new ArrayList<>();
    /**
     * Areas whose names match the search text; cleared and refilled on every non-empty text
     * change.
     */
    private List<WorksArea> worksAreaSearchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_work_area_senior);

        // finds() must run first because the other three methods use the views it binds. request()
        // loads the areas already chosen before methodViewAreas() leaves them out.
        finds();
        inputs();
        request();
        methodViewAreas();
    }

    /**
     * Method to show the areas
     */
    private void methodViewAreas() {
        // A null source list means no areas were loaded, so the not-found panel replaces the list.
        if (PrincipalActivity.worksAreaList != null) {
            worksAreaList = new ArrayList<>(PrincipalActivity.worksAreaList);
            // Drops every available entry whose id is already chosen. Example: source ids 1, 2, 3
            // with area 2 chosen leaves 1 and 3 available.
            for (int c = 0; c < addWorksAreaArrayList.size(); c++) {
                for (int i = 0; i < worksAreaList.size(); i++) {
                    if (addWorksAreaArrayList.get(c).id == worksAreaList.get(i).getId()) {
                        worksAreaList.remove(i);
                    }
                }
            }
            // With nothing left to show, the current adapter and views are left as they were.
            if (worksAreaList.size() > 0) {
                methodList();
            }
        } else {
            recyclerViewAreas.setVisibility(View.GONE);
            notFound.setVisibility(View.VISIBLE);
            tittleNotFound.setText("No hay áreas de trabajo");
        }
    }

    /**
     * Method to show list
     */
    private void methodList() {
        // A new adapter and listener are built on every call. The list shows again, since an
        // earlier empty search may have hidden it.
        notFound.setVisibility(View.GONE);
        recyclerViewAreas.setVisibility(View.VISIBLE);
        recyclerViewAreas.setHasFixedSize(true);
        recyclerViewAreas.setLayoutManager(new LinearLayoutManager(this));
        listViewWorkViewAreaSenior = new ListViewWorkViewAreaSenior(this, worksAreaList);
        // Picking an available area moves it: it leaves worksAreaList, its id and name join both
        // chosen lists, and the chosen list view is rebuilt with a fresh adapter.
        listViewWorkViewAreaSenior.setListener(new CloseDataWA() {
            @Override
            public void onClose(int id, String name) {
                for (int i = 0; i < worksAreaList.size(); i++) {
                    if (worksAreaList.get(i).getId() == id) {
                        worksAreaList.remove(i);
                        addWorksArea = new ListViewWorkAddAreaSenior.AddWorksArea();
                        addWorksArea.id = id;
                        listIdsWA.add(id);
                        addWorksArea.name = name;
                        addWorksAreaArrayList.add(addWorksArea);

                        // The count is the list size as text, e.g. three chosen areas show 3.
                        countAdd.setText("" + addWorksAreaArrayList.size());

                        recyclerViewSelectAreas.setHasFixedSize(true);
                        recyclerViewSelectAreas.setLayoutManager(new LinearLayoutManager(AddWorkAreaSeniorActivity.this));
                        listViewWorkAddAreaSenior = new ListViewWorkAddAreaSenior(AddWorkAreaSeniorActivity.this, addWorksAreaArrayList);
                        // Removing a chosen area drops it from both chosen lists, then
                        // methodViewAreas() recomputes the available list so the area appears
                        // there again.
                        listViewWorkAddAreaSenior.setListener(new CloseData() {
                            @Override
                            public void onClose(int id) {
                                for (int i = 0; i < addWorksAreaArrayList.size(); i++) {
                                    if (id == addWorksAreaArrayList.get(i).id) {
                                        addWorksAreaArrayList.remove(i);
                                    }
                                    // This id scan runs once per step of the outer loop; after the
                                    // first match the id is gone from listIdsWA, so later passes
                                    // find it only if it was listed twice.
                                    for (int c = 0; c < listIdsWA.size(); c++) {
                                        if (id == listIdsWA.get(c)) {
                                            listIdsWA.remove(c);
                                        }
                                    }
                                }
                                listViewWorkAddAreaSenior.notifyDataSetChanged();
                                countAdd.setText("" + addWorksAreaArrayList.size());

                                methodViewAreas();
                            }
                        });
                        recyclerViewSelectAreas.setAdapter(listViewWorkAddAreaSenior);
                    }
                }
                // The available list is rebuilt with a new adapter so the picked area disappears
                // from view.
                if (worksAreaList.size() > 0) {
                    methodList();
                } else {
                    // The last area was picked: the list empties.
                    listViewWorkViewAreaSenior.notifyDataSetChanged();
                }
            }
        });
        recyclerViewAreas.setAdapter(listViewWorkViewAreaSenior);
    }

    /**
     * Method to put in the list the areas selecteds are coming from the previous activity
     */
    private void request() {
        // This screen works only when listAreasSenior is set; otherwise finish() closes it, though
        // onCreate still goes on to methodViewAreas().
        if (RegisterUsrActivity.listAreasSenior) {
            // An empty listAreas leaves the chosen lists holding whatever they held before.
            if (RegisterUsrActivity.listAreas.size() > 0) {
                addWorksAreaArrayList.clear();
                listIdsWA.clear();
                for (int i = 0; i < RegisterUsrActivity.listAreas.size(); i++) {
                    addWorksArea = new ListViewWorkAddAreaSenior.AddWorksArea();
                    // Each entry nests the area under "area"; optInt and optString yield 0 and an
                    // empty string when id or name is missing inside it.
                    addWorksArea.id = RegisterUsrActivity.listAreas.get(i).optJSONObject("area").optInt("id");
                    listIdsWA.add(RegisterUsrActivity.listAreas.get(i).optJSONObject("area").optInt("id"));
                    addWorksArea.name = RegisterUsrActivity.listAreas.get(i).optJSONObject("area").optString("name");
                    addWorksAreaArrayList.add(addWorksArea);
                }
                if (addWorksAreaArrayList.size() > 0) {
                    countAdd.setText("" + addWorksAreaArrayList.size());
                    recyclerViewSelectAreas.setHasFixedSize(true);
                    recyclerViewSelectAreas.setLayoutManager(new LinearLayoutManager(this));
                    listViewWorkAddAreaSenior = new ListViewWorkAddAreaSenior(this, addWorksAreaArrayList);
                    // Removing a seeded area drops it from both chosen lists and lets
                    // methodViewAreas() put it back among the available ones.
                    listViewWorkAddAreaSenior.setListener(new CloseData() {
                        @Override
                        public void onClose(int id) {
                            for (int i = 0; i < addWorksAreaArrayList.size(); i++) {
                                if (id == addWorksAreaArrayList.get(i).id) {
                                    addWorksAreaArrayList.remove(i);
                                }
                            }
                            for (int i = 0; i < listIdsWA.size(); i++) {
                                if (id == listIdsWA.get(i)) {
                                    listIdsWA.remove(i);
                                }
                            }
                            listViewWorkAddAreaSenior.notifyDataSetChanged();
                            countAdd.setText("" + addWorksAreaArrayList.size());

                            methodViewAreas();
                        }
                    });
                    recyclerViewSelectAreas.setAdapter(listViewWorkAddAreaSenior);
                }

            }
        } else {
            finish();
        }
    }

    /**
     * Method to make research
     */
    private void inputs() {
        searchWorksArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An emptied field brings back the whole available list through methodList().
                if (editable.length() > 0) {
                    worksAreaSearchList.clear();
                    for (int i = 0; i < worksAreaList.size(); i++) {
                        // Matching is a case-insensitive substring test on trimmed text: typing "
                        // sto" matches both "Cold Store" and "Storage".
                        if (worksAreaList.get(i).getName().toLowerCase()
                                .trim().contains(searchWorksArea.getText().toString()
                                .toLowerCase().trim())) {
                            worksAreaSearchList.add(worksAreaList.get(i));
                        }
                    }
                    // No match hides the list and shows the not-found panel with its own message.
                    if (worksAreaSearchList.size() > 0) {
                        methodListSearch();
                    } else {
                        recyclerViewAreas.setVisibility(View.GONE);
                        notFound.setVisibility(View.VISIBLE);
                        tittleNotFound.setText("No se encontraron resultados");
                    }
                } else {
                    methodList();
                }
            }
        });
    }

    /**
     * Method to show the result of the search
     */
    private void methodListSearch() {
        notFound.setVisibility(View.GONE);
        recyclerViewAreas.setVisibility(View.VISIBLE);
        recyclerViewAreas.setHasFixedSize(true);
        recyclerViewAreas.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps the search results, so a pick here must also be removed from
        // worksAreaList.
        listViewWorkViewAreaSenior = new ListViewWorkViewAreaSenior(this, worksAreaSearchList);
        listViewWorkViewAreaSenior.setListener(new CloseDataWA() {
            @Override
            public void onClose(int id, String name) {
                // A pick removes the area from the search results and from worksAreaList, so it
                // stays hidden once the search is cleared. It then joins the chosen lists just as
                // in methodList().
                for (int i = 0; i < worksAreaSearchList.size(); i++) {
                    if (worksAreaSearchList.get(i).getId() == id) {
                        worksAreaSearchList.remove(i);

                        for (int c = 0; c < worksAreaList.size(); c++) {
                            if (worksAreaList.get(c).getId() == id) {
                                worksAreaList.remove(c);
                            }
                        }

                        addWorksArea = new ListViewWorkAddAreaSenior.AddWorksArea();
                        addWorksArea.id = id;
                        listIdsWA.add(id);
                        addWorksArea.name = name;
                        addWorksAreaArrayList.add(addWorksArea);

                        countAdd.setText("" + addWorksAreaArrayList.size());

                        recyclerViewSelectAreas.setHasFixedSize(true);
                        recyclerViewSelectAreas.setLayoutManager(new LinearLayoutManager(AddWorkAreaSeniorActivity.this));
                        listViewWorkAddAreaSenior = new ListViewWorkAddAreaSenior(AddWorkAreaSeniorActivity.this, addWorksAreaArrayList);
                        listViewWorkAddAreaSenior.setListener(new CloseData() {
                            @Override
                            public void onClose(int id) {
                                // Clearing the text fires afterTextChanged with an empty value,
                                // which calls methodList before the removal below runs; the freed
                                // area then shows again through methodViewAreas.
                                searchWorksArea.setText("");
                                for (int i = 0; i < addWorksAreaArrayList.size(); i++) {
                                    if (id == addWorksAreaArrayList.get(i).id) {
                                        addWorksAreaArrayList.remove(i);
                                    }
                                    for (int c = 0; c < listIdsWA.size(); c++) {
                                        if (id == listIdsWA.get(c)) {
                                            listIdsWA.remove(c);
                                        }
                                    }
                                }
                                listViewWorkAddAreaSenior.notifyDataSetChanged();
                                countAdd.setText("" + addWorksAreaArrayList.size());
                                methodViewAreas();
                            }
                        });
                        recyclerViewSelectAreas.setAdapter(listViewWorkAddAreaSenior);
                    }
                }
                // While matches remain, the search list is rebuilt; when the last one is picked, a
                // not-found message for this search shows instead.
                if (worksAreaSearchList.size() > 0) {
                    methodListSearch();
                } else {
                    recyclerViewAreas.setVisibility(View.GONE);
                    notFound.setVisibility(View.VISIBLE);
                    tittleNotFound.setText("No se encontraron resultados de esta busqueda");
                }
            }
        });
        recyclerViewAreas.setAdapter(listViewWorkViewAreaSenior);
    }

    /**
     * Method to find of the layout
     */
    private void finds() {
        // These ids must exist in activity_add_work_area_senior; otherwise findViewById returns
        // null and later calls on these fields fail.
        countAdd = findViewById(R.id.addAreaSeniorCount);
        recyclerViewSelectAreas = findViewById(R.id.addAreaSeniorRecyclerViewSelectAreas);
        recyclerViewAreas = findViewById(R.id.addAreaSeniorRecyclerViewWorksArea);
        searchWorksArea = findViewById(R.id.addAreaSeniorEdtTxtSearch);
        tittleNotFound = findViewById(R.id.addAreaSeniorTwTittle);
        notFound = findViewById(R.id.addAreaSeniorResultNotFound);
    }

    /**
     * Method that executes the onBackPressed();
     * @param view Event click the button
     */
    public void onClickBack(View view) {
        // Public with a single View argument, the form an XML onClick handler takes.
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both calls only ask the runtime to collect garbage; neither forces it, and the static
        // lists stay reachable through the class.
        System.gc();
        Runtime.getRuntime().gc();
    }
}
