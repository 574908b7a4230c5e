/*
 * Lists mini-statement lines. Each StatementItem's four strings are copied into one row, and the
 * entry is coloured by its credit or debit marker. The fields go to views with other names: code
 * to the date, name to the narration, type to the amount and value to the type view.
 */
package aeps.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.model.transaction.StatementItem;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

public class MiniStatementAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<StatementItem> statementItems;

    public MiniStatementAdapter(Context context, ArrayList<StatementItem> statementItems) {
        this.context = context;
        this.statementItems = statementItems;
    }


    @Override
    public int getItemCount() {
        return statementItems.size();
    }

    public class MiniStatementViewHolder extends RecyclerView.ViewHolder {
        public MaterialTextView txnDate, txnNarration, txnType, txnAmount;


        public MiniStatementViewHolder(View itemView) {
            super(itemView);

            txnDate = itemView.findViewById(IdRes.tvTxnDate);
            txnNarration = itemView.findViewById(IdRes.tvTxnNarration);
            txnAmount = itemView.findViewById(IdRes.tvTxnAmount);
            txnType = itemView.findViewById(IdRes.tvTxnType);


        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MiniStatementViewHolder mHolder = (MiniStatementViewHolder) holder;

        final StatementItem item = statementItems.get(position);
        mHolder.txnDate.setText(item.code);
        mHolder.txnNarration.setText(item.name);
        mHolder.txnAmount.setText(item.type);
        // Two trailing spaces are appended to the displayed marker. value must not be null, since
        // trim is called on it below.
        mHolder.txnType.setText(item.value+"  ");
        // Matching trims and ignores case, so " cr " counts as credit. A value that is neither Cr
        // nor Dr keeps the view's current colour.
        if (item.value.trim().equalsIgnoreCase("Cr")) {
            mHolder.txnType.setTextColor(context.getResources().getColor(ColorRes.colorSuccess));
        } else if (item.value.trim().equalsIgnoreCase("Dr")) {
            mHolder.txnType.setTextColor(context.getResources().getColor(ColorRes.colorError));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MiniStatementViewHolder(LayoutInflater.from(context).inflate(LayoutRes.row_receipt_mini_statement_item, parent, false));
    }

}
