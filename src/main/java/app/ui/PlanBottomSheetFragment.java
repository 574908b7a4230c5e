/*
 * Bottom sheet that loads recharge plans for the operator and circle passed in its arguments and
 * shows them as tabs. onCreate reads the ids and names. onCreateDialog builds the full-height
 * view, requests the plans and hides the shimmer after 200 ms. onStart expands the sheet.
 * setTabList turns planList into tabList, with one PlanListFragment per tab holding that tab's
 * plans, and wires those pages into the ViewPager2 and the TabLayout. planList must be filled
 * before setTabList is called.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.adapter.NotificationPagerAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.SessionPreferences;
import app.data.model.Contact;
import app.data.model.Shipment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.helpers.ViewUtils;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import in.evletix.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom sheet that displays recharge plans for a selected operator and circle.
 * Shows a TabLayout + ViewPager2 with one tab per plan category,
 * parsed from API response.
 */
public class PlanBottomSheetFragment extends BottomSheetDialogFragment {

    public static final String TAG = PlanBottomSheetFragment.class.getSimpleName();

    /**
     * Set in onCreateDialog and used in onStart, which the dialog fragment lifecycle runs later.
     */
    public BottomSheetBehavior bottomSheet;
    public TabLayout tabLayout;
    public TextView descText;
    public ShimmerFrameLayout shimmerLayout;
    public Context context;
    public ViewPager2 viewPager;
    public NotificationPagerAdapter pagerAdapter;
    public ArrayList<Shipment> planList = new ArrayList<>();
    /**
     * The circle and operator ids default to 0 and the names to empty when the arguments lack
     * them. Each value feeds the request URL or the description text.
     */
    public int circleId;
    public int operatorId;
    public String circleName = "";
    public String operatorName = "";
    /**
     * Each Contact here stands for one tab: phone holds the rate as text and email the
     * trackingNumber of the first plan in that run.
     */
    public ArrayList<Contact> tabList = new ArrayList<>();

    /**
     * Static helper that takes the sheet explicitly. Callers must fill planList and have created
     * the view pager and tab layout, or this throws.
     */
    public static void setTabList(PlanBottomSheetFragment fragment) {
        ArrayList<Shipment> plans = fragment.planList;
        fragment.tabList.clear();
        int prevRate = -1;

        // One tab per run of plans sharing the same category id
        for (int i = 0; i < plans.size(); i++) {
            Shipment plan = plans.get(i);
            if (plan.rate != prevRate) {
                Contact contact = new Contact();
                contact.phone = Integer.toString(plan.rate);
                contact.email = plan.trackingNumber;
                fragment.tabList.add(contact);
                prevRate = plan.rate;
            }
        }

        Log.e(TAG, ViewUtils.newBuilderWith("setTabList Size: ").append(fragment.tabList.size()).toString());

        ViewPager2 viewPager = fragment.viewPager;
        TabFontChangeCallback callback = new TabFontChangeCallback(fragment);
        // A page change callback is registered on every call.
        viewPager.registerOnPageChangeCallback(callback);

        // The adapter is rebuilt each time, so its fragment list matches the freshly built
        // tabList.
        fragment.pagerAdapter = new NotificationPagerAdapter(fragment.getChildFragmentManager(), fragment.getLifecycle());

        for (int i = 0; i < fragment.tabList.size(); i++) {
            Fragment planListFragment = new PlanListFragment();
            Bundle args = new Bundle();
            // Each page receives every plan whose rate equals its tab's rate, drawn from the whole
            // list rather than only its run.
            int planRate = Integer.parseInt(fragment.tabList.get(i).phone);
            ArrayList filteredPlans = new ArrayList<>();
            for (int j = 0; j < fragment.planList.size(); j++) {
                if (fragment.planList.get(j).rate == planRate) {
                    filteredPlans.add(fragment.planList.get(j));
                }

            }
            args.putParcelableArrayList("PlanList", filteredPlans);
            planListFragment.setArguments(args);
            fragment.pagerAdapter.fragments.add(planListFragment);
        }

        // Keeps two pages on each side of the current one alive, and orientation 0 is horizontal
        // paging.
        fragment.viewPager.setOffscreenPageLimit(2);
        fragment.viewPager.setOrientation(0);
        fragment.viewPager.setAdapter(fragment.pagerAdapter);
        fragment.viewPager.setUserInputEnabled(true);
        // The mediator is attached after the adapter is set, so it can create one tab per adapter
        // page, labelled by TabConfigurator.
        TabLayoutMediator tabMediator = new TabLayoutMediator(fragment.tabLayout, fragment.viewPager, new TabConfigurator(fragment));
        tabMediator.attach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
        View dialogView = View.inflate(getContext(), R.layout.fragment_plan_bottom_sheet, null);

        // Set bottom sheet height to full screen height
        LinearLayout rootLayout = dialogView.findViewById(R.id.root);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // Uses the whole display height, so the sheet can cover the screen when expanded.
        params.height = Resources.getSystem().getDisplayMetrics().heightPixels;
        rootLayout.setLayoutParams(params);

        dialog.setContentView(dialogView);
        // The behavior is taken from the content view's parent, which exists only after
        // setContentView.
        this.bottomSheet = BottomSheetBehavior.from((View) dialogView.getParent());
        this.context = getContext();
        this.viewPager = dialogView.findViewById(R.id.viewPager);
        this.tabLayout = dialogView.findViewById(R.id.tabLayout);
        this.descText = dialogView.findViewById(R.id.rv_bottom_sheet_mobile_plan_txt_desc);

        try {
            SessionPreferences prefs = new SessionPreferences(this.context);
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            HashMap<String, String> body = new HashMap<>();
            // The URL ends with "<circleId>/<operatorId>", using values read in onCreate, which
            // runs before this method. BankListCallback receives the plan response.
            String url = ApiUrls.rechargePlanUrl + Integer.toString(this.circleId) + "/" + Integer.toString(this.operatorId);
            Log.e(TAG, "mURL: " + url);
            ApiClient.request(this.context, url, 0, "", body, headers, new BankListCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The description is set only when both names are present. The circle name is trimmed for
        // this check, but the operator name is not.
        if (!this.circleName.trim().isEmpty() && !this.operatorName.isEmpty()) {
            TextView descTextView = this.descText;
            StringBuilder sb = ViewUtils.newBuilderWith("for ");
            sb.append(this.operatorName).append(" ");
            ViewUtils.setTextFromBuilder(sb, this.circleName, descTextView);
        }

        ShimmerFrameLayout shimmer = dialogView.findViewById(R.id.aeps_shimmer_lyt);
        this.shimmerLayout = shimmer;
        // The shimmer is stopped and hidden 200 ms after the dialog is built, whether or not the
        // plans have arrived.
        new Handler().postDelayed(() -> {
            ShimmerFrameLayout temp = this.shimmerLayout;
            if (temp.isShimmerStarted()) {
                temp.stopShimmer();
                temp.setVisibility(View.GONE);
            }
        }, 200L);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("CircleID")) {
                this.circleId = args.getInt("CircleID");
            }
            if (args.containsKey("OperatorID")) {
                this.operatorId = args.getInt("OperatorID");
            }
            if (args.containsKey("CircleName")) {
                this.circleName = args.getString("CircleName");
            }
            if (args.containsKey("OperatorName")) {
                this.operatorName = args.getString("OperatorName");
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
