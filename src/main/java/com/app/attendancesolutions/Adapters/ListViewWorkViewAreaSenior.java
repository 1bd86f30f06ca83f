/*
 * Shows a list of work areas, one row per area with its name. Tapping a row turns it blue with
 * white text and slides it left over 1500 ms. 1300 ms after the tap, the area's id and name go to
 * the CloseDataWA listener given through setListener. Each ViewHolder saves the row's starting
 * text colors when it is built, so bindView can restore them on a row that was tapped and then
 * reused. The list is kept as passed in, so getItemCount and the delayed callback read it as it is
 * at the moment they run.
 */
package com.app.attendancesolutions.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Interfaces.CloseDataWA;
import com.app.attendancesolutions.Model.WorksArea;
import com.app.attendancesolutions.R;

import java.util.List;

public class ListViewWorkViewAreaSenior extends RecyclerView.Adapter<ListViewWorkViewAreaSenior.ViewHolder> {

    private Context vContext;
    private List<WorksArea> list;
    /**
     * May stay null; the delayed callback then reports nothing.
     */
    private CloseDataWA listener;

    public void setListener(CloseDataWA listener) {
        this.listener = listener;
    }

    public ListViewWorkViewAreaSenior(Context vContext, List<WorksArea> list) {
        this.vContext = vContext;
        this.list = list;
    }

    @NonNull
    @Override
    public ListViewWorkViewAreaSenior.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ListViewWorkViewAreaSenior.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_works_area_senior, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewWorkViewAreaSenior.ViewHolder holder, int position) {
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
        private LinearLayout linearLayout;
        private int position;
        /**
         * Taken from the freshly inflated TextView before any tap can turn it white, so it holds
         * the layout's own colors.
         */
        private ColorStateList textColors;

        @SuppressLint("RestrictedApi")
        public ViewHolder(View layout) {
            super(layout);
            this.layout = layout;
            this.name = this.layout.findViewById(R.id.adapterListWorkAreaSenior);
            this.linearLayout = this.layout.findViewById(R.id.adapterListllWorkAreaSenior);
            this.textColors = this.name.getTextColors();
        }

        public void bindView(final int position) {
            // Kept in a field because the delayed callback reads ViewHolder.this.position when it
            // fires, not the value passed at tap time.
            this.position = position;
            this.name.setText(list.get(this.position).getName());
            // A recycled row loses the highlight of a tapped one.
            this.linearLayout.setBackground(null);
            this.name.setTextColor(this.textColors);
            this.linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linearLayout.setBackground(ContextCompat.getDrawable(vContext, R.color.blue));
                    name.setTextColor(Color.WHITE);
                    // Moves the row from x offset 0 to -1500 pixels with no vertical move. By
                    // default the view returns to its place when the animation ends.
                    TranslateAnimation animate = new TranslateAnimation( 0, -1500, 0, 0);
                    animate.setDuration(1500);
                    linearLayout.startAnimation(animate);
                    // A no-argument Handler posts to the calling thread's Looper, which here is
                    // the UI thread running onClick.
                    Handler handler = new Handler();
                    // Fires at 1300 ms, 200 ms before the 1500 ms slide finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onClose(list.get(ViewHolder.this.position).getId(), list.get(ViewHolder.this.position).getName());
                            }
                        }
                    }, 1300);
                }
            });
        }
    }

}
