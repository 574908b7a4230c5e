package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;

import app.data.model.Notification2;

import in.evletix.R;

/**
 * One notification in full: its title, sender and category, and its picture (the message is the
 * picture's URL).
 */
public class NotificationDetailsFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_details, container, false);
        // The arguments must carry a "Notification" parcelable. Without arguments this line throws
        // NullPointerException.
        Notification2 notification = getArguments().getParcelable("Notification");
        ((TextView) view.findViewById(R.id.tvDetailsTitle)).setText(notification.title);
        ((TextView) view.findViewById(R.id.tvDetailsSender)).setText(notification.sender + " · " + notification.category);
        // The message field is loaded as an image URL. ImageLoadListener is told whether the load
        // succeeded.
        Glide.with(this).load(notification.message).listener(new ImageLoadListener(this))
                .into((ImageView) view.findViewById(R.id.imgDetails));
        return view;
    }
}
