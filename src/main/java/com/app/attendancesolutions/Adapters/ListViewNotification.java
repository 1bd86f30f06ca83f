/*
 * Lists Notifications as rows with description, date, a type label and a photo loaded by Glide.
 * Tapping a row's inner layout opens DialogViewNotification for that notification's id. When the
 * dialog signals close, the row turns red, slides off to the left, and shortly after
 * NotificationActivity.notificationActivity is asked to request the list again. Each bind installs
 * a new click listener that reads the holder's current position, so a recycled row opens the item
 * it now shows.
 */
package com.app.attendancesolutions.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.attendancesolutions.Activitys.NotificationActivity;
import com.app.attendancesolutions.Dialogs.DialogViewNotification;
import com.app.attendancesolutions.Interfaces.Close;
import com.app.attendancesolutions.Model.Notifications;
import com.app.attendancesolutions.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ListViewNotification extends RecyclerView.Adapter<ListViewNotification.ViewHolder> {


    private Context vContext;
    /**
     * Holds the dialog opened most recently by any row; the close callback dismisses it through
     * this field.
     */
    private DialogViewNotification dialogViewNotification;
    private List<Notifications> list;


    public ListViewNotification(Context context, List<Notifications> list) {
        this.vContext = context;
        this.list = list;
    }

    @Override
    @NonNull
    public ListViewNotification.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_notifications, parent, false);
        return new ListViewNotification.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewNotification.ViewHolder holder, final int position) {
        if (holder == null) return;
        holder.bindView(position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private View layout;
        private View linearLayout;
        private int position;

        private TextView description;
        private TextView date;
        private CircleImageView imageView;
        private TextView type;


        public ViewHolder(View view) {

            super(view);
            layout = view;
            description = layout.findViewById(R.id.adapterNotificationDescription);
            date = layout.findViewById(R.id.adapterNotificationDate);
            imageView = layout.findViewById(R.id.adapterNotificationImage);
            type = layout.findViewById(R.id.adapterNotificationType);
            linearLayout = layout.findViewById(R.id.adapterNotificationLl);
        }


        public void bindView(int position) {
            this.position = position;
            description.setText(list.get(this.position).getDescription());
            date.setText(list.get(this.position).getDate());


            // Types 1, 2 and 3 each get their own label and colour. Any other type clears the
            // label.
            type.setText("");
            if (list.get(this.position).getType() == 1) {
                type.setText("Feliz Cumpleaños!!!");
                // Colour is set only for the three known types, so for any other type the text is
                // cleared but a recycled row keeps its earlier colour.
                type.setTextColor(Color.rgb(0, 200, 83));
            } else if (list.get(this.position).getType() == 2) {
                type.setText("Alerta!!!");
                type.setTextColor(Color.RED);
            } else if (list.get(this.position).getType() == 3) {
                type.setText("Otro!!!");
                type.setTextColor(Color.BLACK);
            }

            // Both caches are skipped, so the image is fetched again on every bind; if the load
            // fails, the default user icon is shown.
            Glide.with(vContext).load(list.get(this.position).getImage()).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).error(R.drawable.ic_user_2).into(imageView);

            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogViewNotification = new DialogViewNotification(vContext);
                    // ViewHolder.this.position is the value stored by the latest bindView, not the
                    // index captured when the listener was first made.
                    dialogViewNotification.setData(list.get(ViewHolder.this.position).getId());
                    dialogViewNotification.show();
                    dialogViewNotification.setListener(new Close() {
                        @Override
                        public void onClose() {
                            dialogViewNotification.dismiss();
                            // The row is recoloured, red background and white text, just before
                            // the exit slide starts.
                            linearLayout.setBackground(ContextCompat.getDrawable(vContext, R.color.red));
                            description.setTextColor(Color.WHITE);
                            // Slides the row 1500 pixels to the left over 1500 ms; a view
                            // animation only moves the drawing, so the row keeps its layout place
                            // until the list is rebuilt.
                            TranslateAnimation animation = new TranslateAnimation(0.0f, -1500.0f, 0.0f, 0.0f);
                            animation.setDuration(1500);

                            linearLayout.startAnimation(animation);
                            // The reload is posted for 1300 ms later, before the 1500 ms slide
                            // ends; new Handler() uses the calling thread's looper, which for a
                            // click is the main thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Needs NotificationActivity's static notificationActivity
                                    // field to be set when the delay ends, or this call throws.
                                    NotificationActivity.notificationActivity.request();

                                }
                            }, 1300);


                        }
                    });
                }
            });


        }
    }
}
