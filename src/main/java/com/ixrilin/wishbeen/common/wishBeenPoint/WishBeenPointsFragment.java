/*
 * Shows the user's point history with a button to start a bank transfer. onCreateView places a
 * WishBeenPointsView, given a new default WishBeenPointParam, into frame_layout and configures the
 * top bar. The button runs accountTransfer, which opens AccountTransferActivity only when the
 * email state is "connected" and account info is registered.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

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

public class WishBeenPointsFragment extends BaseFragment {

    private WishBeenPointsView wishbeenPointsView;
    private View mRootView;
    public WishBeenPointParam param;
    private Button buttonAccountTransfer;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_wishbeen_point);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    public void accountTransfer() {
        // The email check comes first. A user who fails either check sees one dialog and stays on
        // this screen.
        if (!User.getInstance().getStateConnectedEmail().equals("connected")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_must_accept_email_verification);
            return;
        }
        if (!User.getInstance().isAccountInfoOk()) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_you_need_to_register_your_account_information);
            return;
        }
        Intent intent = new Intent(getBaseActivity(), AccountTransferActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("wishBeenPoints", "view", "wishBeenPoints");

        mRootView = inflater.inflate(R.layout.activity_wishbeen_points, container, false);
        wishbeenPointsView = new WishBeenPointsView(getContext());
        // setParam starts the first page request at once, before the view is added to the layout
        // below.
        wishbeenPointsView.setParam(new WishBeenPointParam());
        setActionBar();

        FrameLayout layout = (FrameLayout)mRootView.findViewById(R.id.frame_layout);
        layout.addView(wishbeenPointsView);

        buttonAccountTransfer = (Button) mRootView.findViewById(R.id.button_account_transfer);
        buttonAccountTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTransfer();
            }
        });
        return mRootView;
    }
}
