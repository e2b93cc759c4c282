/*
 * Shows a CalendarView, inflated from a layout, inside a themed AlertDialog and hands the picked
 * date to a caller-supplied listener when OK is pressed. Callers build it, optionally call setDate
 * and setOnOkClickListener, then show it. Both buttons dismiss it, and tapping outside cancels it.
 */
package com.ixrilin.wishbeen.common.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CalendarView;

import com.ixrilin.wishbeen.R;

import java.util.Calendar;
import java.util.Date;

public class CalendarDialog {
    private Context mContext;
    private Dialog mDialog;
    private CalendarView mCalendarView;

    private OnDialogBtnClickListener mListener;

    public CalendarDialog(Context context) {
        this(context, -1);
    }

    /**
     * A title of -1 means no title is set; the single-argument constructor passes -1.
     */
    public CalendarDialog(Context context, int title) {
        mContext = context;

        View contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_calendar, null);

        mCalendarView = (CalendarView) contentView.findViewById(R.id.calendar_view);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.WishBeenDialogTheme_Dialog);
        if (title != -1) {
            builder.setTitle(title);
        }
        builder.setView(contentView);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is dismissed before the listener runs, and the listener then gets
                // both callbacks in order: first onClick with the selected Date, then the
                // no-argument onClick, so a subclass can override either one.
                dismiss();
                mListener.onClick(getDate());
                mListener.onClick();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public CalendarView getCalendarView() {
        return mCalendarView;
    }

    public Date getDate() {
        long date = mCalendarView.getDate();
        return new Date(date);
    }

    /**
     * Example: if the minimum date is T and the target is T plus 3 hours, the difference is within
     * one day, so the view moves first to T plus one day and then to the target. A target earlier
     * than the minimum gives a negative difference and takes the same path. Both moves use no
     * animation and center the date.
     */
    public void setDate(Date date) {
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(mCalendarView.getMinDate());
        // Within a day of the minimum date: move the calendar off the minimum first
        if (date.getTime() - today.getTimeInMillis() <= 86400000L) {
            today.add(Calendar.DATE, 1);
            mCalendarView.setDate(today.getTimeInMillis(), false, true);
        }
        mCalendarView.setDate(date.getTime(), false, true);
    }

    public void setOnOkClickListener(OnDialogBtnClickListener listener) {
        mListener = listener;
    }

    public void show() {
        mDialog.show();
    }
}
