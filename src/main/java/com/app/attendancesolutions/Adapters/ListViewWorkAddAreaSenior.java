/*
 * Lists work area entries by name, each with a delete icon. Tapping the icon passes that entry's
 * id to the registered CloseData listener, and the adapter does not remove the row itself, so any
 * change to the list is left to the listener's owner. The entries are plain AddWorksArea objects
 * with a public id and name.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Interfaces.CloseData;
import com.app.attendancesolutions.R;

import java.util.List;

public class ListViewWorkAddAreaSenior extends RecyclerView.Adapter<ListViewWorkAddAreaSenior.ViewHolder> {
    private List<AddWorksArea> list;
    private Context vContext;
    /**
     * This listener may be null. Delete taps are ignored until setListener provides one.
     */
    private CloseData listener;

    public void setListener(CloseData listener) {
        this.listener = listener;
    }

    public ListViewWorkAddAreaSenior(Context context, List<AddWorksArea> list) {
        this.vContext = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_add_area_senior, parent, false));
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
        private ImageView delete;
        private int position;

        @SuppressLint("RestrictedApi")
        public ViewHolder(View view) {
            super(view);
            this.layout = view;
            this.name = layout.findViewById(R.id.adapterAddWorkAreaSeniorName);
            this.delete = layout.findViewById(R.id.adapterAddWorkAreaSeniorDelete);
        }

        public void bindView(int index) {
            position = index;
            name.setText(list.get(position).name);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the list has shrunk since this row was bound, the lookup by stored
                    // position throws. The exception is caught and printed, so the tap does
                    // nothing and the app does not crash.
                    try{
                        if (listener != null){
                            listener.onClose(list.get(position).id);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * This is a mutable value holder with public fields. A new entry has id 0 and an empty name
     * until the caller fills them in.
     */
    public static class AddWorksArea{
        public int id = 0;
        public String name = "";
    }
}
