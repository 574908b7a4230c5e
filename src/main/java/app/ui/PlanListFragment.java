/*
 * Shows a list of plans passed in through the fragment arguments and hands the tapped plan back to
 * the recharge screen that opened the plan sheet. A click sends the chosen Shipment up two
 * fragment levels: the parent bottom sheet's tag selects which recharge fragment above it receives
 * setPlan, and then the sheet is dismissed.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.ViewUtils;

import app.adapter.PlanAdapter;
import app.data.model.Shipment;
import app.common2.ItemClickSupport;

import in.evletix.R;

import java.util.ArrayList;

public class PlanListFragment extends Fragment {

    public Context context;
    public static final String logTag = PlanListFragment.class.getSimpleName();
    public PlanAdapter planAdapter;
    public RecyclerView recyclerView;
    public ArrayList<Shipment> plans = new ArrayList<>();

    public PlanListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_plan, container, false);
        context = getContext();

        Bundle b = getArguments();
        if (b != null && b.containsKey("PlanList")) {
            // The empty default list is replaced only when the "PlanList" key is present, so
            // without arguments the adapter shows nothing.
            plans = b.getParcelableArrayList("PlanList");
            Log.e(logTag, "Plan mList Size: " + plans.size());
        }

        // The cast assumes this fragment sits inside a PlanBottomSheetFragment, and the click
        // handler below depends on that parent and its tag.
        PlanBottomSheetFragment getItem = ((PlanBottomSheetFragment) PlanListFragment.this.getParentFragment());

        //RecyclerView
        planAdapter = new PlanAdapter(context, plans);
        recyclerView = view.findViewById(R.id.rvPlans);
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(planAdapter);

        ItemClickSupport.get(recyclerView).itemClickListener = (recyclerView1, position, v) -> {

            // The sheet's tag decides which grandparent type to cast to. If the tag matches
            // neither, no plan is set, but the sheet is still dismissed.
            if (getItem.getTag() == MobileRechargeFragment.TAG) {
                ((MobileRechargeFragment) getItem.getParentFragment()).setPlan(plans.get(position));
            } else if (getItem.getTag() == DthRechargeFragment.TAG) {
                ((DthRechargeFragment) getItem.getParentFragment()).setPlan(plans.get(position));
            }
            getItem.dismiss();
        };

        return view;
    }


}
