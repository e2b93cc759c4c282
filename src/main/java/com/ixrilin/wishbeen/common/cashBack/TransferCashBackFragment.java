/*
 * Shows the user's bank account and total cashback and lets them request a transfer of part of it
 * to that account. A text watcher rewrites the amount field with thousands separators as the user
 * types. The transfer button checks the amount, asks for confirmation and sends the whole-number
 * amount with the AccountTransfer request. On success, a user-info update is broadcast when the
 * success dialog is dismissed, and then the activity finishes.
 */
package com.ixrilin.wishbeen.common.cashBack;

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
import com.ixrilin.wishbeen.common.requester.CashBackRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.UUID;

public class TransferCashBackFragment extends BaseFragment {
    private View mRootView;
    private RobotoEditText accountTransferCashBack;
    private RobotoTextView bank;
    private RobotoTextView accountName;
    private RobotoTextView accountNumber;
    private RobotoTextView totalCashBack;
    private Button buttonAccountTransfer;
    /**
     * The last text the watcher wrote; when the field already equals it, the watcher does not
     * format it again.
     */
    private String currentAccountTransferCashBack = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sendEvent("transferCashBack", "view", "transferCashBack");

        mRootView = inflater.inflate(R.layout.activity_account_transfer_cashback, container, false);

        bank = mRootView.findViewById(R.id.bank);
        accountName = mRootView.findViewById(R.id.account_name);
        accountNumber = mRootView.findViewById(R.id.account_number);
        totalCashBack = mRootView.findViewById(R.id.total);
        accountTransferCashBack = mRootView.findViewById(R.id.account_transfer_cashback);
        buttonAccountTransfer = (Button) mRootView.findViewById(R.id.button_account_transfer);

        // Bank details and total are read from the User singleton once, when the view is created,
        // and are not refreshed while it is shown.
        bank.setText(User.getInstance().getBankName());
        accountName.setText(User.getInstance().getAccountName());
        accountNumber.setText(User.getInstance().getAccountNumber());
        totalCashBack.setText(User.getInstance().getTotalCashBack());


        accountTransferCashBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped, so clearing the field leaves it empty rather than
                // formatted.
                if (!s.toString().equals("") && !s.toString().equals(currentAccountTransferCashBack)) {
                    // Detach while reformatting so setText does not retrigger this watcher
                    accountTransferCashBack.removeTextChangedListener(this);

                    // Periods are stripped along with commas, so a decimal point is dropped, not
                    // kept: "1,234.5" becomes "12345" and is shown as "12,345".
                    String digits = s.toString().replaceAll("[,.]", "");
                    DecimalFormat formatKRW = new DecimalFormat("#,###");

                    // Input made only of separators, such as ",", leaves digits empty, and the
                    // field is set to "".
                    String format = digits.equals("") ? "" : formatKRW.format(Double.parseDouble(digits));

                    currentAccountTransferCashBack = format;
                    accountTransferCashBack.setText(format);
                    // setText puts the cursor back at the start, so it is moved to the end of the
                    // new text.
                    accountTransferCashBack.setSelection(format.length());
                    accountTransferCashBack.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonAccountTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountTransfer();
            }
        });

        setActionBar();

        return mRootView;
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.account_transfer_cashback);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    public void accountTransfer() {
        String cashBackAmount = accountTransferCashBack.getText().toString();
        if (cashBackAmount.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_cashback_is_not_number);
            return;
        }

        // Commas are removed and the value is truncated to an int, so "12,345" becomes 12345.
        final int cashBack = (int) Double.parseDouble(cashBackAmount.replaceAll("[,]", ""));
        // Amounts below 10000 are rejected before any request is made.
        if (cashBack < 10000) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_cashback_too_small);
            return;
        }

        // The int amount is compared with the total as a double, so an amount equal to the total
        // passes.
        if (cashBack > User.getInstance().getDoubleTotalCashBack()) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_transfer_cashback_too_much);
            return;
        }

        // The confirmation shows the amount as typed, with its separators.
        String message = cashBackAmount + " " + getString(R.string.message_transfer_cashback);
        getBaseActivity().dialogs.showConfirmDialog(message, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                requestAccountTransfer(cashBack);
            }
        });
    }

    public void requestAccountTransfer(int cashBack) {
        // Parameters are keyed by the requester's UUID constant, and the amount is sent as the
        // truncated int.
        HashMap<UUID, Object> param = new HashMap<>();
        param.put(CashBackRequester.AccountTransfer.PARAM_CASH_BACK, cashBack);
        Requester req = new CashBackRequester.AccountTransfer(this, param);
        req.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().dialogs.showSimpleDialog(R.string.message_success_transfer_cashback, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        // The user-info update is broadcast before the activity finishes.
                        BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                        getBaseActivity().finish();
                    }
                });
            }
        });
    }
}
