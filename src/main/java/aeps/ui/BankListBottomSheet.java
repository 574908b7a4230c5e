/*
 * Bottom sheet that shows a three-column grid of the bank entries passed in the "bank_list"
 * argument, plus an appended "More" tile. onCreate keeps the context that onCreateView later uses
 * for resources and the adapter. A tap either hands the entry's name and packageName to
 * AepsMainFragment.setSelectedBank or, for an entry whose packageName is "More", opens the full
 * list through startBankListActivity; the sheet then dismisses and empties its list.
 */
package aeps.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.aeps.module.core.R;
import aeps.ui.adapter.BankSheetAdapter;
import app.model.transaction.AppEntry;
import app.common.AepsPreferences;
import app.common.ItemClickSupport;
import app.helpers.ViewUtils;

import java.util.ArrayList;

public class BankListBottomSheet extends BottomSheetDialogFragment {

    public static final String TAG = BankListBottomSheet.class.getSimpleName();
    public ArrayList<AppEntry> banks = new ArrayList<>();
    public AepsMainFragment navigator;
    public BankSheetAdapter adapter;
    public RecyclerView recyclerView;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
        context = getContext();
        AepsPreferences manager = new AepsPreferences(context);
        String authToken = manager.getUserToken();
        String encryptedCredential = manager.getUserRandom();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_bank, container, false);

        // Cleared first so the arguments are never added twice; without arguments the grid shows
        // whatever banks holds, which onDismiss empties.
        if (getArguments() != null) {
            banks.clear();
            banks.addAll((ArrayList<AppEntry>) getArguments().getSerializable("bank_list"));
            // trailing entry that opens the full bank list
            Drawable drawable = context.getResources().getDrawable(R.drawable.more_options);
            banks.add(new AppEntry("", "More", null, drawable));
        }
        int i = 0;
        while (i < banks.size()) {
            AppEntry obj = banks.get(i);
            Log.e(TAG, "bankList : " + i + " : " + obj.packageName);
            i++;
        }
        navigator = new AepsMainFragment();
        adapter = new BankSheetAdapter(context, banks);
        recyclerView = view.findViewById(R.id.rv_bottom_sheet_mobile_operator);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        ViewUtils.setDefaultItemAnimator(recyclerView);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.from(recyclerView).onItemClickListener = this::onItemClick;
        return view;
    }

    /**
     * The choice rests on packageName, so only an entry whose packageName is exactly "More" opens
     * the bank list activity; the sheet closes after either action.
     */
    public void onItemClick(RecyclerView recyclerView, int position, View v) {
        if (!banks.get(position).packageName.equals("More"))
            AepsMainFragment.setSelectedBank(banks.get(position).name, banks.get(position).packageName);
        else
            navigator.startBankListActivity(getActivity());
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Emptied on dismiss so the next showing rebuilds the list from its arguments.
        banks.clear();
    }
}
