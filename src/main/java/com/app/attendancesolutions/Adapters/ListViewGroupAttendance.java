/*
 * Lists Rondin entries, each row showing a name and a roll-call time, and opens
 * AttendanceGurpaActivity for the tapped entry. Rows are inflated once per holder and filled by
 * bindView from the shared list. Each bind installs a fresh click listener. The static viewGroup
 * flag, shared by every instance, lets one launch through and then blocks further ones while it
 * stays true.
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
import com.app.attendancesolutions.Model.Rondin;
import com.app.attendancesolutions.R;

import java.util.List;

public class ListViewGroupAttendance extends RecyclerView.Adapter<ListViewGroupAttendance.ViewHolder> {


    private Context vContext;
    private List<Rondin> list;


    public ListViewGroupAttendance(Context context, List<Rondin> list) {
        this.vContext = context;
        this.list = list;
    }

    @Override
    @NonNull
    public ListViewGroupAttendance.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_group_atts, parent, false);
        return new ListViewGroupAttendance.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewGroupAttendance.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        if (holder == null) return;
        holder.bindView(position);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is set before startActivity, so a second tap that arrives before the
                // new screen covers this one starts nothing; nothing in this adapter sets it back
                // to false.
                if (!viewGroup) {
                    viewGroup = true;
                    Intent intent = new Intent(vContext, AttendanceGurpaActivity.class);
                    // The entry's id and idWA reach the new screen as extras named "idRondin" and
                    // "idWA"; position is the index this row had when it was bound.
                    intent.putExtra("idRondin", list.get(position).getId());
                    intent.putExtra("idWA", list.get(position).getIdWA());
                    vContext.startActivity(intent);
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
        private int position;

        private TextView name;
        private TextView date;


        public ViewHolder(View view) {

            super(view);
            layout = view;
            name = layout.findViewById(R.id.adapterGroupName);
            date = layout.findViewById(R.id.adapterGroupDate);
        }


        public void bindView(int position) {
            this.position = position;
            name.setText(list.get(this.position).getName());
            // The time string follows a fixed label, e.g. a time "08:30" shows as "Pase de lista a
            // las: 08:30".
            date.setText("Pase de lista a las: " + list.get(this.position).getTime());

        }
    }

    /**
     * Static, so it is shared by every adapter instance and outlives each one; it starts false,
     * which lets the first tap through.
     */
    public static boolean viewGroup = false;
}
