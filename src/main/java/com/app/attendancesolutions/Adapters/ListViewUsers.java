/*
 * Shows one row per user with their name, a role label and a photo. A tap opens the user
 * registration screen for that user. The user object is handed over through a static field on that
 * activity, and the id travels as an Intent extra. The static viewUsr flag stops a second tap from
 * opening the screen again; this adapter only sets the flag and never clears it. A long press
 * opens a delete dialog, and when that dialog closes the row shows a toast and reloads the users
 * screen through its static instance.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.RegisterUsrActivity;
import com.app.attendancesolutions.Activitys.ViewUsersActivity;
import com.app.attendancesolutions.Dialogs.DialogDeleteUser;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.Users;
import com.app.attendancesolutions.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewUsers extends RecyclerView.Adapter<ListViewUsers.ViewHolder> {
    private List<Users> list;
    private Context vContext;
    private DialogDeleteUser dialogDeleteUser;
    /**
     * The flag is static, so it is shared by every instance of this adapter. While it is true,
     * taps on any row do nothing.
     */
    public static boolean viewUsr = false;

    public ListViewUsers(Context context, List<Users> list) {
        this.vContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_users, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        if (holder == null) {
            return;
        }
        holder.bindView(position);
        // Both listeners are set again on every bind, which replaces the handlers left on a
        // recycled row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewUsr == false){
                    viewUsr = true;
                    Intent intent = new Intent(vContext, RegisterUsrActivity.class);
                    // The full user object must be in the static field before the activity starts,
                    // because the Intent only carries the id.
                    RegisterUsrActivity.userData = list.get(position);
                    intent.putExtra("idLogin", list.get(position).getId());
                    vContext.startActivity(intent);
                }
            }
        });

        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Each long press creates a new dialog in the shared field, and the close callback
                // dismisses whatever dialog that field holds at that time.
                dialogDeleteUser = new DialogDeleteUser(vContext);
                dialogDeleteUser.setData(list.get(position).getName(), list.get(position).getId());
                dialogDeleteUser.show();
                dialogDeleteUser.setListener(new Close() {
                    @Override
                    public void onClose() {
                        dialogDeleteUser.dismiss();
                        Toast.makeText(vContext, "Se elimino este registro de manera exitosa", Toast.LENGTH_SHORT).show();
                        // The list is reloaded only after the delete dialog reports that it
                        // closed, so a dialog that is cancelled another way leaves the list as it
                        // is.
                        ViewUsersActivity.viewUsersActivity.request();
                    }
                });
                // The long press consumes the touch, so releasing it does not also click the row.
                return true;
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
        /**
         * This is set on each bind, but the listeners in this adapter use the position parameter
         * of onBindViewHolder instead.
         */
        private int position;

        public ViewHolder(View view) {
            super(view);
            this.layout = view;
            this.name = layout.findViewById(R.id.adapterUsersName);
            this.work = layout.findViewById(R.id.adapterUsersWorkType);
            this.imageView = layout.findViewById(R.id.adapterUsersImage);
        }

        public void bindView(int index) {
            position = index;
            name.setText(list.get(position).getName());
            // Same role mapping as the personal outline list, with 6 and 7 added. Codes outside 1
            // to 8 clear the label.
            work.setText("");
            if (list.get(position).getRol() == 1 ) {
                work.setText("Admin");
            } else if (list.get(position).getRol() == 2) {
                work.setText("RH");
            } else if (list.get(position).getRol() == 3){
                work.setText("Supervisor");
            } else if (list.get(position).getRol() == 4 || list.get(position).getRol() == 8){
                work.setText("Empleado");
            } else if (list.get(position).getRol() == 5){
                work.setText("Externo");
            } else if (list.get(position).getRol() == 6){
                work.setText("Supervisor Senior");
            } else if (list.get(position).getRol() == 7){
                work.setText("Lider");
            }

            // The image is loaded with no disk or memory cache, so each bind fetches it again. If
            // the load fails, the default user icon is shown.
            Glide.with(vContext)
                    .load(list.get(position).getImage())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache( true )
                    .error(R.drawable.ic_user_2)
                    .into(imageView);

        }
    }
}
