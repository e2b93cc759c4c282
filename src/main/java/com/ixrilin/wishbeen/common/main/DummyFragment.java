/*
 * Fragment with no logic of its own: it inflates the fragment_dummy layout without attaching it to
 * the container and returns it.
 */
package com.ixrilin.wishbeen.common.main;

import androidx.fragment.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilin.wishbeen.R;

public class DummyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dummy, container, false);
        return v;
    }
}
