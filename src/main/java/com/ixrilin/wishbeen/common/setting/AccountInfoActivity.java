package com.ixrilin.wishbeen.common.setting;

import a.k.a.j;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;

public class AccountInfoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);
        setDefaultTopActionBar(true).showLeftBackBtn();

        // Runs on every onCreate, whether or not savedInstanceState is null.
        j fm = (j) getSupportFragmentManager();
        a.k.a.a_2 tr = new a.k.a.a_2(fm);
        tr.p(R.id.layout_view_holder, new AccountInfoFragment());
        tr.c();
    }
}
