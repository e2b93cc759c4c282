package com.ixrilin.wishbeen.common.hotel;

/**
 * Told when the hotel search's dates or rooms change.
 */
public interface HotelToolEventListener {
    void onChangedCheckInOutDate();

    void onChangedRoomInfo();

    void updatedInfo();
}
