/*
 * Lists a sender's beneficiaries, one card each with name, account number, mobile, IFSC, bank name
 * and a verified or not verified badge. Each text field that is empty, null or the literal string
 * "null" is set to blank, so a recycled row never keeps an old value. The pay button on each card
 * builds a DmtTransferFragment whose arguments carry the channel, the tapped beneficiary, the
 * mobile number and the available balance held in this adapter. It hands that fragment to the
 * navigator, which replaces the current screen. The adapter never changes the list itself.
 */
package app.ui.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import java.util.ArrayList;

import app.dmt.resources.AppColors;
import app.dmt.resources.AppIds;
import app.dmt.resources.AppLayouts;
import app.dmt.resources.DrawableRes;
import app.dmt.model.Beneficiary;
import app.dmt.model.SenderChannel;
import app.dmt.ui.BaseFragment;
import app.dmt.ui.DmtTransferFragment;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BeneficiaryAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Backing list; positions taken from the holder index straight into it.
     */
    public ArrayList<Beneficiary> beneficiaries;
    /**
     * Passed unchanged, under the key "Channel", to every transfer screen opened from this list.
     */
    public SenderChannel channel;
    public BaseFragment.Listener navigator;
    /**
     * Read when the pay button is clicked, so a new value written to this public field is used by
     * later clicks.
     */
    public double availBalance;
    public String mobileNo;


    public BeneficiaryAdapter(Context context, ArrayList<Beneficiary> beneficiaries, SenderChannel channel, String mobileNo, double availableBalance, BaseFragment.Listener navigator) {
        this.context = context;
        this.beneficiaries = beneficiaries;
        this.channel = channel;
        this.mobileNo = mobileNo;
        this.availBalance = availableBalance;
        this.navigator = navigator;

    }

    @Override
    public int getItemCount() {
        return beneficiaries.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BeneficiaryViewHolder viewHolder = (BeneficiaryViewHolder) holder;
        Beneficiary beneficiary = beneficiaries.get(position);
        // The isEmpty check runs first, so a null field is blanked before equalsIgnoreCase is
        // reached; "NULL" or "null" in the data also shows as blank.
        if (TextUtils.isEmpty(beneficiary.accountNumber) || beneficiary.accountNumber.equalsIgnoreCase("null")) {
            viewHolder.accountText.setText("");
        } else {
            viewHolder.accountText.setText(beneficiary.accountNumber);
        }

        if (TextUtils.isEmpty(beneficiary.mobileNo) || beneficiary.mobileNo.equalsIgnoreCase("null")) {
            viewHolder.mobileText.setText("");
        } else {
            viewHolder.mobileText.setText(beneficiary.mobileNo);
        }

        // Both branches set the text, text color, icon and tint, because a recycled view may still
        // show the other state.
        if (!beneficiary.verified) {
            viewHolder.verifyText.setTextColor(context.getResources().getColor(AppColors.colorError));
            viewHolder.verifyText.setText("Not Verified");

            // Icons are loaded with the disk cache strategy ALL; the tint is set after the request
            // starts.
            RequestBuilder request = Glide.with(context).load(DrawableRes.ic_warning).diskCacheStrategy(DiskCacheStrategy.ALL);
            // Glide loads the local drawable resource into the icon view asynchronously.
            request.into(viewHolder.verifyIcon);

            // The color filter is set on the ImageView itself, so it tints whatever drawable Glide
            // puts there later.
            viewHolder.verifyIcon.setColorFilter(((context.getResources().getColor(AppColors.colorError))));

        } else {
            viewHolder.verifyText.setTextColor(context.getResources().getColor(AppColors.colorSuccess));
            viewHolder.verifyText.setText("Verified");

            RequestBuilder request = Glide.with(context).load(DrawableRes.ic_check_circle_black).diskCacheStrategy(DiskCacheStrategy.ALL);
            request.into(viewHolder.verifyIcon);

            viewHolder.verifyIcon.setColorFilter(((context.getResources().getColor(AppColors.colorSuccess))));

        }

        if (TextUtils.isEmpty(beneficiary.name) || beneficiary.name.equalsIgnoreCase("null")) {
            viewHolder.nameText.setText("");
        } else {
            viewHolder.nameText.setText(beneficiary.name);
        }

        if (TextUtils.isEmpty(beneficiary.ifsc) || beneficiary.ifsc.equalsIgnoreCase("null")) {
            viewHolder.ifscText.setText("");
        } else {
            viewHolder.ifscText.setText(beneficiary.ifsc);
        }

        if (TextUtils.isEmpty(beneficiary.bankName) || beneficiary.bankName.equalsIgnoreCase("null")) {
            viewHolder.bankNameText.setText("");
        } else {
            viewHolder.bankNameText.setText(beneficiary.bankName);
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(AppLayouts.row_rv_dmt_beneficiary, parent, false);
        return new BeneficiaryViewHolder(view);
    }


    public class BeneficiaryViewHolder extends RecyclerView.ViewHolder {

        public Button payButton;
        public MaterialTextView mobileText, nameText, accountText, ifscText, bankNameText, verifyText;
        public ImageView verifyIcon;

        public BeneficiaryViewHolder(View itemView) {
            super(itemView);

            verifyIcon = itemView.findViewById(AppIds.imgVerify);
            payButton = itemView.findViewById(AppIds.btnPayBeneficiary);
            mobileText = itemView.findViewById(AppIds.tvBeneficiaryMobile);
            nameText = itemView.findViewById(AppIds.tvBeneficairyName);
            accountText = itemView.findViewById(AppIds.tvBeneficairyAccount);
            ifscText = itemView.findViewById(AppIds.tvBeneficiaryIFSCCode);
            bankNameText = itemView.findViewById(AppIds.tvBeneficairyBankName);
            verifyText = itemView.findViewById(AppIds.tvUserVerify);


            // One listener per holder, created once; it reads the position at click time, so it
            // stays correct after the holder is rebound to another row.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be NO_POSITION while the list is changing, in which
                    // case the click is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    Log.e(getTag(), "onClick: " + beneficiaries.get(position).accountNumber);
                    Fragment fragment = new DmtTransferFragment();
                    Bundle bundle = new Bundle();
                    // The keys are plain string literals, so any code that reads these arguments
                    // must match their spelling and case exactly.
                    bundle.putParcelable("Channel", channel);
                    bundle.putParcelable("Beneficiary", beneficiaries.get(position));
                    bundle.putString("MobileNo", mobileNo);
                    bundle.putDouble("AvailBalance", availBalance);
                    fragment.setArguments(bundle);
                    // The navigator comes from the constructor; a null navigator would throw here,
                    // at click time rather than at construction.
                    navigator.replaceFragment(fragment);
                }
            });
        }
    }

    // Log tag of the pay button click.
    public static String getTag() {
        return "c";
    }

}
