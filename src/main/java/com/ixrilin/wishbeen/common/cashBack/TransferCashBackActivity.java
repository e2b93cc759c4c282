/*
 * Hosts TransferCashBackFragment in the default wrapper layout, with a top action bar that shows a
 * back button.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class TransferCashBackActivity extends BaseActivity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.wrapper_default);

        setDefaultTopActionBar(true).showLeftBackBtn();

        // replace puts the fragment into the layout_view_holder container.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_view_holder,
                new TransferCashBackFragment()).commit();
    }
}
