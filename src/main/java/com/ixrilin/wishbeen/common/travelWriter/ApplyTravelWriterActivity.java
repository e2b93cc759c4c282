package com.ixrilin.wishbeen.common.travelWriter;

import a.k.a.j;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class ApplyTravelWriterActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        // Puts ApplyTravelWriterFragment into the wrapper layout's view holder under the
        // back-button action bar.
        a.k.a.a_2 ft = new a.k.a.a_2((j) getSupportFragmentManager());
        ft.p(R.id.layout_view_holder, new ApplyTravelWriterFragment());
        ft.c();
    }
}
