/*
 * Shows a consumer's category, name and number in three text views. The values come from the
 * fragment's argument bundle under the keys "Category", "CustomerName" and "CustomerNumber".
 */
package app.bbps.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.IdRes;
import app.resources.LayoutRes;

public class ConsumerDetailsFragment extends Fragment {
    public TextView categoryView, nameView, numberView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_consumer_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        this.categoryView = root.findViewById(IdRes.tvCategory);
        this.nameView = root.findViewById(IdRes.tvCustomerName);
        this.numberView = root.findViewById(IdRes.tvCustomerNo);
        Bundle bundle = getArguments();
        // Without arguments, or without one of these keys, that view keeps whatever text the
        // layout gives it. The views are looked up first so they exist before any text is set.
        if (bundle != null) {
            if (bundle.containsKey("Category")) this.categoryView.setText(bundle.getString("Category"));
            if (bundle.containsKey("CustomerName")) this.nameView.setText(bundle.getString("CustomerName"));
            if (bundle.containsKey("CustomerNumber")) this.numberView.setText(bundle.getString("CustomerNumber"));
        }
    }
}
