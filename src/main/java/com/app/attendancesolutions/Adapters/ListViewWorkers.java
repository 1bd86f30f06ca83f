/*
 * Lists workers with their name, a role label and a photo, plus a pending incidence or an
 * unjustified absence line. On tap, it decides how a manual or camera attendance registration
 * starts. That choice depends on the worker's handbook, incidence, lack, incidenceTemp and
 * lackTemp values, the static AttendanceActivity.type and workArea, ServerConfig's type, and
 * Login's id. Handbook 1 with all other flags at 0 gets a DialogAccessWorker confirmation.
 * Handbook 0 with all flags at 0 leads to CameraAgrizarActivity, sometimes after a DialogExitUser.
 * Every other combination gets a blocking message dialog. After DialogAccessWorker or
 * DialogExitUser closes, AttendanceActivity.attendanceActivity.request() is called.
 */
package com.app.attendancesolutions.Adapters;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.AttendanceActivity;
import com.app.attendancesolutions.Activitys.CameraAgrizarActivity;
import com.app.attendancesolutions.Dialogs.DialogAccessWorker;
import com.app.attendancesolutions.Dialogs.DialogExitUser;
import com.app.attendancesolutions.Dialogs.DialogMessagesCamera;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.Model.Workers;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.Methods;
import com.app.attendancesolutions.Utils.ServerConfig;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ListViewWorkers extends RecyclerView.Adapter<ListViewWorkers.ViewHolder> {

    private Context vContext;
    private List<Workers> list;
    /**
     * Shared across taps and set only for types 10, 11, 20, 21, 30 and 31. For any other type, the
     * dialog gets the prompt left by the previous tap, or "" on the first tap.
     */
    private String tittle = "";
    /**
     * Each tap replaces the stored dialog, so a listener's dismiss call acts on the dialog held at
     * the moment it fires.
     */
    private DialogAccessWorker dialogAccessWorker;
    private DialogMessagesCamera dialogMessagesCamera;
    private DialogExitUser dialogExitUser;

    public ListViewWorkers(Context vContext, List<Workers> list) {
        this.vContext = vContext;
        this.list = list;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it show on the next
     * bind.
     */
    public List<Workers> getList() {
        return list;
    }

    @NonNull
    @Override
    public ListViewWorkers.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewWorkers.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_users, parent, false));
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ListViewWorkers.ViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        holder.bindView(position);
        // A new listener is set on every bind. It captures that bind's position and reads the
        // worker from the list when tapped.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual path: handbook 1 and no incidence or lack of either kind. A handbook
                // value other than 0 or 1 with all flags at 0 reaches the final else.
                if (list.get(position).getHandbook() == 1 && list.get(position).getIncidence() == 0 && list.get(position).getLack() == 0 && list.get(position).getIncidenceTemp() == 0 && list.get(position).getLackTemp() == 0) {

                    // Picks the prompt by type: 11 entry, 10 exit, 21 meal, 20 return from meal,
                    // 31 rest, 30 return from rest.
                    if (AttendanceActivity.type == 11) {
                        tittle = "Deseas realizar el registro manual de entrada para: ";
                    } else if (AttendanceActivity.type == 10) {
                        tittle = "Deseas realizar el registro manual de salida para: ";
                    }

                    if (AttendanceActivity.type == 21) {
                        tittle = "Deseas realizar el registro manual de comida para: ";
                    }

                    if (AttendanceActivity.type == 20) {
                        tittle = "Deseas realizar el registro manual para el regreso de comida de: ";
                    }

                    if (AttendanceActivity.type == 31) {
                        tittle = "Deseas realizar el registro manual de descanso para: ";
                    }

                    if (AttendanceActivity.type == 30) {
                        tittle = "Deseas realizar el registro manual para el regreso de descanso de: ";
                    }

                    // The dialog receives the worker's name and id, the prompt, the work area, the
                    // type and the row position.
                    dialogAccessWorker = new DialogAccessWorker(vContext);
                    dialogAccessWorker.setData(list.get(position).getName(), list.get(position).getId(), tittle,
                            AttendanceActivity.workArea, AttendanceActivity.type, position);
                    dialogAccessWorker.show();
                    dialogAccessWorker.setListener(new Close() {
                        @Override
                        public void onClose() {
                            // Dismisses before calling request().
                            dialogAccessWorker.dismiss();
                            AttendanceActivity.attendanceActivity.request();
                        }
                    });

                } else if (list.get(position).getHandbook() == 0 && list.get(position).getIncidence() == 0 && list.get(position).getLack() == 0 && list.get(position).getIncidenceTemp() == 0 && list.get(position).getLackTemp() == 0) {

                    // Only when ServerConfig type is 1 can the camera be opened for a worker other
                    // than the logged-in user. Otherwise only the user's own row reacts, and taps
                    // on other rows do nothing.
                    if (ServerConfig.Instance().getType() == 1) {

                        // An exit (type 10) for someone else first goes through DialogExitUser
                        // with setDialog(true).
                        if (AttendanceActivity.type == 10 && list.get(position).getId() != Login.Instance().getId()) {
                            dialogExitUser = new DialogExitUser(vContext);
                            dialogExitUser.setData(list.get(position).getId(), AttendanceActivity.workArea);
                            dialogExitUser.setDialog(true);
                            dialogExitUser.show();
                            dialogExitUser.setListener(new CloseData() {
                                @Override
                                public void onClose(int type) {
                                    dialogExitUser.dismiss();
                                    // request() runs for any result, before the camera check. Only
                                    // result 1 goes on to the camera.
                                    AttendanceActivity.attendanceActivity.request();
                                    if (type == 1) {

                                        // The camera permission is only checked here, not
                                        // requested. Without it, a toast is shown and nothing else
                                        // happens.
                                        if (ContextCompat.checkSelfPermission(vContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            Toast.makeText(vContext, "No es posible realizar el siguiente proceso si no acepta este permiso", Toast.LENGTH_LONG).show();
                                        } else {
                                            // CameraAgrizarActivity receives the work area as
                                            // idWA, the type, and the worker id as idL.
                                            Intent intent = new Intent(vContext, CameraAgrizarActivity.class);
                                            intent.putExtra("idWA", AttendanceActivity.workArea);
                                            intent.putExtra("type", AttendanceActivity.type);
                                            intent.putExtra("idL", list.get(position).getId());
                                            vContext.startActivity(intent);
                                        }

                                    }
                                }
                            });
                        } else {
                            // Reached for any type other than 10, and for type 10 on the logged-in
                            // user's own row.
                            if (ContextCompat.checkSelfPermission(vContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(vContext, "No es posible realizar el siguiente proceso si no acepta este permiso", Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(vContext, CameraAgrizarActivity.class);
                                intent.putExtra("idWA", AttendanceActivity.workArea);
                                intent.putExtra("type", AttendanceActivity.type);
                                intent.putExtra("idL", list.get(position).getId());
                                // The camera flag is added only when the tapped worker is the
                                // logged-in user.
                                if (list.get(position).getId() == Login.Instance().getId()) {
                                    intent.putExtra("camera", true);
                                }
                                vContext.startActivity(intent);
                            }
                        }

                    } else {
                        if (list.get(position).getId() == Login.Instance().getId()) {
                            if (ContextCompat.checkSelfPermission(vContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                Toast.makeText(vContext, "No es posible realizar el siguiente proceso si no acepta este permiso", Toast.LENGTH_LONG).show();
                            } else {
                                Intent intent = new Intent(vContext, CameraAgrizarActivity.class);
                                intent.putExtra("idWA", AttendanceActivity.workArea);
                                intent.putExtra("type", AttendanceActivity.type);
                                intent.putExtra("idL", list.get(position).getId());
                                vContext.startActivity(intent);
                            }
                        }
                    }
                } else {
                    // Blocks workers with any nonzero incidence or lack flag. The dialog's close
                    // callback only dismisses it.
                    dialogMessagesCamera = new DialogMessagesCamera(vContext);
                    dialogMessagesCamera.setTittle("No puedes dar acceso a un empleado con falta, permiso o incidencia", "0", 0);
                    dialogMessagesCamera.show();
                    dialogMessagesCamera.setListener(new CloseData() {
                        @Override
                        public void onClose(int type) {
                            dialogMessagesCamera.dismiss();
                        }
                    });
                }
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
        private TextView incidence;
        private TextView incidenceDate;
        private CircleImageView imageView;
        private int position;

        public ViewHolder(View layout) {
            super(layout);
            this.layout = layout;
            this.name = this.layout.findViewById(R.id.adapterUsersName);
            this.work = this.layout.findViewById(R.id.adapterUsersWorkType);
            this.imageView = this.layout.findViewById(R.id.adapterUsersImage);
            this.incidence = this.layout.findViewById(R.id.adapterUsersIncidence);
            this.incidenceDate = this.layout.findViewById(R.id.adapterUsersIncidenceDate);
        }

        public void bindView(final int position) {
            this.position = position;
            // Both incidence lines are hidden first so a reused row does not keep the previous
            // worker's lines.
            this.incidence.setVisibility(View.GONE);
            this.incidenceDate.setVisibility(View.GONE);
            this.name.setText(list.get(this.position).getName());
            // Roles 4 and 8 share the label "Empleado". Roles other than 1 to 5 and 8 clear it.
            this.work.setText("");
            if (list.get(this.position).getRol() == 1) {
                this.work.setText("Admin");
            } else if (list.get(this.position).getRol() == 2) {
                this.work.setText("RH");
            } else if (list.get(this.position).getRol() == 3) {
                this.work.setText("Supervisor");
            } else if (list.get(this.position).getRol() == 4 || list.get(this.position).getRol() == 8) {
                this.work.setText("Empleado");
            } else if (list.get(this.position).getRol() == 5) {
                this.work.setText("Externo");
            }
            // An incidence takes precedence over a lack. For each field, the non-temp value is
            // shown unless it is "", otherwise the temp value. Example: incidenceName "" and
            // incidenceNameTemp "X" displays "X".
            if (list.get(this.position).getIncidence() != 0 || list.get(this.position).getIncidenceTemp() != 0) {
                this.incidence.setVisibility(View.VISIBLE);
                this.incidenceDate.setVisibility(View.VISIBLE);
                this.incidence.setText(!list.get(this.position).getIncidenceName().equals("") ? list.get(this.position).getIncidenceName() : list.get(this.position).getIncidenceNameTemp());
                this.incidenceDate.setText(Html.fromHtml("<font color='black'>Fecha a laborar: </font> <font color='red'>" + (!list.get(this.position).getIncidenceDate().equals("") ? list.get(this.position).getIncidenceDate() : list.get(this.position).getIncidenceDateTemp()) + "</font>"));
            } else {
                if (list.get(this.position).getLack() != 0 || list.get(this.position).getLackTemp() != 0) {
                    this.incidence.setVisibility(View.VISIBLE);
                    this.incidenceDate.setVisibility(View.VISIBLE);
                    this.incidence.setText("FALTA INJUSTIFICADA");
                    // Today's date is formatted as yyyy-MM-dd in the default locale and passed
                    // with 1 to Methods.sumarDiasAFecha. The result is shown in red after the
                    // black label.
                    Date date = new Date();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String dateString = simpleDateFormat.format(date);
                    this.incidenceDate.setText(Html.fromHtml("<font color='black'>Fecha a laborar: </font> <font color='red'>" + Methods.sumarDiasAFecha(dateString, 1) + "</font>"));
                }
            }
            // A placeholder drawable is set as the background behind the worker's bitmap.
            this.imageView.setBackgroundResource(R.drawable.ic_user_2);
            this.imageView.setImageBitmap(list.get(this.position).getBitmap());
        }
    }

}
