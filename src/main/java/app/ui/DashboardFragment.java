/*
 * Builds the home dashboard: it greets the locally stored user, shows their balance, runs a
 * sideways snapping banner carousel and a three-column grid of service tiles, and loads four
 * product images with Glide. onCreateView looks up every view once and wires the click handlers,
 * which either start another screen or hand off to ServiceNavigator with the session token and
 * credential. onCreateView also stores the host activity in context, which the image loads and
 * onResume reuse. Each time the fragment resumes, onResume requests the user's details from the
 * server and passes the reply to a BalanceResponseListener built with this fragment.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.adapter.BannerAdapter;
import app.adapter.ServiceAdapter;
import app.api.ApiUrls;
import app.common2.ApiClient;
import app.common2.AppUtils;
import app.common2.ItemClickSupport;
import app.common2.ServiceNavigator;
import app.common2.SessionPreferences;
import app.common2.SpacingItemDecoration;
import app.data.model.B2BUser;
import app.data.model.Category;
import app.data.model.IdLabel;
import app.data.model.Token;
import app.data.user.UserDao;
import app.helpers.ViewUtils;

import in.evletix.R;
import in.evletix.activity.AddServiceScreen;
import in.evletix.activity.WalletWithdrawScreen;
import in.evletix.activity.DTHRechargeDashboard;
import in.evletix.activity.MobileRechargeDashboard;
import in.evletix.activity.WalletTopUpScreen;
import in.evletix.ui.AvatarView;

import java.util.ArrayList;
import java.util.HashMap;

public class DashboardFragment extends CallbackFragment {

    /**
     * Holds the simple class name, "DashboardFragment".
     */
    public String tag = DashboardFragment.class.getSimpleName();
    /**
     * These view references are filled in onCreateView and stay null until it has run.
     */
    public TextView nameText;
    public TextView balanceText;
    public CardView walletTopUpCard;
    public CardView walletWithdrawCard;
    public Button bizPocketButton;
    public Button bizSmartButton;
    public RecyclerView bannerList;
    public RecyclerView quickActionList;
    public ImageView banner1Image;
    public ImageView banner1LogoImage;
    public ImageView banner2Image;
    public ImageView banner2LogoImage;

    /**
     * Set to the host activity in onCreateView and reused by the Glide loads and by onResume, so
     * it is null before the first view is created.
     */
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching to container (false), because a fragment returns
        // its root and the framework adds it.
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
        context = getActivity();

        bannerList = v.findViewById(R.id.rvAdvertisement);
        quickActionList = v.findViewById(R.id.rvQuickActions);
        banner2LogoImage = v.findViewById(R.id.imgBanner2Logo);
        banner2Image = v.findViewById(R.id.imgBanner2);
        banner1LogoImage = v.findViewById(R.id.imgBanner1Logo);
        banner1Image = v.findViewById(R.id.imgBanner1);
        walletTopUpCard = v.findViewById(R.id.cvWalletTopUp);
        walletWithdrawCard = v.findViewById(R.id.cvWalletWithdraw);
        nameText = v.findViewById(R.id.tvName);
        balanceText = v.findViewById(R.id.tvBalance);
        TextView descTxt = v.findViewById(R.id.tvDescription);

        bizPocketButton = v.findViewById(R.id.btnBookNowBizPocket);
        bizSmartButton = v.findViewById(R.id.btnBookNowBizSmart);

        Button demoButton  = v.findViewById(R.id.btnDemo);

        //Set Profile Data
        UserDao userDao = new UserDao(context);
        // Profile data here comes from the local store, not the network; only onResume asks the
        // server.
        B2BUser user = userDao.getUser();
        IdLabel idLabel = new IdLabel();
        // IdLabel carries the full name and, in its level field, a colour int resolved from
        // colorSecondaryVariant, and the avatar view receives both.
        idLabel.name = user.firstName + " " + user.lastName;
        idLabel.level = ContextCompat.getColor(getActivity(), R.color.colorSecondaryVariant);
        AvatarView avatarView = v.findViewById(R.id.avatar_view);
        avatarView.setUser(idLabel);
        ViewUtils.setTextFromBuilder(ViewUtils.newBuilderWith("hello "), user.firstName, nameText);
        // Double.toString gives the raw value with no currency formatting, so 1500.5 shows as
        // "1500.5" and 100 shows as "100.0".
        balanceText.setText(Double.toString(user.balance));

        //Banner View
        new PagerSnapHelper().attachToRecyclerView(bannerList);
        // Together with the PagerSnapHelper attached above, orientation 0 (horizontal) makes the
        // banners scroll sideways and settle one page per fling.
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(context, 0, false);
        bannerList.setLayoutManager(layoutManager);
        // A null animator turns off item change animations for the banner list.
        bannerList.setItemAnimator(null);
        // The spacing is 8dp converted to pixels for this device, while the quick action grid
        // below passes 4 and 4 with no conversion.
        bannerList.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPxSystem(8), 0));
        ArrayList<Token> bannerItemList = new ArrayList<>();
        Token item1 = new Token();
        // Each Token's value holds a full image URL under ApiUrls.baseUrl.
        item1.value = ApiUrls.baseUrl + "/banner/1.jpg";
        Token item2 = new Token();
        item2.value = ApiUrls.baseUrl + "/banner/2.jpg";
        Token item3 = new Token();
        item3.value = ApiUrls.baseUrl + "/banner/3.jpg";
        Token item4 = new Token();
        item4.value = ApiUrls.baseUrl + "/banner/4.jpg";
        // The carousel shows banners in insertion order, which is 2, 3, 1, then 4.
        bannerItemList.add(item2);
        bannerItemList.add(item3);
        bannerItemList.add(item1);
        bannerItemList.add(item4);
        BannerAdapter adapter = new BannerAdapter(context, bannerItemList);
        bannerList.setAdapter(adapter);
        ItemClickSupport.get(bannerList).itemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
            }
        };

        //Quick Actions
        quickActionList.setHasFixedSize(true);
        // With three columns, the eight tiles lay out in rows of 3, 3 and 2; setHasFixedSize above
        // lets the grid skip resizing itself when the adapter changes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context,3);
        quickActionList.setLayoutManager(gridLayoutManager);
        ViewUtils.setDefaultItemAnimator(quickActionList);
        quickActionList.addItemDecoration(new SpacingItemDecoration(4, 4));

        ArrayList<Object> items = new ArrayList<>();

        // Each tile sets name to its label text, count to a drawable resource id, and code and
        // description to hex colour strings.
        Category obj_aeps = new Category();
        obj_aeps.name = "AEPS";
        obj_aeps.count = R.drawable.ic_fingerprint;
        obj_aeps.code = "#FDA058";
        obj_aeps.description = "#FFF1DD";

        Category obj_mrecharge = new Category();
        obj_mrecharge.name = "Mobile";
        obj_mrecharge.count = R.drawable.ic_smartphone;
        obj_mrecharge.code = "#B958FA";
        obj_mrecharge.description = "#F1DBFF";

        Category obj_dthrecharge = new Category();
        obj_dthrecharge.name = "DTH";
        obj_dthrecharge.count = R.drawable.ic_television;
        obj_dthrecharge.code = "#628EF6";
        obj_dthrecharge.description = "#B7D0FF";

        Category obj_bbps = new Category();
        obj_bbps.name = "BBPS";
        obj_bbps.count = R.drawable.ic_light_bulb;
        obj_bbps.code = "#4CC2AF";
        obj_bbps.description = "#B5F2E8";

        Category obj_dmt = new Category();
        obj_dmt.name = "DMT";
        obj_dmt.count = R.drawable.ic_transfer;
        obj_dmt.code = "#FC5859";
        obj_dmt.description = "#FFE6E5";

        Category obj_add_service = new Category();
        obj_add_service.name = "Services";
        obj_add_service.count = R.drawable.ic_add_service;
        obj_add_service.code = "#FFD700";
        obj_add_service.description = "#FFFF8A";

        Category obj_sale = new Category();
        obj_sale.name = "SALE";
        obj_sale.count = R.drawable.ic_credit_card;
        obj_sale.code = "#189AB4";
        obj_sale.description = "#cbe9f3";

        Category obj_matm = new Category();
        obj_matm.name = "MATM";
        obj_matm.count = R.drawable.ic_pos;
        obj_matm.code = "#ED4F70";
        obj_matm.description = "#ffcbd7";

        // Insertion order fixes each tile's position, and the click handler below maps positions 0
        // to 7 to screens. Reordering these adds therefore means changing that chain too. The
        // tiles are built above in a different order, but only this order counts.
        items.add(obj_mrecharge);
        items.add(obj_dthrecharge);
        items.add(obj_bbps);
        items.add(obj_dmt);
        items.add(obj_aeps);
        items.add(obj_sale);
        items.add(obj_matm);
        items.add(obj_add_service);

        ServiceAdapter quickAction = new ServiceAdapter(context, items);
        quickActionList.setAdapter(quickAction);
        // Dispatch is by adapter position: 0 Mobile, 1 DTH, 2 BBPS, 3 DMT, 4 AEPS, 5 SALE, 6 MATM,
        // 7 Services. Any other position does nothing.
        ItemClickSupport.get(quickActionList).itemClickListener = new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {

                SessionPreferences sessionPreferences = new SessionPreferences(getActivity());

                // The two recharge tiles start their own activities directly, while positions 2 to
                // 6 go through ServiceNavigator.
                if(position == 0){
                    Intent mrechargeIntent = new Intent(getActivity(), MobileRechargeDashboard.class);
                    startActivity(mrechargeIntent);
                }else if(position == 1){
                    Intent dthrechargeIntent = new Intent(getActivity(), DTHRechargeDashboard.class);
                    startActivity(dthrechargeIntent);
                }else if(position == 2){
                    // The token and credential are read statically at tap time, so they reflect
                    // the session as it is when the tile is pressed.
                    ServiceNavigator.openService(getActivity(), ServiceNavigator.ServiceType.BBPS,SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                }else if(position == 3){
                    ServiceNavigator.openService(getActivity(), ServiceNavigator.ServiceType.DMT,SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                }else if(position == 4){
                    ServiceNavigator.openService(getActivity(), ServiceNavigator.ServiceType.AEPS,SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                }else if(position == 5){
                    ServiceNavigator.openService(getActivity(), ServiceNavigator.ServiceType.SALE,SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                }else if(position == 6){
                    // The MATM tile at position 6 opens the WITHDRAW service type.
                    ServiceNavigator.openService(getActivity(), ServiceNavigator.ServiceType.WITHDRAW,SessionPreferences.getUserToken(), SessionPreferences.getXDataCred());
                }
                else if(position == 7){
                    // The Services tile opens AddServiceScreen with no extras, unlike the Book Now
                    // buttons below.
                    Intent addServiceIntent = new Intent(getActivity(), AddServiceScreen.class);
                    startActivity(addServiceIntent);
                }
            }
        };

        // The wallet cards open the top-up and withdraw screens with no extras.
        this.walletTopUpCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent topUpIntent = new Intent(getActivity(), WalletTopUpScreen.class);
                startActivity(topUpIntent);
            }
        });

        this.walletWithdrawCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent withdrawIntent = new Intent(getActivity(), WalletWithdrawScreen.class);
                startActivity(withdrawIntent);
            }
        });

        // Both Book Now buttons send identical extras, isRedirect true and NavPos 1, so they land
        // on the same screen in the same state.
        bizPocketButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent qwikPayIntent = new Intent(getActivity(), AddServiceScreen.class);
                Bundle qwikPayBundle = new Bundle();
                qwikPayBundle.putBoolean("isRedirect", true);
                qwikPayBundle.putInt("NavPos",1);
                qwikPayIntent.putExtras(qwikPayBundle);
                startActivity(qwikPayIntent);
            }
        });

        bizSmartButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent qwikPayIntent = new Intent(getActivity(), AddServiceScreen.class);
                Bundle qwikPayBundle = new Bundle();
                qwikPayBundle.putBoolean("isRedirect", true);
                qwikPayBundle.putInt("NavPos",1);
                qwikPayIntent.putExtras(qwikPayBundle);
                startActivity(qwikPayIntent);
            }
        });

        // Each of the four loads cross-fades in and reports to its own listener built with this
        // fragment; the same AEPSLogo.png URL feeds both logo views.
        Glide.with(context).load(ApiUrls.baseUrl + "/productimages/MPOSDevice.png")
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new ImageLoadListener3(this))
                .into(banner2Image);

        Glide.with(context).load(ApiUrls.baseUrl + "/productimages/AEPSLogo.png")
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new ImageLoadListener4(this))
                .into(banner2LogoImage);

        Glide.with(context).load(ApiUrls.baseUrl + "/productimages/MATMDevice.png")
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new ImageLoadListener5(this))
                .into(banner1Image);

        Glide.with(context).load(ApiUrls.baseUrl + "/productimages/AEPSLogo.png")
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new DrawableRequestListener(this))
                .into(banner1LogoImage);

        return v;
    }

    @Override
    public void onResume() {
        // super.onResume must run first, because the Fragment lifecycle requires overrides to call
        // through.
        super.onResume();
        // This runs on every resume, including the first one right after onCreateView, so the
        // balance is requested whenever the dashboard comes back into view.
        try {
            UserDao userDao = new UserDao(context);
            B2BUser user = userDao.getUser();
            String userEmail = user.email;
            String emailId = userEmail.replace(" ","%20");

            final HashMap<String, String> header = new HashMap<>();
            new SessionPreferences(context);
            // The session token goes in a Bearer Authorization header, and params stays empty.
            header.put("Authorization", "Bearer " + SessionPreferences.getUserToken());
            final HashMap<String, String> params = new HashMap<>();
            String url = ApiUrls.userDetailsUrl + emailId;
            ApiClient.request(context, url, 0 , "", params, header,
                    new BalanceResponseListener(this));

        } catch (Exception e) {
            // Any exception while building or sending the request, such as a null stored email, is
            // printed and the refresh is skipped, leaving the displayed balance as it was.
            e.printStackTrace();
        }
    }
}
