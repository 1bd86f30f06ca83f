/*
 * Lists PersonalInline staff records as rows with name, role label and photo, and lets a row be
 * deleted through DialogDeletePersonal. When that dialog closes, the adapter sets
 * WorkAreasActivity.changeUserArea, shows a toast and asks WorkersActivity.workersActivity to
 * reload. The photo source depends on ServerConfig's type: type 0 builds a URL from the Login
 * server address and the record id, any other type loads the record's getImage_f value. Login and
 * ServerConfig are both read through their Instance() singletons on each bind.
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
import com.app.attendancesolutions.Dialogs.DialogDeletePersonal;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.PersonalInline;
import com.app.attendancesolutions.R;
import com.app.attendancesolutions.Utils.Login;
import com.app.attendancesolutions.Utils.ServerConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewPersonal extends RecyclerView.Adapter<ListViewPersonal.ViewHolder> {

    private Context vContext;
    private DialogDeletePersonal dialogDeletePersonal;
    private List<PersonalInline> list;


    public ListViewPersonal(Context context, List<PersonalInline> list) {
        this.vContext = context;
        this.list = list;
    }

    @Override
    @NonNull
    public ListViewPersonal.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_personal, parent, false);
        return new ListViewPersonal.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewPersonal.ViewHolder holder, final int position) {
        if (holder == null) return;
        holder.bindView(position);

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
        private FloatingActionButton fabAdd;
        private FloatingActionButton fabDelete;

        @SuppressLint("RestrictedApi")
        public ViewHolder(View view) {
            super(view);
            layout = view;
            name = layout.findViewById(R.id.adapterPersonalName);
            work = layout.findViewById(R.id.adapterPersonalWorkType);
            imageView = layout.findViewById(R.id.adapterPersonalImage);
            fabAdd = layout.findViewById(R.id.adapterPersonalFabAdd);
            fabDelete = layout.findViewById(R.id.adapterPersonalFabDelete);
            // Visible by default when the holder is created; bindView can only hide it, so once
            // hidden it stays hidden for this holder's life.
            fabDelete.setVisibility(View.VISIBLE);
        }

        @SuppressLint("RestrictedApi")
        public void bindView(int position) {
            // A logged-in user with rol 6 sees no delete button on any row.
            if (Login.Instance().getRol() == 6) fabDelete.setVisibility(View.GONE);
            this.position = position;
            name.setText(list.get(this.position).getName());

            // Any other rol clears the label.
            work.setText("");
            if (list.get(this.position).getRol() == 1) {
                work.setText("Admin");
            } else if (list.get(this.position).getRol() == 2) {
                work.setText("RH");
            } else if (list.get(this.position).getRol() == 3) {
                work.setText("Supervisor");
            } else if (list.get(this.position).getRol() == 4 || list.get(this.position).getRol() == 8) {
                work.setText("Empleado");
            } else if (list.get(this.position).getRol() == 5) {
                work.setText("Externo");
            }


            fabDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDeletePersonal = new DialogDeletePersonal(vContext);

                    // The dialog gets the name and id of the record the holder shows at tap time,
                    // read through its stored position.
                    dialogDeletePersonal.setData(list.get(ViewHolder.this.position).getName(), list.get(ViewHolder.this.position).getId());
                    dialogDeletePersonal.show();

                    dialogDeletePersonal.setListener(new Close() {
                        @Override
                        public void onClose() {
                            dialogDeletePersonal.dismiss();
                            WorkAreasActivity.changeUserArea = true;
                            Toast.makeText(vContext, "Se elimino este registro de manera exitosa", Toast.LENGTH_SHORT).show();
                            // WorkersActivity.workersActivity must be set when the dialog closes,
                            // or this call throws.
                            WorkersActivity.workersActivity.request();
                        }
                    });
                }
            });

            // Type 0 builds the photo URL as the Login server address followed by
            // "/test/?getImage&id=" and the record id, e.g. server S and id 7 give
            // S/test/?getImage&id=7.
            if (ServerConfig.Instance().getType() == 0) {
                // Caching is off in both branches, so each bind downloads the photo again, and a
                // failed load shows the default user icon.
                Glide.with(vContext).load(Login.Instance().getServer() + "/test/?getImage&id=" + list.get(position).getId())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.ic_user_2)
                        .into(imageView);
            } else {
                // Any other type loads whatever getImage_f returns, passed to Glide unchanged.
                Glide.with(vContext).load(list.get(position).getImage_f())
                        .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                        .error(R.drawable.ic_user_2)
                        .into(imageView);
            }


        }
    }
}
