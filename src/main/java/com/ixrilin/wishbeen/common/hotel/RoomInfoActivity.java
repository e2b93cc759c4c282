/*
 * Shows the shared room list from HotelTools through RoomInfoAdapter in a vertical RecyclerView.
 * It saves the rooms' JSON text on creation and compares it on each pause. If the text differs, it
 * calls HotelTools.currentHotelToolListener.onChangedRoomInfo, so that listener must already be
 * set, as openRoomInfo does.
 */
package com.ixrilin.wishbeen.common.hotel;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;

public class RoomInfoActivity extends BaseActivity {

    /**
     * JSON text of the rooms as they were when the screen opened; it is never refreshed.
     */
    private String originalRoomInfo;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.reset();
        actionBar.showTitle(R.string.guest_details);
        actionBar.showLeftBackBtn();
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrapper_recycler_view_default);

        setActionBar();

        RecyclerView recyclerView = findViewById(R.id.listView1);

        ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        RoomInfoAdapter adapter = new RoomInfoAdapter(getBaseActivity());
        recyclerView.setAdapter(adapter);

        // A string snapshot is kept because the adapter edits the shared rooms in place, so
        // comparing text is how changes are detected.
        this.originalRoomInfo = HotelTools.getRooms().toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {

        String nowRoomInfo = HotelTools.getRooms().toString();
        // The snapshot is not updated after a change is reported, so every later pause with
        // changed rooms notifies again.
        if(!this.originalRoomInfo.equals(nowRoomInfo)) {
            HotelTools.currentHotelToolListener.onChangedRoomInfo();
        }

        super.onPause();
    }
}
