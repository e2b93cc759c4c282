package com.ixrilin.wishbeen.common.common.datePicker;

/**
 * The screen that hosts DatePickerFragment: it is told the chosen day, time and duration, or that
 * the choice was cancelled.
 */
public interface DatePickerListener {
    void selectedEventTimeInfo(String id, int originDay, int originTime, int selectedDay, int selectedTime, int selectedDuration);

    void cancel();
}
