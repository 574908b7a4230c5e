/*
 * Lists the notifications passed in its arguments under "Notifications". Tapping one sends a
 * request to readNotificationUrl with that item's timestamp appended, and the reply goes to
 * ErrorToastCallback. The same tap opens NotificationDetailsFragment with the item under
 * "Notification". The notifications field is the one list shared by the adapter and the click
 * handler.
 */
package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;

import app.adapter.NotificationAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.ItemClickSupport;
import app.common2.SessionPreferences;
import app.data.model.Notification2;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationsFragment extends Fragment {
    public String tag = NotificationsFragment.class.getSimpleName();
    public Activity activity;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public NotificationAdapter adapter;
    /**
     * Starts as an empty list so the adapter has something to hold when no arguments are given. It
     * is replaced when the "Notifications" key is present.
     */
    public ArrayList<Notification2> notifications = new ArrayList<>();
    public TextView emptyView;

    public NotificationsFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, container, false);
        activity = getActivity();
        recyclerView = rootView.findViewById(R.id.rvNotification);
        ProgressBar loader = rootView.findViewById(R.id.pbLoader);
        LinearLayout linearLayout = rootView.findViewById(R.id.llParent);
        emptyView = rootView.findViewById(R.id.tvEmpty);
        Bundle bundle = getArguments();
        // Visibility is switched only when the key is present. Otherwise the list and the empty
        // view keep the visibility set in the layout.
        if (bundle != null) {
            if (bundle.containsKey("Notifications")) {
                notifications = bundle.getParcelableArrayList("Notifications");
                // A non-empty list shows the RecyclerView. An empty list shows the empty text in
                // its place.
                if (notifications.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
        // This tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(null);
        recyclerView.setLayoutManager((layoutManager));
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new NotificationAdapter(activity, notifications);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.get(recyclerView).itemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // position indexes notifications, the same list the adapter was built with.
                Log.e(tag, "onItemClicked Not Read: " + notifications.get(position).title);
                try {
                    SessionPreferences sessionManager = new SessionPreferences(activity);
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
                    HashMap<String, String> params = new HashMap<String, String>();
                    // The timestamp is appended directly to the URL, with no separator added here.
                    String mURL = ApiUrls.readNotificationUrl + notifications.get(position).timestamp;
                    Log.e(tag, "mURL: " + mURL);
                    ApiClient.request(activity, mURL, 0, "", params, headers, new ErrorToastCallback(NotificationsFragment.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Using the child fragment manager ties the details dialog to this fragment rather
                // than to the activity.
                NotificationDetailsFragment dialog = new NotificationDetailsFragment();
                Bundle args = new Bundle();
                args.putParcelable("Notification", notifications.get(position));
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), tag);
            }
        };
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
