/*
 * Lets the user move points to their registered bank account. onCreateView fills the bank, holder
 * name, account number and total labels from the User singleton. It also attaches a watcher that
 * rewrites the amount field with thousands separators as the user types. The transfer button runs
 * accountTransfer, which validates the amount, asks for confirmation and only then calls
 * requestAccountTransfer. On success the user info update is broadcast and the host activity
 * closes.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.UUID;

public class AccountTransferFragment extends BaseFragment {

    private View mRootView;
    private RobotoTextView bank;
    private RobotoTextView accountName;
    private RobotoTextView accountNumber;
    private RobotoTextView totalPoint;
    private RobotoEditText accountTransferPoint;
    /**
     * Last text the watcher wrote into the amount field, so the echo of its own setText can be
     * recognised and skipped.
     */
    private String currentAccountTransferPoint = "";
    private Button buttonAccountTransfer;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.account_transfer);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    /**
     * Checks run in order: empty field, below the minimum, above the balance. Each failure shows a
     * dialog and returns before any request is made.
     */
    public void accountTransfer() {
        String points = accountTransferPoint.getText().toString();
        if (points.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_point_is_not_number);
            return;
        }
        // Commas added by the watcher are stripped before parsing, so "150,000" becomes 150000;
        // the double is then truncated to int.
        final int pointInt = (int) Double.parseDouble(points.replaceAll("[,]", ""));
        // 100000 is the smallest amount accepted; 99999 is rejected.
        if (pointInt < 100000) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_point_too_small);
            return;
        }
        // Compared with the total as a double, so an amount exactly equal to the total passes.
        if (pointInt > User.getInstance().getDoubleTotalWbp()) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_point_too_much);
            return;
        }
        // The confirmation reuses the text as shown in the field, e.g. "150,000" followed by a
        // space and the localized message.
        String message = points + " " + getString(R.string.message_transfer_point);
        getBaseActivity().dialogs.showConfirmDialog(message, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // The listener captures the final pointInt, so the amount sent is the one
                // validated above even if the field changes while the dialog is open.
                requestAccountTransfer(pointInt);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("accountTransfer", "view", "accountTransfer");

        mRootView = inflater.inflate(R.layout.activity_account_transfer, container, false);
        bank = (RobotoTextView) mRootView.findViewById(R.id.bank);
        accountName = (RobotoTextView) mRootView.findViewById(R.id.account_name);
        accountNumber = (RobotoTextView) mRootView.findViewById(R.id.account_number);
        totalPoint = (RobotoTextView) mRootView.findViewById(R.id.total_point);
        accountTransferPoint = (RobotoEditText) mRootView.findViewById(R.id.account_transfer_point);
        buttonAccountTransfer = (Button) mRootView.findViewById(R.id.button_account_transfer);

        bank.setText(User.getInstance().getBankName());
        accountName.setText(User.getInstance().getAccountName());
        accountNumber.setText(User.getInstance().getAccountNumber());
        // The label shows the string form from getTotalWbp, while the limit check above uses
        // getDoubleTotalWbp.
        totalPoint.setText(User.getInstance().getTotalWbp());

        accountTransferPoint.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is left alone so the field can be cleared. Text equal to
                // currentAccountTransferPoint is the watcher's own output and is skipped.
                if (!s.toString().equals("") && !s.toString().equals(currentAccountTransferPoint)) {
                    // The watcher is detached while it rewrites the text; otherwise setText would
                    // fire onTextChanged again from inside this call.
                    accountTransferPoint.removeTextChangedListener(this);

                    // Both commas and dots are removed, so a typed decimal point is dropped: "1.5"
                    // becomes "15", and "1,0000" becomes "10000".
                    String digits = s.toString().replaceAll("[,.]", "");
                    DecimalFormat myFormatter = new DecimalFormat("#,###");
                    // Continuing the example, "10000" is formatted as "10,000"; the empty check
                    // covers input made only of separators.
                    String formatted = digits.equals("") ? "" : myFormatter.format(Double.parseDouble(digits));

                    currentAccountTransferPoint = formatted;
                    accountTransferPoint.setText(formatted);
                    // Puts the cursor at the end, since the reformatted text can be longer or
                    // shorter than what was typed.
                    accountTransferPoint.setSelection(formatted.length());
                    accountTransferPoint.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        buttonAccountTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountTransfer();
            }
        });

        setActionBar();
        return mRootView;
    }

    /**
     * Sends the validated amount under PARAM_POINTS with this fragment as the request owner; only
     * the success callback is handled.
     */
    public void requestAccountTransfer(int points) {
        HashMap<UUID, Object> params = new HashMap<UUID, Object>();
        params.put(WishBeenPointRequester.AccountTransfer.PARAM_POINTS, points);
        Requester requester = new WishBeenPointRequester.AccountTransfer(this, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_success_transfer_point, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        // Broadcasts a USER_INFO update before closing the screen, so views that
                        // handle onMyInfoUpdated, such as WishBeenPointsView, can reload.
                        BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                        getBaseActivity().finish();
                    }
                });
            }
        });
    }

}
