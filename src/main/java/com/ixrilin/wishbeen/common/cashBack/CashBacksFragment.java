/*
 * Hosts the cash-back history screen and a button to transfer cash back. onCreateView logs a view
 * event, inflates the screen and creates a CashBacksView with a default CashBackParam. It then
 * sets the action bar title and adds the list to the frame. transferCashBack opens
 * TransferCashBackActivity only after two checks pass in order: the email state is "connected",
 * then account information is registered.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.data.User;

public class CashBacksFragment extends BaseFragment {

    private CashBacksView cashBacksView;
    private View mRootView;
    private Button buttonTransferCashBack;
    public CashBackRequestParam param;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_wishbeen_cashback_transfer);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        sendEvent("cashback", "view", "cashbacks");
        mRootView = inflater.inflate(R.layout.activity_cashbacks, container, false);

        // The param is handed over right after the view is built, before the view is attached to
        // the frame.
        cashBacksView = new CashBacksView(getContext());
        CashBackParam param = new CashBackParam();
        cashBacksView.setParam(param);
        setActionBar();


        FrameLayout frameLayout = (FrameLayout)mRootView.findViewById(R.id.frame_layout);
        frameLayout.addView(cashBacksView);

        buttonTransferCashBack = (Button)mRootView.findViewById(R.id.button_transfer_cashback);
        buttonTransferCashBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transferCashBack();
            }
        });

        return mRootView;
    }

    /**
     * The email check runs first, so a user who has neither verified their email nor registered an
     * account sees only the verification dialog. Each failed check shows its own simple dialog and
     * returns without starting the activity.
     */
    public void transferCashBack() {
        // verify 체크
        {
            if (!User.getInstance().getStateConnectedEmail().equals("connected")) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
                return;
            }
        }
        if (!User.getInstance().isAccountInfoOk()) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_need_to_register_your_account_information);
            return;
        }

        Intent intent = new Intent(getBaseActivity(), TransferCashBackActivity.class);
        startActivity(intent);
    }

}
