package in.evletix.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.ui.DthRechargeFragment;
import app.ui.DthReportFragment;
import app.ui.DthSupportFragment;
import app.ui.DthTransactionFragment;

/**
 * DTH recharge dashboard Screen: the mobile recharge dashboard's shell and tabs with the DTH
 * recharge, report, recent recharges and support fragments.
 */
public class DTHRechargeDashboard extends MobileRechargeDashboard {

    @Override
    public Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new DthRechargeFragment();
            case 1:
                return new DthReportFragment();
            case 2:
                return new DthTransactionFragment();
            case 3:
                return new DthSupportFragment();
            default:
                throw new IllegalStateException("Need to send an index that we know");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle("DTH Recharge");
    }
}
