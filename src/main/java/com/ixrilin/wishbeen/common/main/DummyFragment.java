package com.ixrilin.wishbeen.common.main;

import a.k.a.d_2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrilin.wishbeen.R;

public class DummyFragment extends d_2 {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dummy, container, false);
        return v;
    }
}
