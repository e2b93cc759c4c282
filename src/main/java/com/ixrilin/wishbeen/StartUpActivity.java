/*
 * Supplies the concrete parts of the splash screen: six cover drawables for the base class to
 * choose from, the startup sequence in onCreate, and the launch of MainActivity as the final
 * handoff.
 */
package com.ixrilin.wishbeen;

import android.content.Intent;
import android.os.Bundle;

import com.ixrilin.wishbeen.common.BaseStartUpActivity;
import com.ixrilin.wishbeen.common.main.MainActivity;

public class StartUpActivity extends BaseStartUpActivity {
    private static final int[] mBgImgs;

    static {
        mBgImgs = new int[] {
                R.drawable.img_cover_00,
                R.drawable.img_cover_01,
                R.drawable.img_cover_02,
                R.drawable.img_cover_03,
                R.drawable.img_cover_04,
                R.drawable.img_cover_04
        };
    }
    @Override
    public int[] getIntroImages() {
        return mBgImgs;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prepare() runs after super.onCreate has set the layout and picked the cover, and checks
        // the network and version before any handoff.
        super.prepare();
    }

    @Override
    public void startWishbeen() {
        startActivity(new Intent(StartUpActivity.this, MainActivity.class));
    }
}
