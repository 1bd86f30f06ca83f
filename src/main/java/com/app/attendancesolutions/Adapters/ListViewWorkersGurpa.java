/*
 * Lists workers with their name, a fixed "Empleado" label and a photo decoded by Methods.convert
 * from imageCrop. A tap copies AttendanceGurpaActivity.idRondin into the shared idR field and
 * opens a DialogExitUser kept in a public static field. Result 1 starts CameraActivityGurpa with
 * the worker's login id, work area id and name, and idR. Any other result opens
 * DialogSelectIncidence with the same data. When that dialog closes,
 * AttendanceGurpaActivity.attendanceGurpaActivity.onResumeAdapter() is called before the dialog is
 * dismissed.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.AttendanceGurpaActivity;
import com.app.attendancesolutions.AntiSpoofing.CameraActivityGurpa;
import com.app.attendancesolutions.Dialogs.DialogExitUser;
import com.app.attendancesolutions.Dialogs.DialogSelectIncidence;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.Model.WorkersGurpa;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.AttendanceFileGurpa;
import com.app.attendancesolutions.Utils.Methods;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewWorkersGurpa extends RecyclerView.Adapter<ListViewWorkersGurpa.ViewHolder> {

    private Context vContext;
    private List<WorkersGurpa.List> list;
    private String tittle = "";
    private DialogSelectIncidence dialogSelectIncidence;
    /**
     * Shared by all rows and set on each tap. The dialog callbacks read it when they fire, not
     * when the tap happened.
     */
    private int idR = 0;

    /**
     * Static and public, so other classes can reach the current dialog. Each tap replaces it.
     */
    public static DialogExitUser dialogExitUser;

    public ListViewWorkersGurpa(Context vContext, List<WorkersGurpa.List> list) {
        this.vContext = vContext;
        this.list = list;
    }

    public List<WorkersGurpa.List> getList() {
        return list;
    }

    @NonNull
    @Override
    public ListViewWorkersGurpa.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewWorkersGurpa.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_users, parent, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ListViewWorkersGurpa.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        holder.bindView(position);
        // A new listener is set on every bind and captures that bind's position.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values read here are not used
                for (int i = 0; i < AttendanceFileGurpa.Instance().getImageList().size(); i++) {
                    AttendanceFileGurpa.Instance().getImageList().get(i).getId();
                    list.get(position).getIdLogin();
                }

                // Copied before the dialog opens, so both result paths use the idRondin value
                // current at tap time.
                idR = AttendanceGurpaActivity.idRondin;

                dialogExitUser = new DialogExitUser(vContext);
                dialogExitUser.show();
                dialogExitUser.setListener(new CloseData() {
                    @Override
                    public void onClose(int type) {

                        // Both branches dismiss the exit dialog before moving on.
                        if (type == 1) {
                            dialogExitUser.dismiss();
                            Intent intent = new Intent(vContext, CameraActivityGurpa.class);
                            intent.putExtra("idE", list.get(position).getIdLogin());
                            intent.putExtra("idWA", list.get(position).getIdWA());
                            intent.putExtra("nameWA", list.get(position).getNameWA());
                            intent.putExtra("idR", idR);
                            vContext.startActivity(intent);
                        } else {
                            dialogExitUser.dismiss();
                            dialogSelectIncidence = new DialogSelectIncidence(vContext);
                            dialogSelectIncidence.setDataIncidence(list.get(position).getIdLogin(), idR, list.get(position).getIdWA(), list.get(position).getNameWA());
                            dialogSelectIncidence.show();
                            dialogSelectIncidence.setListener(new Close() {
                                @Override
                                public void onClose() {
                                    // onResumeAdapter runs before dismiss, so the activity is
                                    // notified while the incidence dialog is still showing.
                                    AttendanceGurpaActivity.attendanceGurpaActivity.onResumeAdapter();
                                    dialogSelectIncidence.dismiss();
                                }
                            });
                        }

                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private View layout;
        private TextView name;
        private TextView work;
        private CircleImageView imageView;
        private TextView incidence;
        private TextView incidenceDate;
        private int position;

        public ViewHolder(View layout) {
            super(layout);
            this.layout = layout;
            this.name = this.layout.findViewById(R.id.adapterUsersName);
            this.work = this.layout.findViewById(R.id.adapterUsersWorkType);
            this.imageView = this.layout.findViewById(R.id.adapterUsersImage);
            this.incidence = this.layout.findViewById(R.id.adapterUsersIncidence);
            this.incidenceDate = this.layout.findViewById(R.id.adapterUsersIncidenceDate);
            // Hidden once when the holder is built. bindView never shows them, so they stay hidden
            // for every row.
            this.incidence.setVisibility(View.GONE);
            this.incidenceDate.setVisibility(View.GONE);
        }

        public void bindView(final int position) {
            this.position = position;
            this.name.setText(list.get(this.position).getName());
            // Unlike ListViewWorkers, the role is not read. Every row shows the same label.
            this.work.setText("Empleado");
            this.imageView.setBackgroundResource(R.drawable.ic_user_2);
            // The worker's imageCrop is converted by Methods.convert and shown over the
            // placeholder background.
            this.imageView.setImageBitmap(Methods.convert(list.get(this.position).getImageCrop()));
        }
    }

}
