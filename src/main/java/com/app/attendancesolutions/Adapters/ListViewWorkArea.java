/*
 * Shows one row per work area with its name, its employee and supervisor counts, and, on server
 * type 0, its days and hours. Each row has buttons to move users to another area, to open the
 * area's workers, to delete the area and to edit it. Which buttons appear depends on the logged-in
 * user's role and on the server type, and these checks run once, when each holder is created.
 * After the move, delete or edit dialog reports that it has closed, the row dismisses it and
 * reloads the work areas screen through its static instance. Every click handler reads the
 * holder's position field when it runs.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.WorkAreasActivity;
import com.app.attendancesolutions.Activitys.WorkersActivity;
import com.app.attendancesolutions.Dialogs.DialogAddWorkArea;
import com.app.attendancesolutions.Dialogs.DialogChangeWorkArea;
import com.app.attendancesolutions.Dialogs.DialogDeleteWorks;
import com.app.attendancesolutions.Dialogs.DialogMessagesCamera;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public class ListViewWorkArea extends RecyclerView.Adapter<ListViewWorkArea.ViewHolder> {
    private List<WorksArea> list;
    private Context vContext;
    private DialogAddWorkArea dialogAddWorkArea;
    private DialogChangeWorkArea dialogChangeWorkArea;
    private DialogDeleteWorks dialogDeleteWorks;
    /**
     * One info dialog field is shared by the update and delete handlers to show refusal messages.
     * Each use replaces the dialog it held before.
     */
    private DialogMessagesCamera dialogMessagesCamera;

    public ListViewWorkArea(Context context, List<WorksArea> list) {
        this.vContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_works_areas, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private TextView name;
        private TextView numEmp;
        private TextView numSup;
        private TextView days;
        private TextView hours;
        private TextView daysTw;
        private TextView hoursTw;
        private int position;
        private FloatingActionButton fabDelete;
        private FloatingActionButton fabPersonal;
        private FloatingActionButton fabUpdate;
        private ImageView editArea;
        private LinearLayout llFabUpdate;
        private LinearLayout llFabDelete;
        private LinearLayout llFabPersonal;

        @SuppressLint("RestrictedApi")
        public ViewHolder(View view) {
            super(view);
            this.layout = view;
            this.editArea = layout.findViewById(R.id.adapterWorksEdit);
            this.name = layout.findViewById(R.id.adapterWorksName);
            this.numEmp = layout.findViewById(R.id.adapterWorksNumEmp);
            this.numSup = layout.findViewById(R.id.adapterWorksNumSup);
            this.days = layout.findViewById(R.id.adapterWorksDays);
            this.hours = layout.findViewById(R.id.adapterWorksHours);
            this.daysTw = layout.findViewById(R.id.adapterWorksDaysTw);
            this.hoursTw = layout.findViewById(R.id.adapterWorksHoursTw);
            this.fabDelete = layout.findViewById(R.id.adapterWorksDeleteFab);
            this.fabPersonal = layout.findViewById(R.id.adapterWorksPersonalFab);
            this.fabUpdate = layout.findViewById(R.id.adapterWorksUpdateFab);

            this.llFabUpdate = layout.findViewById(R.id.adapterWorksUpdateFabLl);
            this.llFabDelete = layout.findViewById(R.id.adapterWorksDeleteFabLl);
            this.llFabPersonal = layout.findViewById(R.id.adapterWorksPersonalFabLl);

            // Role 6 hides the delete button, the update button and the edit icon. Role 7 only
            // hides the delete button. Server type 1 also hides the update button. Because these
            // checks run in the constructor, a recycled holder keeps the visibility it was given
            // when it was created.
            if (Login.Instance().getRol() == 6){
                llFabDelete.setVisibility(View.GONE);
                llFabUpdate.setVisibility(View.GONE);
                editArea.setVisibility(View.GONE);
            }

            if (Login.Instance().getRol() == 7){
                llFabDelete.setVisibility(View.GONE);
            }

            if (ServerConfig.Instance().getType() == 1){
                llFabUpdate.setVisibility(View.GONE);
            }
        }

        public void bindView(int index) {
            position = index;
            name.setText(list.get(position).getName());
            // The int counts are concatenated into strings because TextView.setText(int) would
            // treat the number as a string resource id.
            numEmp.setText(list.get(position).getCount_emp() + "");
            numSup.setText(list.get(position).getCount_sup() + "");


            // Type 1 hides both the schedule labels and the values. Type 0 fills in the values but
            // never sets visibility, so it depends on the views still being visible from the
            // layout.
            if (ServerConfig.Instance().getType() == 0){
                hours.setText(list.get(position).getHours());
                days.setText(list.get(position).getDays());
            }else{
                hoursTw.setVisibility(View.GONE);
                hours.setVisibility(View.GONE);
                days.setVisibility(View.GONE);
                daysTw.setVisibility(View.GONE);
            }

            fabUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Moving users needs at least one employee or supervisor in the area. For
                    // example, counts of 0 and 0 show the refusal message, while counts of 3 and 0
                    // open the change dialog.
                    if (list.get(position).getCount_emp() == 0 && list.get(position).getCount_sup() == 0){
                        dialogMessagesCamera = new DialogMessagesCamera(vContext);
                        dialogMessagesCamera.setTittle("No hay usuarios agregados para cambiar a otra área de trabajo", "0", 0);
                        dialogMessagesCamera.show();
                        dialogMessagesCamera.setListener(new CloseData() {
                            @Override
                            public void onClose(int i) {
                                dialogMessagesCamera.dismiss();
                            } });
                    }else{
                        dialogChangeWorkArea = new DialogChangeWorkArea(vContext);
                        // The change dialog only gets the source area id, so choosing the target
                        // area is left to the dialog.
                        dialogChangeWorkArea.setId(list.get(position).getId());
                        dialogChangeWorkArea.show();
                        dialogChangeWorkArea.setListener(new Close() {
                            @Override
                            public void onClose() {
                                dialogChangeWorkArea.dismiss();
                                WorkAreasActivity.workAreasActivity.request();
                            } });
                    }


                }
            });

            fabPersonal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(vContext, WorkersActivity.class);
                    // The area id goes under the "workArea" key so the workers screen knows which
                    // area to show.
                    intent.putExtra("workArea", list.get(position).getId());
                    vContext.startActivity(intent);
                }
            });

            fabDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the opposite of the update check: an area can be deleted only when
                    // both counts are zero. For example, 0 employees and 1 supervisor leads to the
                    // refusal message, not the delete dialog.
                    if (list.get(position).getCount_emp() == 0 && list.get(position).getCount_sup() == 0){
                        dialogDeleteWorks = new DialogDeleteWorks(vContext);
                        dialogDeleteWorks.setData(list.get(position).getName(), list.get(position).getId());
                        dialogDeleteWorks.show();
                        dialogDeleteWorks.setListener(new Close() {
                            @Override
                            public void onClose() {
                                dialogDeleteWorks.dismiss();
                                WorkAreasActivity.workAreasActivity.request();
                            } });
                    }else{
                        dialogMessagesCamera = new DialogMessagesCamera(vContext);
                        dialogMessagesCamera.setTittle("No puedes eliminar una área que tiene trabajadores agregados", "0", 0);
                        dialogMessagesCamera.show();
                        dialogMessagesCamera.setListener(new CloseData() {
                            @Override
                            public void onClose(int i) {
                                dialogMessagesCamera.dismiss();
                            } });
                    }
                }
            });

            editArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing reuses the add dialog, passing the edit title and this area's id.
                    dialogAddWorkArea = new DialogAddWorkArea(vContext);
                    dialogAddWorkArea.setTittle("Editar area de trabajo", list.get(position).getId());
                    dialogAddWorkArea.show();
                    dialogAddWorkArea.setListener(new Close() {
                        @Override
                        public void onClose() {
                            dialogAddWorkArea.dismiss();
                            WorkAreasActivity.workAreasActivity.request();
                        } });
                }
            });
        }
    }
}
