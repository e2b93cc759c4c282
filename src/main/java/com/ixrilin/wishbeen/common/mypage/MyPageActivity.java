/*
 * Hosts MyPageFragment in the default wrapper layout under an action bar with a back button. It
 * forwards the intent's "active" extra as the fragment's "active" argument so the page opens on
 * the matching tab.
 */
package com.ixrilin.wishbeen.common.mypage;

import android.os.Bundle;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;

public class MyPageActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_default);

        //top action bar 추가
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(true);
        actionBar.showLeftBackBtn();



        String strActiveItem = getIntent().getStringExtra("active");


        // A bundle is created only for a non-empty value; otherwise the fragment gets null
        // arguments and starts on its first tab.
        Bundle mBundle = null;
        if (strActiveItem != null && !strActiveItem.isEmpty()) {
            mBundle = new Bundle();
            mBundle.putString("active", strActiveItem);
        }

        MyPageFragment fragment = new MyPageFragment();
        fragment.setArguments(mBundle);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.layout_view_holder,
                        fragment,
                        null)
                .commit();
    }

}
