/*
 * Binds a list of Notification2 items to rows from the notification layout. Each row puts the
 * category in the service text, the sender in the title, the item's title in the description, and
 * loads the message value as an image into the icon through Glide. Each bind sets the text or
 * visibility of every view, so a recycled row does not show an earlier item's data. The bind runs
 * inside one try block, so an exception leaves the row partly bound and only prints a stack trace.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.material.textview.MaterialTextView;

import app.data.model.Notification2;

import in.evletix.R;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Held by reference; getItemCount and onBindViewHolder index this same list.
     */
    public ArrayList<Notification2> notifications;

    public NotificationAdapter(Context context, ArrayList<Notification2> arrayList) {
        this.context = context;
        this.notifications = arrayList;
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        NotificationViewHolder dMRHistoryViewHolder = (NotificationViewHolder) viewHolder;

        try {
            Notification2 notification = this.notifications.get(i);
            // INVISIBLE, not GONE, keeps the category's space, so the row layout does not shift
            // between items with and without a category.
            if (notification.category != null) {
                dMRHistoryViewHolder.serviceText.setVisibility(View.VISIBLE);
                dMRHistoryViewHolder.serviceText.setText(notification.category.trim());
            } else {
                dMRHistoryViewHolder.serviceText.setVisibility(View.INVISIBLE);
            }
            // A null sender leaves the title empty.
            dMRHistoryViewHolder.titleText.setText(notification.sender != null ? notification.sender.trim() : "");
            if (notification.title != null) {
                dMRHistoryViewHolder.descriptionText.setVisibility(View.VISIBLE);
                dMRHistoryViewHolder.descriptionText.setText(notification.title.trim());
            } else {
                // The description is hidden here and made visible again when a title exists.
                dMRHistoryViewHolder.descriptionText.setVisibility(View.INVISIBLE);
            }
            // The message value is handed to Glide as the image model; a cross-fade runs on load,
            // the rounded-square placeholder shows until then, and ImageLoadListener lets Glide's
            // default handling go ahead.
            if (notification.message != null) {
                Glide.with(this.context).load(notification.message)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .placeholder(R.drawable.ic_rounded_black_square_shape)
                        .listener(new ImageLoadListener(this))
                        .into(dMRHistoryViewHolder.serviceIcon);
            } else {
                // Clearing cancels any load still pending for this reused ImageView and removes
                // its image, so an earlier row's icon cannot appear on an item with no message.
                Glide.with(this.context).clear(dMRHistoryViewHolder.serviceIcon);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new NotificationViewHolder(LayoutInflater.from(this.context).inflate(R.layout.row_notification, viewGroup, false));
    }

    /**
     * Looks up the four row views once per holder, so binds do not search the layout again.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
         public ImageView serviceIcon;
         public MaterialTextView titleText;
         public MaterialTextView serviceText;
         public MaterialTextView descriptionText;

        public NotificationViewHolder(View view) {
            super(view);
            this.serviceIcon = view.findViewById(R.id.imgServiceIcon);
            this.serviceText = view.findViewById(R.id.tvService);
            this.titleText = view.findViewById(R.id.tvTitle);
            this.descriptionText = view.findViewById(R.id.tvDescription);
        }
    }
}
