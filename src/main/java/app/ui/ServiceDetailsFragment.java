/*
 * Shows one purchasable product full-screen, either a combo (a Booking) or a single service (a
 * Transaction2), as the isCombo argument chooses. onCreateView reads the product from the
 * arguments and fills the texts and icon. It shows an amount row, a coins row or both, depending
 * on which of price and quantity are positive. The two buy buttons go through
 * DebouncedClickListener to purchase handlers that call sendServiceRequest, whose reply goes to
 * AmountResponseListener. The result dialog's button closes both that dialog and this fragment,
 * and dismissing the fragment asks the RefreshListener, when one was given, to refresh.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.google.android.material.appbar.MaterialToolbar;

import app.api.ApiUrls;
import app.data.model.Booking;
import app.data.model.Transaction2;
import app.common2.ApiClient;
import app.common2.DebouncedClickListener;
import app.common2.SessionPreferences;
import app.connectivity.NetworkUtils;
import app.listener.RefreshListener;

import in.evletix.R;

import java.text.DecimalFormat;
import java.util.HashMap;

public class ServiceDetailsFragment extends DialogFragment {

    public Context context;
    public MaterialToolbar toolbar;

    public ImageView serviceIcon;
    public TextView productText, serviceText, descriptionText, amountText, coinsText;
    public LinearLayout transactionLayout, amountLayout, coinsLayout;
    public FrameLayout amountFrame, coinsFrame;
    public Button buyAmountButton, buyCoinButton;
    public ProgressBar amountProgress, coinProgress;

    public String logTag = ServiceDetailsFragment.class.getSimpleName();
    /**
     * Only one of serviceProduct and comboProduct is filled, the one isCombo selects; the other
     * stays null.
     */
    public Transaction2 serviceProduct;
    public Booking comboProduct;
    /**
     * Called from onDismiss. The no-argument constructor leaves it null, so a dialog made with
     * that constructor refreshes nothing when closed.
     */
    public RefreshListener dismissCallback;
    public boolean isCombo = false;
    /**
     * Read from the isAlreadyPurchased argument; when true, the buy panel ends up hidden.
     */
    public boolean isAlreadyPurchased = false;

    public ServiceDetailsFragment(RefreshListener callback) {
        this.dismissCallback = callback;
    }

    public ServiceDetailsFragment() {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Log.e(logTag, "onDismiss: ServiceDetailsFragment");

        // Every dismissal, whether from the toolbar, the status dialog or the system, passes
        // through here, so the refresh runs once per close.
        if (dismissCallback != null) {
            Log.e(logTag, "onDismiss: Callback");
            dismissCallback.onRefresh();
        }
    }

    // Posts the purchase of the shown product; isCoin is true from the Amount button (paid from
    // the wallet) and false from the Coins button.
    public static void sendServiceRequest(final ServiceDetailsFragment fragment, boolean isCoin) {
        // Exceptions thrown while the request is set up are only printed, and no response listener
        // is called for them.
        try {
            SessionPreferences sessionPreferences = new SessionPreferences(fragment.context);
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("Authorization", "Bearer " + SessionPreferences.getUserToken());

            HashMap<String, String> paramMap = new HashMap<>();

            String request = "";
            // Both product kinds go into the same buildPurchaseBody call. Combo id, quantity,
            // price and paid, or service id, count, amount and active, fill the same argument
            // slots, and the constants "String" and "app" are passed unchanged.
            if (fragment.isCombo) {
                request = NetworkUtils.buildPurchaseBody(fragment.comboProduct.id, fragment.comboProduct.quantity, fragment.comboProduct.price, fragment.isCombo, isCoin, fragment.comboProduct.paid, "String", "app");
            } else {
                request = NetworkUtils.buildPurchaseBody(fragment.serviceProduct.id, fragment.serviceProduct.count, fragment.serviceProduct.amount, fragment.isCombo, isCoin, fragment.serviceProduct.active, "String", "app");
            }

            String mURL = ApiUrls.productPurchaseAddUrl;
            Log.e(fragment.logTag, "mURL: " + mURL);

            ApiClient.request(fragment.context, mURL, 1, request, paramMap, headerMap, new AmountResponseListener(fragment));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the status dialog and then this fragment. The fragment's dismissal runs onDismiss and
     * so the refresh callback.
     */
    public void onOkClick(AlertDialog dialog, View v) {
        dialog.dismiss();
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen theme is set in onCreate, before the dialog is built, so that it takes
        // effect on the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_details, container, false);
        context = getContext();

        toolbar = view.findViewById(R.id.toolbar);
        // Tapping the toolbar's navigation icon dismisses the dialog, which also runs onDismiss.
        toolbar.setNavigationOnClickListener(view1 -> dismiss());

        Bundle bundle = getArguments();
        // Arguments without "isCombo" leave isCombo false and load no product. The code below
        // reads serviceProduct or comboProduct without a null check, so callers must pass
        // "isCombo" and a "Product" of the matching type.
        if (bundle != null && bundle.containsKey("isCombo")) {
            isCombo = bundle.getBoolean("isCombo");
            isAlreadyPurchased = bundle.getBoolean("isAlreadyPurchased");

            if (isCombo) {
                if (bundle.containsKey("Product")) {
                    comboProduct = bundle.getParcelable("Product");
                }
            } else {
                if (bundle.containsKey("Product")) {
                    serviceProduct = bundle.getParcelable("Product");
                }
            }
        }

        serviceIcon = view.findViewById(R.id.imgServiceIcon);
        productText = view.findViewById(R.id.tvProduct);
        serviceText = view.findViewById(R.id.tvService);
        descriptionText = view.findViewById(R.id.tvDescription);
        amountText = view.findViewById(R.id.tvAmount);
        coinsText = view.findViewById(R.id.tvCoins);

        transactionLayout = view.findViewById(R.id.llTransaction);
        amountLayout = view.findViewById(R.id.llAmount);
        coinsLayout = view.findViewById(R.id.llCoins);
        amountFrame = view.findViewById(R.id.flAmount);
        coinsFrame = view.findViewById(R.id.flCoins);

        buyAmountButton = view.findViewById(R.id.btnBuyAmount);
        buyCoinButton = view.findViewById(R.id.btnBuyCoin);
        amountProgress = view.findViewById(R.id.pbAmountProgress);
        coinProgress = view.findViewById(R.id.pbCoinProgress);

        // In the combo branch, title, location and reference fill the product, service and
        // description texts. A null field leaves that view's layout text in place.
        if (isCombo) {

            if (comboProduct.title != null)
                productText.setText(comboProduct.title);

            if (comboProduct.location != null)
                serviceText.setText(comboProduct.location);

            if (comboProduct.reference != null)
                descriptionText.setText(comboProduct.reference);

            // The pattern "#" formats the price with no decimals, rounding to a whole number, so
            // 249.99 shows as "250 Amount".
            DecimalFormat df = new DecimalFormat("#");

            boolean isAmount = comboProduct.price > 0;
            boolean isCoin = comboProduct.quantity > 0;

            // The four branches cover every sign combination. Price 0 and quantity 5 shows only "5
            // Coins", and price 100 with quantity 0 shows only "100 Amount". When both are
            // positive or neither is, both rows are shown, so price 0 and quantity 0 shows "0
            // Amount" and "0 Coins".
            if (!isAmount && !isCoin) {

                amountLayout.setVisibility(View.VISIBLE);
                amountFrame.setVisibility(View.VISIBLE);
                coinsLayout.setVisibility(View.VISIBLE);
                coinsFrame.setVisibility(View.VISIBLE);

                amountText.setText(df.format(comboProduct.price) + " Amount");
                coinsText.setText(comboProduct.quantity + " Coins");

            } else if (isAmount && !isCoin) {

                amountLayout.setVisibility(View.VISIBLE);
                amountFrame.setVisibility(View.VISIBLE);
                amountText.setText(df.format(comboProduct.price) + " Amount");

                coinsLayout.setVisibility(View.GONE);
                coinsFrame.setVisibility(View.GONE);

            } else if (!isAmount && isCoin) {

                coinsLayout.setVisibility(View.VISIBLE);
                coinsFrame.setVisibility(View.VISIBLE);
                coinsText.setText(comboProduct.quantity + " Coins");

                amountLayout.setVisibility(View.GONE);
                amountFrame.setVisibility(View.GONE);

            } else if (isAmount && isCoin) {

                amountLayout.setVisibility(View.VISIBLE);
                amountFrame.setVisibility(View.VISIBLE);
                coinsLayout.setVisibility(View.VISIBLE);
                coinsFrame.setVisibility(View.VISIBLE);

                amountText.setText(df.format(comboProduct.price) + " Amount");
                coinsText.setText(comboProduct.quantity + " Coins");
            }

            if (comboProduct.end != null) {
                // Spaces in the image URL are written as %20 before loading, so "a b.png" is
                // requested as "a%20b.png". ImageLoadListener2 is told whether the load failed or
                // succeeded.
                Glide.with(context).load(comboProduct.end.replaceAll(" ", "%20"))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new ImageLoadListener2(this))
                        .into(serviceIcon);
            }

            if (comboProduct.contact != null) {
                // contact must be an integer string, because Integer.parseInt throws otherwise. A
                // value of 1 hides the transaction layout, and any other number shows it.
                if (Integer.parseInt(comboProduct.contact) == 1) {
                    transactionLayout.setVisibility(View.GONE);
                } else {
                    transactionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                transactionLayout.setVisibility(View.VISIBLE);
            }

            if (isAlreadyPurchased) {
                transactionLayout.setVisibility(View.GONE);
            } else {
                transactionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The service branch mirrors the combo branch, with name, reference and description as
            // the three texts and amount and count as price and quantity.
            if (serviceProduct.name != null)
                productText.setText(serviceProduct.name);

            if (serviceProduct.reference != null)
                serviceText.setText(serviceProduct.reference);

            if (serviceProduct.description != null)
                descriptionText.setText(serviceProduct.description);

            DecimalFormat df = new DecimalFormat("#");
            boolean isAmount = serviceProduct.amount > 0;
            boolean isCoin = serviceProduct.count > 0;

            if (!isAmount && !isCoin) {

                amountLayout.setVisibility(View.VISIBLE);
                amountFrame.setVisibility(View.VISIBLE);
                coinsLayout.setVisibility(View.VISIBLE);
                coinsFrame.setVisibility(View.VISIBLE);

                amountText.setText(df.format(serviceProduct.amount) + " Amount");
                coinsText.setText(serviceProduct.count + " Coins");

            } else if (isAmount && !isCoin) {

                amountLayout.setVisibility(View.VISIBLE);
                amountFrame.setVisibility(View.VISIBLE);
                amountText.setText(df.format(serviceProduct.amount) + " Amount");

                coinsLayout.setVisibility(View.GONE);
                coinsFrame.setVisibility(View.GONE);

            } else if (!isAmount && isCoin) {

                coinsLayout.setVisibility(View.VISIBLE);
                coinsFrame.setVisibility(View.VISIBLE);
                coinsText.setText(serviceProduct.count + " Coins");

                amountLayout.setVisibility(View.GONE);
                amountFrame.setVisibility(View.GONE);

            } else if (isAmount && isCoin) {

                amountLayout.setVisibility(View.VISIBLE);
                amountFrame.setVisibility(View.VISIBLE);
                coinsLayout.setVisibility(View.VISIBLE);
                coinsFrame.setVisibility(View.VISIBLE);

                amountText.setText(df.format(serviceProduct.amount) + " Amount");
                coinsText.setText(serviceProduct.count + " Coins");
            }

            if (serviceProduct.last != null) {
                // The service icon URL is loaded as given, and ResourceLoadListener is told
                // whether the load failed or succeeded.
                Glide.with(context).load(serviceProduct.last)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .listener(new ResourceLoadListener(this))
                        .into(serviceIcon);
            }

            if (serviceProduct.postal != null) {
                // postal plays the same role as contact in the combo branch: it is an integer
                // string where 1 hides the transaction layout.
                if (Integer.parseInt(serviceProduct.postal) == 1) {
                    transactionLayout.setVisibility(View.GONE);
                } else {
                    transactionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                transactionLayout.setVisibility(View.VISIBLE);
            }

            if (isAlreadyPurchased) {
                transactionLayout.setVisibility(View.GONE);
            } else {
                transactionLayout.setVisibility(View.VISIBLE);
            }
        }

        // Each buy button reaches its handler through a DebouncedClickListener wrapper. The amount
        // button uses ClearTextClickListener2 and the coin button uses ClearSearchClickListener,
        // and both are given this fragment.
        buyAmountButton.setOnClickListener(new DebouncedClickListener(new ClearTextClickListener2(this)));
        buyCoinButton.setOnClickListener(new DebouncedClickListener(new ClearSearchClickListener(this)));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window size is set in onStart because the dialog window exists only by then, and the
        // size turns it full-screen.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The slide style is applied as the window's enter and exit animations.
            getDialog().getWindow().setWindowAnimations(R.style.AppTheme_Slide);
        }
    }

    // type: 0 = failure, 1 = success, 2 = warning
    public static void showTransactionStatusDialog(final ServiceDetailsFragment fragment, final Context context, String title, String desc, int type) {
        // Builds a status dialog from transaction_status_dialog. A type other than 0, 1 or 2
        // leaves the icon as the layout sets it.
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.transaction_status_dialog, null);
        TextView dialog_title = dialogView.findViewById(R.id.tvDialogTitle);
        TextView dialog_desc = dialogView.findViewById(R.id.tvDialogDesc);
        ImageView status_icon = dialogView.findViewById(R.id.imgStatusIcon);
        Button status_button = dialogView.findViewById(R.id.btnHome);
        status_button.setText("Okay");

        switch (type) {
            case 0:
                status_icon.setImageResource(R.drawable.ic_sad_face);
                break;
            case 1:
                status_icon.setImageResource(R.drawable.ic_happy_face);
                break;
            case 2:
                status_icon.setImageResource(R.drawable.ic_warning_face);
                break;
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        // Not cancelable: the dialog can only be closed with the button.
        dialogBuilder.setCancelable(false);
        AlertDialog alertDialog = dialogBuilder.create();

        // Clearing the window background leaves only what the inflated layout draws visible.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // The views were found before show(), so setting the texts after it still updates the
        // shown dialog.
        dialog_title.setText(title);
        dialog_desc.setText(desc);

        // The button calls onOkClick on the given fragment, so closing the status dialog also
        // dismisses that fragment.
        status_button.setOnClickListener(view -> fragment.onOkClick(alertDialog, view));
    }
}
