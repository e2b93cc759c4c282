/*
 * Screen for viewing and editing the user's phone number, bank and account details. The fields are
 * filled from the User singleton, and the bank spinner is filled once the bank code request
 * answers. On save each field is checked in turn, and only the values that differ from User are
 * sent in the save request. After a successful save a dialog confirms it; closing the dialog
 * broadcasts a user-info update and finishes the activity.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.requester.WishBeenPointRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.view.roboto.RobotoEditText;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AccountInfoFragment extends BaseFragment {

    private View     mRootView;

    private Spinner         bankSpinner;
    private RobotoEditText  tel;
    private SpinnerKeyTextAdapter bankSpinnerAdapter;
    private RobotoEditText  accountNumber;
    private RobotoEditText  accountName;
    private RobotoEditText  residentNumber;
    private Button          save;

    /**
     * JSON object whose field names are the spinner keys and whose field values are the display
     * texts. It is null until the bank code request succeeds.
     */
    private JsonNode        bankCodeObj;

    /**
     * Takes over the activity's shared action bar, resetting it and hiding both right buttons so
     * that no state from another screen remains.
     */
    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.setting_account_info);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    /**
     * The result is the string form of whatever item the adapter reports as selected. An empty
     * string or no selection gives null, which saveAccountInfo treats as no bank chosen.
     */
    public String getBankCodeWithBankName() {
        Object selectedItem = bankSpinner.getSelectedItem();
        String bankName = selectedItem == null ? null : selectedItem.toString();
        if (bankName == null || bankName.equals("")){
            return null;
        } else {
            return bankName;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sends an analytics event each time the view is created.
        sendEvent("accountInfo", "view", "accountInfo");

        mRootView = inflater.inflate(R.layout.activity_account_info, container, false);

        tel               = (RobotoEditText) mRootView.findViewById(R.id.tel);
        bankSpinner       = (Spinner) mRootView.findViewById(R.id.spinner_bank);
        accountNumber     = (RobotoEditText) mRootView.findViewById(R.id.account_number);
        accountName       = (RobotoEditText) mRootView.findViewById(R.id.account_name);
        residentNumber    = (RobotoEditText) mRootView.findViewById(R.id.resident_number);
        save              = (Button) mRootView.findViewById(R.id.button_save_account_info);

        tel.setText(User.getInstance().getTel());
        accountNumber.setText(User.getInstance().getAccountNumber());
        accountName.setText(User.getInstance().getAccountName());
        residentNumber.setText(User.getInstance().getResidentRegistrationNumber());

        save.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAccountInfo();
            }
        });

        setActionBar();

        // The request has no parameters and a plain success listener; this is allowed because the
        // fragment is passed as the screen page.
        WishBeenPointRequester.BankCodes req = new WishBeenPointRequester.BankCodes(this, null);
        req.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response rep) {
                bankCodeObj = rep.nodeData;
                setBankSpinner();
            }
        });

        return mRootView;
    }

    /**
     * Fields are checked in display order and only the first empty one is reported, for example an
     * empty phone number hides a missing bank.
     */
    public void saveAccountInfo() {
        String bankCode        = getBankCodeWithBankName();
        String phoneString     = tel.getText().toString();
        String accNumberString = accountNumber.getText().toString();
        String accNameString   = accountName.getText().toString();
        String residString     = residentNumber.getText().toString();

        if (phoneString.length() <= 0) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.input_phone_number);
        } else if (bankCode == null) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.select_bank);
        } else if (accNumberString.length() <= 0) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.input_account_number);
        } else if (accNameString.length() <= 0) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.input_account_name);
        } else if (residString.length() <= 0) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.input_resident_registration_number);
        } else {
            // Only changed values are put in, so if nothing differs from User the request is still
            // sent, with an empty map.
            Map<UUID, Object> params = new HashMap<>();
            if (!phoneString.equals(User.getInstance().getTel())) {
                params.put(WishBeenPointRequester.SaveAccountInfo.PARAM_TEL, phoneString);
            }

            if (!bankCode.equals(User.getInstance().getBankCode())) {
                params.put(WishBeenPointRequester.SaveAccountInfo.PARAM_BANK_CODE, bankCode);
            }

            if (!accNumberString.equals(User.getInstance().getAccountNumber())) {
                params.put(WishBeenPointRequester.SaveAccountInfo.PARAM_ACCOUNT_NUMBER, accNumberString);
            }

            if (!accNameString.equals(User.getInstance().getAccountName())) {
                params.put(WishBeenPointRequester.SaveAccountInfo.PARAM_ACCOUNT_NAME, accNameString);
            }

            if (!residString.equals(User.getInstance().getResidentRegistrationNumber())) {
                params.put(WishBeenPointRequester.SaveAccountInfo.PARAM_RESIDENT_NUMBER, residString);
            }

            WishBeenPointRequester.SaveAccountInfo req = new WishBeenPointRequester.SaveAccountInfo(AccountInfoFragment.this, params);
            req.req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    // The update broadcast and the finish happen only after the user dismisses the
                    // confirmation dialog.
                    OnDialogBtnClickListener listener = new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                            getBaseActivity().finish();
                        }
                    };

                    getBaseActivity().dialogs.showSimpleDialog(R.string.complete_to_update_account_info, listener);
                }
            });
        }
    }

    /**
     * Must run after bankCodeObj is set, since it reads its field names directly.
     */
    public void setBankSpinner() {
        bankSpinnerAdapter = new SpinnerKeyTextAdapter(getContext(), R.layout.spinner_item_bank_code);

        // LinkedHashMap keeps insertion order, so the placeholder comes first and the banks follow
        // in JSON field order; for {"A":"First","B":"Second"} the placeholder is at 0, A at 1 and
        // B at 2.
        LinkedHashMap<Object, String> items = new LinkedHashMap<>();

        Iterator<String> nodeNames = bankCodeObj.fieldNames();

        // The placeholder's key is the empty string, the case getBankCodeWithBankName treats as no
        // bank chosen.
        items.put("", (String) getString(R.string.select_bank));

        while(nodeNames.hasNext()){
            String nodeName = nodeNames.next();
            String nodeValue = bankCodeObj.get(nodeName).asText();
            items.put(nodeName, nodeValue);
        }

        bankSpinnerAdapter.setItems(items);
        bankSpinner.setAdapter(bankSpinnerAdapter);
        // Preselects the user's saved bank by looking up its key in the adapter.
        bankSpinner.setSelection(bankSpinnerAdapter.getIndex(User.getInstance().getBankCode()));
    }
}
