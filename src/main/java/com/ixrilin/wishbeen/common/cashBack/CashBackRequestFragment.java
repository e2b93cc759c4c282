/*
 * Hosts the cash-back request history screen and the button to file a new request. onCreateView
 * logs a view event, inflates the screen and builds a CashBackRequestsView. It gives that view a
 * fresh CashBackRequestParam, which starts the first page load, then sets the action bar and
 * places the list in the frame. The button calls requestCashBack, which opens
 * RequestCashBackActivity only when the user's email state is "connected".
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

public class CashBackRequestFragment extends BaseFragment {

    private CashBackRequestsView cashBackRequestsView;
    private View mRootView;
    private Button buttonRequestCashBack;
    public CashBackRequestParam param;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_wishbeen_cashback_request);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        sendEvent("cashback", "view", "cashbackRequest");
        mRootView = inflater.inflate(R.layout.activity_cashback_requests, container, false);

        // Setting the param is what shows the loading view and starts the first load, so the list
        // is fetched with default paging as soon as the view is created.
        cashBackRequestsView = new CashBackRequestsView(getContext());
        CashBackRequestParam param = new CashBackRequestParam();
        cashBackRequestsView.setParam(param);
        setActionBar();


        FrameLayout frameLayout = (FrameLayout)mRootView.findViewById(R.id.frame_layout);
        frameLayout.addView(cashBackRequestsView);

        buttonRequestCashBack = (Button)mRootView.findViewById(R.id.button_request_cashback);
        buttonRequestCashBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCashBack();
            }
        });

        return mRootView;
    }

    /**
     * For any email state other than "connected", a simple dialog says email verification is
     * required and no activity starts.
     */
    public void requestCashBack() {
        // verify 체크
        {
            if (!User.getInstance().getStateConnectedEmail().equals("connected")) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
                return;
            }
        }
        Intent intent = new Intent(getBaseActivity(), RequestCashBackActivity.class);
        startActivity(intent);
    }
}
