/*
 * Hosts ApplyTravelWriterFragment in the default wrapper layout, placing it in layout_view_holder
 * under a top action bar that has a back button.
 */
package com.ixrilin.wishbeen.common.travelWriter;

import androidx.fragment.app.FragmentTransaction;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class ApplyTravelWriterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.layout_view_holder, new ApplyTravelWriterFragment());
        ft.commit();
    }
}
