/*
 * Shows a form to apply as a travel writer and sends it through TravelWriterRequester.Apply.
 * Clicks on the terms radio button toggle acceptTerms, and applyTravelWriter checks that flag and
 * the three text fields before it builds the request. On success the server's text appears in a
 * dialog whose button broadcasts a user-info update and closes the host activity. The two info
 * buttons open the terms page in SimpleWebviewActivity or a post through Content.open.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.contents.Content;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.TravelWriterRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.SimpleWebviewActivity;

import java.util.HashMap;
import java.util.UUID;

public class ApplyTravelWriterFragment extends BaseFragment {

    private View mRootView;
    private Button buttonAboutTravelWriter;
    private Button buttonAboutTerms;
    private RadioButton buttonAcceptTerms;
    private Button buttonApply;
    /**
     * Mirrors the radio button's checked state; the click handler keeps the two in step.
     */
    private boolean acceptTerms = false;

    private EditText editTextName;
    private EditText editTextTel;
    private EditText editTextProfileUrl;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_apply_travel_writer);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    /**
     * Opens SimpleWebviewActivity with the screen type for the terms of service page.
     */
    public void aboutTerms() {
        Intent intent = new Intent(getBaseActivity(), SimpleWebviewActivity.class);
        intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE);
        startActivity(intent);
    }

    public void aboutTravelWriter() {
        Content.open(getContext(), "post", "eff473a1603bd8ca");
    }

    public void applyTravelWriter() {
        String name = editTextName.getText().toString();
        String tel = editTextTel.getText().toString();
        String profileUrl = editTextProfileUrl.getText().toString();
        // Checks run in a fixed order and stop at the first failure, each with its own dialog:
        // terms first, then name, phone and profile URL. Emptiness is tested with equals(""), so a
        // field of only spaces passes.
        if (!acceptTerms) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_accept_terms);
            return;
        } else if (name.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_input_your_name);
            return;
        } else if (tel.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_input_phone_number);
            return;
        } else if (profileUrl.equals("")) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.message_input_profile_url);
            return;
        }

        HashMap<UUID, Object> paramMap = new HashMap<>();
        paramMap.put(TravelWriterRequester.Apply.PARAM_ACCOUNT_NAME, name);
        paramMap.put(TravelWriterRequester.Apply.PARAM_TEL, tel);
        paramMap.put(TravelWriterRequester.Apply.PARAM_REF_WRITER_URL, profileUrl);
        // Reaching this point means acceptTerms is true, so the form value "on" is sent as a
        // constant.
        paramMap.put(TravelWriterRequester.Apply.PARAM_ACCEPT_TERMS, "on");
        new TravelWriterRequester.Apply(this, paramMap)
                .req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        // The response data is itself the message text shown to the user.
                        String message = response.nodeData.asText();
                        getBaseActivity().dialogs.showSimpleDialog(message, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                            	// The user-info broadcast goes out before the host activity
                            	// finishes.
                            	BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                            	getBaseActivity().finish();
                            }
                        });
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a view event each time the view is created.
        sendEvent("toApplyTravelWriter", "view", "travelWriter");
        mRootView = inflater.inflate(R.layout.activity_apply_travel_writer, container, false);

        buttonAboutTravelWriter = (Button) mRootView.findViewById(R.id.btn_about_travel_writer);
        buttonAboutTerms = (Button) mRootView.findViewById(R.id.btn_about_terms);
        buttonAcceptTerms = (RadioButton) mRootView.findViewById(R.id.btn_accept_terms);
        editTextName = (EditText) mRootView.findViewById(R.id.name);
        editTextTel = (EditText) mRootView.findViewById(R.id.tel);
        editTextProfileUrl = (EditText) mRootView.findViewById(R.id.profile_url);
        buttonApply = (Button) mRootView.findViewById(R.id.btn_apply);

        buttonAboutTravelWriter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutTravelWriter();
            }
        });

        buttonAboutTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutTerms();
            }
        });

        buttonAcceptTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A RadioButton does not uncheck when clicked again, so on the second click the
                // whole radios_accept_term group is cleared to uncheck it; the flag flips on every
                // click.
                if (!acceptTerms) {
                    acceptTerms = true;
                } else {
                    acceptTerms = false;
                    RadioGroup radioGroup = (RadioGroup) mRootView.findViewById(R.id.radios_accept_term);
                    radioGroup.clearCheck();
                }
            }
        });

        buttonApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTravelWriter();
            }
        });

        // Resets the shared top action bar to this screen's title with no right buttons.
        setActionBar();
        return mRootView;
    }

}
