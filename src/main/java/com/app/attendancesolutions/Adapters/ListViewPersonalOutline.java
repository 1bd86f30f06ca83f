/*
 * Shows one row per person with their name, a role label, their work area and a photo, and offers
 * an add button that opens a dialog for adding that person to a work area. The photo comes from
 * one of two sources, chosen by the global server type. When the dialog reports that it has
 * closed, the row dismisses it. It then reloads the workers screen through its static instance and
 * sets a static flag on the work areas screen. The click handler reads the holder's current
 * position when it runs, so it always acts on the row that is bound at that moment.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.WorkAreasActivity;
import com.app.attendancesolutions.Activitys.WorkersActivity;
import com.app.attendancesolutions.Dialogs.DialogAddPersonal;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.PersonalOutline;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewPersonalOutline extends RecyclerView.Adapter<ListViewPersonalOutline.ViewHolder> {
    private List<PersonalOutline> list;
    private Context vContext;
    /**
     * One dialog field is shared by all rows. Each click replaces it, and the close callback
     * dismisses whatever dialog this field holds at that time.
     */
    private DialogAddPersonal dialogAddPersonal;

    public ListViewPersonalOutline(Context context, List<PersonalOutline> list) {
        this.vContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent so it gets the parent's layout params, but it is
        // not attached, because RecyclerView attaches rows itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_personal, parent, false));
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
        // The adapter keeps the caller's list itself rather than a copy, so the row count and the
        // row contents follow whatever that list holds.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private TextView name;
        private TextView work;
        private TextView workArea;
        private CircleImageView imageView;
        /**
         * This is the index of the row last bound to this holder, and the click listener reads it
         * when the click happens.
         */
        private int position;
        private FloatingActionButton fabAdd;
        private FloatingActionButton fabDelete;

        @SuppressLint("RestrictedApi")
        public ViewHolder(View view) {
            super(view);
            this.layout = view;
            this.name = layout.findViewById(R.id.adapterPersonalName);
            this.work = layout.findViewById(R.id.adapterPersonalWorkType);
            this.workArea = layout.findViewById(R.id.adapterPersonalWorkArea);
            this.imageView = layout.findViewById(R.id.adapterPersonalImage);
            this.fabAdd = layout.findViewById(R.id.adapterPersonalFabAdd);
            this.fabDelete = layout.findViewById(R.id.adapterPersonalFabDelete);

            // Both views are made visible once, when the holder is created, so every row shows
            // them no matter what its data holds.
            fabAdd.setVisibility(View.VISIBLE);
            workArea.setVisibility(View.VISIBLE);
        }

        public void bindView(int index) {
            position = index;
            name.setText(list.get(position).getName());
            // Role codes map to fixed labels, and codes 4 and 8 both read "Empleado". Any other
            // code clears the label.
            work.setText("");
            if (list.get(position).getRol() == 1) {
                work.setText("Admin");
            } else if (list.get(position).getRol() == 2) {
                work.setText("RH");
            } else if (list.get(position).getRol() == 3) {
                work.setText("Supervisor");
            } else if (list.get(position).getRol() == 4 || list.get(position).getRol() == 8) {
                work.setText("Empleado");
            } else if (list.get(position).getRol() == 5) {
                work.setText("Externo");
            }
            // A work area id of 0 is treated as no area, so the fixed text is shown instead of the
            // area name.
            if (list.get(position).getWorkArea() == 0) {
                workArea.setText("Sin área asignada");
            } else {
                workArea.setText(list.get(position).getNameWA());
            }

            // When the server type is 0, the photo is fetched from the logged-in server by person
            // id. For example, id 42 builds the server address followed by
            // "/test/?getImage&id=42". Any other type loads the person's own image value instead.
            if (ServerConfig.Instance().getType() == 0) {
                // Disk and memory caching are both off, so each bind fetches the image again and a
                // changed photo shows up. If the load fails, the default user icon is shown.
                Glide.with(vContext)
                        .load(Login.Instance().getServer() + "/test/?getImage&id=" + list.get(position).getId())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true )
                        .error(R.drawable.ic_user_2)
                        .into(imageView);
            }else{
                Glide.with(vContext)
                        .load(list.get(position).getImage_f())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true )
                        .error(R.drawable.ic_user_2)
                        .into(imageView);
            }

            // The listener is set again on every bind and replaces the earlier one, so a recycled
            // holder never keeps a handler for its old row.
            fabAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAddPersonal = new DialogAddPersonal(vContext);
                    dialogAddPersonal.setData(list.get(position).getName(), list.get(position).getId());
                    dialogAddPersonal.show();
                    dialogAddPersonal.setListener(new Close() {
                        @Override
                        public void onClose() {
                            // The dialog is dismissed first, and only then are the workers list
                            // refreshed and the area change flagged for the work areas screen.
                            dialogAddPersonal.dismiss();
                            WorkersActivity.workersActivity.request();
                            WorkAreasActivity.changeUserArea = true;
                            Toast.makeText(vContext, "se agrego el usuario a esta área de trabajo", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }
}
