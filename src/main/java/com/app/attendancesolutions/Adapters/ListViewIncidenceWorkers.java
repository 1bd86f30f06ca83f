/*
 * Lists IncidencesUsers records as rows of name, role label and photo, and on tap opens
 * DialogSelectIncidence for that record's id. The records are plain public-field holders kept in
 * the list that both getItemCount and bindView read. When the dialog reports closing through its
 * Close listener, the adapter dismisses it and calls request() on the activity held in
 * IncidenceWorksActivity.incidenceWorksActivity.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.IncidenceWorksActivity;
import com.app.attendancesolutions.Dialogs.DialogSelectIncidence;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewIncidenceWorkers extends RecyclerView.Adapter<ListViewIncidenceWorkers.ViewHolder> {

    private Context vContext;
    private DialogSelectIncidence dialogSelectIncidence;
    /**
     * Element type is the nested IncidencesUsers class; the adapter reads its id, name, rol and
     * image fields directly.
     */
    private List<IncidencesUsers> list;


    public ListViewIncidenceWorkers(Context context, List<IncidencesUsers> list) {
        this.vContext = context;
        this.list = list;
    }


    @Override
    @NonNull
    public ListViewIncidenceWorkers.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_personal, parent, false);
        return new ListViewIncidenceWorkers.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewIncidenceWorkers.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder == null) return;
        holder.bindView(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is made on each tap and stored in the shared field, so the close
                // listener below dismisses whichever dialog was opened last by any row.
                dialogSelectIncidence = new DialogSelectIncidence(vContext);
                dialogSelectIncidence.show();
                // setData runs after show() and hands the dialog only the record's numeric id.
                dialogSelectIncidence.setData(list.get(position).id);

                dialogSelectIncidence.setListener(new Close() {
                    @Override
                    public void onClose() {
                        dialogSelectIncidence.dismiss();
                        // Reaches the screen through its static incidenceWorksActivity field,
                        // which must be set when a dialog closes or this call throws.
                        IncidenceWorksActivity.incidenceWorksActivity.request();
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
        private int position;

        private TextView name;
        private TextView work;
        private CircleImageView imageView;


        @SuppressLint("RestrictedApi")
        public ViewHolder(View view) {
            super(view);
            layout = view;

            name = layout.findViewById(R.id.adapterPersonalName);
            work = layout.findViewById(R.id.adapterPersonalWorkType);
            imageView = layout.findViewById(R.id.adapterPersonalImage);


        }


        public void bindView(int position) {
            this.position = position;

            name.setText(list.get(this.position).name);

            // rol codes 1 to 5 map to these labels, and any other value clears the text.
            work.setText("");
            if (list.get(this.position).rol == 1) {
                work.setText("Admin");
            } else if (list.get(this.position).rol == 2) {
                work.setText("RH");
            } else if (list.get(this.position).rol == 3) {
                work.setText("Supervisor");
            } else if (list.get(this.position).rol == 4) {
                work.setText("Empleado");
            } else if (list.get(this.position).rol == 5) {
                work.setText("Externo");
            }

            // Without a bitmap, the default user icon is applied as the view background rather
            // than as the image, and a recycled row's photo is cleared.
            if (list.get(this.position).image != null) {
                imageView.setImageBitmap(list.get(this.position).image);
            } else {
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.ic_user_2);
            }


        }
    }


    /**
     * One row's data: id and rol default to 0 and name to "" until the code filling the list
     * assigns them; image stays null when no photo is given, which bindView turns into the default
     * icon case.
     */
    public static class IncidencesUsers {
        public int id = 0;
        public String name = "";
        public Bitmap image;
        public int rol = 0;
        public int status = 0;
    }
}
