/*
 * Fills one page of the sign-in intro pager: it inflates the page layout and sets its background
 * image and short and long texts from resource IDs passed as fragment arguments.
 */
package com.ixrilin.wishbeen.common.sign.view;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;

public class IntroFragment extends Fragment {

    /**
     * Argument keys the pager uses to build each page; only KEY_RES affects what is shown.
     */
    public final static String KEY_RES = "resources";
    public final static String KEY_POSITION = "position";
    private ImageView mBgView;
    private TextView mTvShortDesc;
    private TextView mTvLongDesc;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.view_signin_pager_item, container, false);

        mBgView = (ImageView) view.findViewById(R.id.iv_bg);
        mTvShortDesc = (TextView) view.findViewById(R.id.tv_short_desc);
        mTvLongDesc = (TextView) view.findViewById(R.id.tv_long_desc);

        // Order is [background drawable, short text, long text], so the array needs at least three
        // resource IDs.
        int[] resArgs = getArguments().getIntArray(KEY_RES);
        getArguments().getInt(KEY_POSITION);

        mBgView.setImageResource(resArgs[0]);
        mTvShortDesc.setText(resArgs[1]);
        mTvLongDesc.setText(resArgs[2]);

        return view;
    }
}
