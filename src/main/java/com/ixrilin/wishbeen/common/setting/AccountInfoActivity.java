/*
 * Hosts AccountInfoFragment in the default wrapper layout, under an action bar with a back button.
 */
package com.ixrilin.wishbeen.common.setting;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class AccountInfoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        // replace puts the fragment in the holder view, and the transaction is not added to the
        // back stack.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tr = fm.beginTransaction();
        tr.replace(R.id.layout_view_holder, new AccountInfoFragment());
        tr.commit();
    }
}
