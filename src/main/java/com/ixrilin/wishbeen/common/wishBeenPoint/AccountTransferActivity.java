/*
 * Hosts the account transfer screen. It sets the default wrapper layout with a back-button top
 * bar, then places a new AccountTransferFragment into the layout_view_holder container.
 */
package com.ixrilin.wishbeen.common.wishBeenPoint;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class AccountTransferActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wrapper_default);
        // The top bar is set up here before the fragment is committed, because the fragment's
        // setActionBar casts and configures it when its view is created.
        setDefaultTopActionBar(true).showLeftBackBtn();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.replace(R.id.layout_view_holder, new AccountTransferFragment());
        ft.commit();
    }

}
