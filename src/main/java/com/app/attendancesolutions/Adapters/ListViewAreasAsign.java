/*
 * Shows each WorkersGurpa entry of the given list as a row with its getNameWA text and its
 * getNumEmploye value. RecyclerView calls onCreateViewHolder to inflate a row and look up its two
 * text views once, then onBindViewHolder hands the row index to the holder, which reads that entry
 * from the list the adapter was built with.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Model.WorkersGurpa;
import com.app.attendancesolutions.R;

import java.util.List;

public class ListViewAreasAsign extends RecyclerView.Adapter<ListViewAreasAsign.ViewHolder> {


    private Context vContext;
    /**
     * Kept as the reference passed to the constructor; getItemCount and bindView both read it, so
     * any change to its size or contents must be followed by a notify call on this adapter.
     */
    private List<WorkersGurpa> list;


    public ListViewAreasAsign(Context context, List<WorkersGurpa> list) {
        this.vContext = context;
        this.list = list;
    }

    @Override
    @NonNull
    public ListViewAreasAsign.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_areas_asign, parent, false);
        return new ListViewAreasAsign.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewAreasAsign.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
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
        private TextView noEm;


        public ViewHolder(View view) {

            super(view);
            layout = view;
            name = layout.findViewById(R.id.adapterAreasAsignNameWA);
            noEm = layout.findViewById(R.id.adapterAreasAsignNoEm);
        }


        public void bindView(int position) {
            this.position = position;

            name.setText(list.get(this.position).getNameWA());
            // Appending an empty string turns the number into text; passing the int straight to
            // setText would make TextView treat it as a string resource id.
            noEm.setText(list.get(this.position).getNumEmploye() + "");

        }
    }

}
