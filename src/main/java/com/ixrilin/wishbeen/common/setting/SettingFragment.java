/*
 * Builds the settings screen and keeps it in step with the signed-in user. onCreateView binds
 * every menu button and feeds the scroll offset to a controller for the top action bar.
 * initButtonProperty then sets values and click handlers, and ends by filling the currency label,
 * the social toggles and the push state. Social connections and sign-out start other activities,
 * whose results return through onActivityResult under request codes 5, 6, 34 and 19. Sign-out
 * unregisters push first, then logs out either through the Google token activity (login type 4) or
 * the server logout request; onSignCompleted rebuilds all buttons.
 */
package com.ixrilin.wishbeen.common.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushConfigure;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushInfo;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.requester.SignRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.setting.view.SettingMenuButton;
import com.ixrilin.wishbeen.common.sign.sns.facebook.FacebookAccessTokenGetterActivity;
import com.ixrilin.wishbeen.common.sign.sns.google.GoogleAccessTokenGetterActivity;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.ExtScrollView;
import com.ixrilin.wishbeen.common.view.MenuButton;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class SettingFragment extends BaseFragment {
    /**
     * Root of the inflated layout; setData looks up layout_content inside it to hide and show the
     * content.
     */
    private View mRootView;
    private View mBtnSignOut;
    private View mLayoutUser;
    private SettingMenuButton mBtnLoginFb;
    private SettingMenuButton mBtnLoginGp;
    private MenuButton mBtnEmail;
    private SettingMenuButton mBtnPush;
    private MenuButton mTvCurrency;
    private MenuButton mTvLanguage;
    private MenuButton mAccountInfo;
    private MenuButton mTvAbout;
    private MenuButton mTvTerms;
    private MenuButton mTvPolicy;
    private MenuButton mTvFeedback;
    private SettingMenuButton mTvVersion;
    /**
     * Created in each onCreateView with the hosting activity; it reads push state, toggles push
     * and unregisters it at sign-out.
     */
    private PushConfigure mPushInfoHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        mRootView = inflater.inflate(R.layout.activity_setting, container, false);
        setActionBar();

        mPushInfoHelper = new PushConfigure(getBaseActivity());
        mLayoutUser = mRootView.findViewById(R.id.layout_user);
        mBtnLoginFb = (SettingMenuButton) mRootView.findViewById(R.id.btn_signin_fb);
        mBtnLoginGp = (SettingMenuButton) mRootView.findViewById(R.id.btn_signin_gp);
        mBtnEmail = (MenuButton) mRootView.findViewById(R.id.btn_email);
        mBtnPush = (SettingMenuButton) mRootView.findViewById(R.id.btn_notification);
        mTvCurrency = (MenuButton) mRootView.findViewById(R.id.btn_currency);
        mTvLanguage = (MenuButton) mRootView.findViewById(R.id.btn_language);

        // The account info row is shown only when a user is logged in and the request language is
        // exactly "ko-KR"; initButtonProperty applies the same test again, so this branch only
        // sets the state before that runs.
        if(User.getInstance().isLogined() && Initializer.getInstance().locale.getCurrentParamLanguage().equals("ko-KR")) {
            mAccountInfo = (MenuButton) mRootView.findViewById(R.id.btn_account_info);
            mAccountInfo.setValue(getString(R.string.setting_account_info), null);
        } else {
            mAccountInfo = (MenuButton)mRootView.findViewById(R.id.btn_account_info);
            mAccountInfo.setVisibility(View.GONE);
        }
        mTvAbout = (MenuButton) mRootView.findViewById(R.id.btn_introduce);
        mTvAbout.setValue(getString(R.string.main_menu_etc_about), null);
        mTvTerms = (MenuButton) mRootView.findViewById(R.id.btn_terms);
        mTvTerms.setValue(getString(R.string.setting_terms_of_service), null);
        mTvPolicy = (MenuButton) mRootView.findViewById(R.id.btn_rule);
        mTvPolicy.setValue(getString(R.string.setting_privacy_policy), null);
        mTvFeedback = (MenuButton) mRootView.findViewById(R.id.btn_feedback);
        mTvFeedback.setValue(getString(R.string.main_menu_etc_inquiries), null);
        mTvVersion = (SettingMenuButton) mRootView.findViewById(R.id.btn_version);
        mBtnSignOut = mRootView.findViewById(R.id.btn_sign_out);

        // The top action bar is registered with the controller, and every scroll change passes the
        // new vertical offset t to it together with the scroll view.
        final VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
        visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());
        final ExtScrollView scrollView = (ExtScrollView) mRootView.findViewById(R.id.scrollView);
        scrollView.setOnScrollChanged(new ExtScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollStopped() {
            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                visibleLayoutController.setVisibility(scrollView, t);
            }
        });


        // Must run after all the fields above are bound, because it dereferences each of them.
        initButtonProperty();

        return mRootView;
    }

    /**
     * Also rerun by onSignCompleted, so every listener set here replaces the one from the previous
     * run rather than adding to it.
     */
    private void initButtonProperty() {

        /** 회원정보 init **/
        if(User.getInstance().isLogined()) {
            mLayoutUser.setVisibility(View.VISIBLE);
            mBtnSignOut.setVisibility(View.VISIBLE);
            mBtnLoginFb.setValue(R.drawable.ico_social_facebook_00, getResources().getString(R.string.setting_signin_fb), false);
            mBtnLoginGp.setValue(R.drawable.ico_social_google_00, getResources().getString(R.string.setting_signin_gp), false);

            /** 이메일계정 값에 따라 ui 변경 **/
            if (User.getInstance().getStateConnectedEmail().equals("noEmailAccount")) {
                mBtnEmail.setValue(getString(R.string.setting_email_account), null);
            } else {
                mBtnEmail.setValue(User.getInstance().getEmailAddress(), null);
            }

            mBtnSignOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sign-out starts only after the user confirms the dialog.
                    getBaseActivity().dialogs.showConfirmDialog(R.string.message_006, new OnDialogBtnClickListener() {
                        @Override
                        public void onClick() {
                            unregisterPushAndLogout();
                        }
                    });
                }
            });
        } else {
            mLayoutUser.setVisibility(View.GONE);
            mBtnSignOut.setVisibility(View.GONE);
        }

        /** 화폐 **/
        mTvCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), CurrencySettingActivity.class);
                startActivity(intent);
            }
        });

        /** 언어 **/
        mTvLanguage.setValue(Initializer.getInstance().locale.getCurrentLocaleName(), null);
        mTvLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), LanguageSettingActivity.class);
                // Request code 19 comes back to onActivityResult, which restarts the app through
                // MainActivity when the result is RESULT_OK.
                startActivityForResult(intent, 19);
            }
        });

        /** 버전 정보 **/
        final String packageName = BaseWishBeenApplication.context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            // Reads the version of the app's own package; a NameNotFoundException is rethrown
            // unchecked.
            packageInfo = BaseWishBeenApplication.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch(final PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        mTvVersion.setValue(-1, getString(R.string.setting_version), packageInfo.versionName, false, false);
        mTvVersion.setClickable(false);

        /** fb login on/off **/
        mBtnLoginFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle's current state picks the action: when on, it sends a disconnect
                // request for provider "fa"; when off, it opens the Facebook token activity, and
                // the result arrives under request code 5.
                if(mBtnLoginFb.isOn()) {
                    disconnectSns("fa");
                } else {
                    Intent intent = new Intent(getContext(), FacebookAccessTokenGetterActivity.class);
                    startActivityForResult(intent, 5);
                }
            }
        });

        /** gp login on/off **/
        mBtnLoginGp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as Facebook, with provider code "go" and request code 6.
                if(mBtnLoginGp.isOn()) {
                    disconnectSns("go");
                } else {
                    Intent intent = new Intent(getContext(), GoogleAccessTokenGetterActivity.class);
                    startActivityForResult(intent, 6);
                }
            }
        });

        /** 이메일계정 사용자 정보 수정  **/
        mBtnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getBaseActivity(), SettingEmailActivity.class);
                startActivity(it);
            }
        });

        /** 푸쉬 알림 on, off **/
        mBtnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().showLoadingView();
                // The target state is computed before the request. onSuccess flips the toggle from
                // whatever state it shows at that moment. onError passes the exception to the
                // activity's handler.
                final boolean willChangetStatus = !mBtnPush.isOn();
                mPushInfoHelper.setPushOnOff(willChangetStatus, new PushConfigure.PushConfigureListener() {
                    @Override
                    public void onError(Exception e) {
                        getBaseActivity().handleException(e);
                    }
                    @Override
                    public void onSuccess() {
                        getBaseActivity().hideLoadingView();
                        mBtnPush.setOn(!mBtnPush.isOn());
                    }
                });
            }
        });

        /** 계정정보 **/
        mAccountInfo.setVisibility(User.getInstance().isLogined() && Initializer.getInstance().locale.getCurrentParamLanguage().equals("ko-KR") ? View.VISIBLE : View.GONE);
        if(Initializer.getInstance().locale.getCurrentParamLanguage().equals("ko-KR")) {
            mAccountInfo.setValue(getString(R.string.setting_account_info), null);
            mAccountInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getBaseActivity(), AccountInfoActivity.class);
                    startActivity(intent);
                }
            });
        }

        /** 소개 **/
        mTvAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), AboutWebviewActivity.class);
                startActivity(intent);
            }
        });

        /** 서비스이용약관 **/
        mTvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), SimpleWebviewActivity.class);
                intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_TERMS_OF_SERVICE);
                startActivity(intent);
            }
        });

        /** 개인정보 취급방침 **/
        mTvPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseActivity(), SimpleWebviewActivity.class);
                intent.putExtra("screen_type", SimpleWebviewActivity.PAGE_PRIVACY_POLICY);
                startActivity(intent);
            }
        });

        /** 피드백 보내기 **/
        mTvFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WishBeenUtils.sendFeedback(getBaseActivity());
            }
        });

        // Order: currency label, then the social toggles (already reset to off above for a
        // logged-in user), then the asynchronous push request, which hides the content until it
        // answers.
        setCurrentCurrency();
        resetControllsAsSign();
        setData();
    }


    /*********************************
     *
     *  UPDATE CONTROLL
     *
     *********************************/
    /**
     * <pre>
     *  현재 세팅되어 있는 화폐로 button value 재설정
     * </pre>
     **/
    @SuppressLint("DefaultLocale")
    public void setCurrentCurrency() {
        // Scans the currency list for the first entry whose "value" equals the current currency
        // value and shows that entry's "currency" text. For example, with a current value of 2 and
        // entries of value 1 and 2, the second entry's text becomes the label. If nothing matches,
        // the label is left unchanged. onResume calls this, so the label picks up a change made in
        // CurrencySettingActivity.
        ArrayNode currencies = Initializer.getInstance().currencies.get();
        int currencyValue = Initializer.getInstance().currencies.getCurrentCurrencyValue();
        int size = currencies.size();

        for(int i = 0; i < size; i++) {
            if(currencies.get(i).get("value").asInt() == currencyValue) {
                String currency = currencies.get(i).get("currency").asText();
                mTvCurrency.setValue(currency, null);
                break;
            }
        }
    }

    /**
     *<pre>
     *1.연결된 sns에 따른 on/off 기능 재설정
     *
     * </pre>
     **/
    private void resetControllsAsSign() {
        // Only turns toggles on, never off; it relies on initButtonProperty having set both to off
        // first. Provider codes other than "fa" and "go" are ignored, and nothing happens when no
        // user is logged in.
        if(User.getInstance().isLogined()) {
            JsonNode providers = User.getInstance().getProviders();
            int length = providers.size();
            for(int i=0; i<length; i++){
                String providerCode = providers.get(i).get("provider").asText();
                if(providerCode.equals("fa")) {
                    mBtnLoginFb.setOn(true);
                }else if(providerCode.equals("go")) {
                    mBtnLoginGp.setOn(true);
                }
            }

        }
    }

    /**
     * ActionBar 설정
     */
    private void setActionBar() {
        // Casts the top action bar to WishBeenDefaultActionBar and resets it before setting the
        // settings title and hiding both right buttons.
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar)getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.title_settings);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    /*********************************
     *
     *  DATA REQUEST
     *
     *********************************/
    /** 설정 data 조회**/
    private void setData(){
        // Content stays hidden behind the loading view until the push info arrives.
        getBaseActivity().showLoadingView();
        mRootView.findViewById(R.id.layout_content).setVisibility(View.GONE);
        mPushInfoHelper.getPushInfo(new DefaultEventListener<PushInfo>() {
            @Override
            public void onEvent(final PushInfo info) {
                // The loading view is hidden before the isAdded check. getResources throws on a
                // fragment that is no longer attached, so the callback stops there.
                getBaseActivity().hideLoadingView();
                if(isAdded() == false) {
                    return;
                }
                // The toggle ends up equal to info.isOn(), because the double negation cancels
                // out. A null info shows push as off.
                if(info != null) {
                    final boolean isPushDataNotUpdated = !info.isOn();
                    mBtnPush.setValue(-1, getResources().getString(R.string.setting_push_noti), !isPushDataNotUpdated);
                } else {
                    mBtnPush.setValue(-1, getResources().getString(R.string.setting_push_noti), false);
                }
                mRootView.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * <pre>
     * 1. push가 등록되어있다면 삭제한다.
     * 2. 삭제 결과와 상관없이 logout 처리한다.
     * </pre>
     **/
    private void unregisterPushAndLogout() {

        // Push unregistration runs before logout. Both callbacks pick the logout path the same
        // way, so a failed unregistration is only logged and logout still happens.
        getBaseActivity().showLoadingView();
        mPushInfoHelper.unregisterUserPush(new PushConfigure.PushConfigureListener() {
            @Override
            public void onError(Exception e) {
                Log.e(BaseWishBeenApplication.packageName, e.getMessage(), e);
                if(Initializer.getInstance().account.getLoginType() == 4) {
                    logoutGoogle();
                } else {
                    logout();
                }
            }
            @Override
            public void onSuccess() {
                if(Initializer.getInstance().account.getLoginType() == 4) {
                    logoutGoogle();
                } else{
                    logout();
                }
            }
        });
    }

    /** logout **/
    private void logout() {
        // On success, the stored login is cleared and the locale is updated to the current locale.
        // Sign completion is broadcast with false only after that update reports back.
        new SignRequester.Logout(this).req(new Requester.OnRequestFinishListener() {
            /** 성공 **/
            @Override
            public void onSuccess(final Response response) {
                /** 계정정보 등 session삭제 **/
                Initializer.getInstance().account.clearLogin();

                /** 현재 locale로 다시 갱신한 뒤 sign 완료 알림 **/
                Initializer.getInstance().locale.updateLocale(getBaseActivity(), Initializer.getInstance().locale.getCurrentLocale(), new DefaultEventListener<Locale>() {
                    @Override
                    public void onEvent(Locale objectValue) {
                        BroadcastHandler.sendSignComplete(getContext(), false);
                    }
                });

            }
        });
    }

    /** 구글 클라이언트 api용으로 logout **/
    private void logoutGoogle() {
        // Opens the Google token activity with "isSignOut" set to true. On RESULT_OK, request code
        // 34 makes onActivityResult call logout, so the server logout follows the Google sign-out.
        Intent intent = new Intent(getContext(), GoogleAccessTokenGetterActivity.class);
        intent.putExtra("isSignOut", true);
        startActivityForResult(intent, 34);
    }


    /** 외부 sns계정과의 연결 끊기 **/
    private void disconnectSns(String providerCode) {
        // The provider code ("fa" or "go") is the only request parameter.
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(SignRequester.AccountDisconnectionWithSns.PARAM_PROVIDER_CODE, providerCode);

        getBaseActivity().showLoadingView();
        new SignRequester.AccountDisconnectionWithSns(this, params).req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                getBaseActivity().hideLoadingView();

                // The success handler reads the provider code back from the response's query
                // parameters, then turns off the matching toggle and calls reset(null) on the
                // user.
                String providerCode = (String) response.httpQuery.getParam().get(SignRequester.AccountDisconnectionWithSns.PARAM_PROVIDER_CODE);
                if(providerCode.equals("fa")){
                    mBtnLoginFb.setOn(false);
                }else if(providerCode.equals("go")){
                    mBtnLoginGp.setOn(false);
                }
                User.getInstance().reset(null);
            }
        });
    }


    /*********************************
     *
     *  ACTION
     *
     *********************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored for every request code, and unknown codes fall
        // through to default.
        switch (requestCode) {
            case 5:
                if(resultCode == Activity.RESULT_OK){
                    // The Facebook activity returns an "accessToken" extra, which is sent as the
                    // connection request parameter. On success the toggle is switched on and the
                    // user is reset.
                    final String accessToken = data.getStringExtra("accessToken");
                    HashMap<UUID, Object> params = new HashMap<>();
                    params.put(SignRequester.AccountConnectionWithFacebook.PARAM_ACCESS_TOKEN, accessToken);

                    getBaseActivity().showLoadingView();
                    new SignRequester.AccountConnectionWithFacebook(this, params).req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            mBtnLoginFb.setOn(true);
                            User.getInstance().reset(null);
                            getBaseActivity().hideLoadingView();
                        }
                    });
                }
                break;
            case 6:
                if(resultCode == Activity.RESULT_OK){
                    // The Google activity returns a "code" extra rather than a token, and it is
                    // sent as the connection parameter.
                    String codeGoogle = data.getStringExtra("code");
                    HashMap<UUID, Object> params = new HashMap<>();
                    params.put(SignRequester.AccountConnectionWithGoogle.PARAM_CODE, codeGoogle);

                    getBaseActivity().showLoadingView();
                    new SignRequester.AccountConnectionWithGoogle(this, params).req(new Requester.OnRequestFinishListener() {
                        @Override
                        public void onSuccess(Response response) {
                            mBtnLoginGp.setOn(true);
                            User.getInstance().reset(null);
                            getBaseActivity().hideLoadingView();
                        }
                    });
                }
                break;
            case 34:
                if(resultCode == Activity.RESULT_OK){
                    logout();
                }
                break;
            case 19 :
                // A successful language choice restarts the app, which assumes the hosting
                // activity is a MainActivity.
                if(resultCode == Activity.RESULT_OK){
                    ((MainActivity) getBaseActivity()).restartApp();
                }
                break;
            default:
        }
    }

    /*********************************
     *
     *  EVENT
     *
     *********************************/
    @Override
    public void onSignCompleted(boolean isFirstLoad) {
        // After any sign-in or sign-out, rebuilds the values, visibility and listeners of all
        // buttons.
        initButtonProperty();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the currency label on each return to this screen.
        setCurrentCurrency();
    }
    @Override
    public void onMyInfoUpdated(BroadcastHandler.MyInfoUpdateCommand command) {
        // Reloads the user first, then updates the email button only in the reload callback, once
        // the new state is available.
        User.getInstance().reset(getBaseActivity(), new DefaultEventListener<Void>() {
            @Override
            public void onEvent(Void objectValue) {
                setEmailSettingButton();
            }
        });
    }

    /**
     * Same label rule as in initButtonProperty: "noEmailAccount" shows the generic label, and
     * anything else shows the address.
     */
    public void setEmailSettingButton(){

        /** 이메일계정 값에 따라 ui 변경 **/
        if (User.getInstance().getStateConnectedEmail().equals("noEmailAccount")) {
            mBtnEmail.setValue(getString(R.string.setting_email_account), null);
        } else {
            mBtnEmail.setValue(User.getInstance().getEmailAddress(), null);
        }
    }

}
