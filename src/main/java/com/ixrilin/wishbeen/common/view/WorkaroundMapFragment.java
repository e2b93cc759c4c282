/*
 * Puts a transparent overlay of full size over the map view from SupportMapFragment. The overlay
 * calls the fragment's listener on touch down and touch up, and still passes every event on.
 * setListener must be called before the map is touched, because the overlay calls mListener
 * without a null check.
 */
package com.ixrilin.wishbeen.common.view;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment that reports touch down/up events through a transparent overlay.
 */
public class WorkaroundMapFragment extends SupportMapFragment {

    private OnTouchListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // Added last, so it sits above the map and is offered each touch first.
        FrameLayout frameLayout = new TouchableWrapperLayout(getActivity());
        frameLayout.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        ((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return layout;
    }

    public void setListener(OnTouchListener listener) {
        this.mListener = listener;
    }

    public interface OnTouchListener {
        void onTouch();
    }

    public class TouchableWrapperLayout extends FrameLayout {

        public TouchableWrapperLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // getAction is compared without masking, so only the first finger down and the last
            // finger up match; moves, cancels and extra pointers fall to default.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mListener.onTouch();
                    break;

                case MotionEvent.ACTION_UP:
                    mListener.onTouch();
                    break;

                default:
                    break;
            }

            // The empty overlay does not consume the event, so the map underneath still receives
            // the whole gesture.
            return super.dispatchTouchEvent(event);
        }
    }
}
