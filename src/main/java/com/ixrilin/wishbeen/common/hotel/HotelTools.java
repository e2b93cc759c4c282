/*
 * Keeps app-wide hotel search state in static fields: check-in and check-out dates, a JSON list of
 * rooms, a reservation toggle and the listener to notify. Getters fill defaults lazily. getRooms
 * creates one room for two adults, and the date getters call initCheckInCheckOut, which replaces
 * an invalid pair with today+7 and today+8. openCheckIn and openCheckOut show a range-limited
 * CalendarDialog and, on OK, store the chosen date and call currentHotelToolListener. openRoomInfo
 * starts RoomInfoActivity, which reports room changes through the same listener. All day
 * arithmetic goes through daysBetweenDate, which compares calendar dates and ignores clock time.
 */
package com.ixrilin.wishbeen.common.hotel;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.content.Intent;
import android.content.res.Resources;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.dialog.CalendarDialog;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 해당앱에서만 유일하게 관리하는 호텔 정보
 */
public class HotelTools {
    /**
     * Set to true whenever dates are assigned by a default or by both setters; nothing here sets
     * it back to false.
     */
    private static boolean gIsInit;
    private static Date checkIn;
    private static Date checkOut;
    private static ObjectNode roomInfos;
    private static boolean isShowEnableReservation = true;

    /**
     * Each open* call replaces this, and the OK handlers and RoomInfoActivity read it only when
     * they fire, so the most recent opener is the one notified.
     */
    public static HotelToolEventListener currentHotelToolListener;

    /**
     * Builds a new node on each call so rooms never share objects; adding to one room cannot
     * change another.
     */
    public static ObjectNode getInitRoomInfo() {
        ObjectNode ret = new ObjectMapper().createObjectNode();
        ret.put("adults", 2);
        ret.put("children", 0);
        ret.put("ages", new ObjectMapper().createArrayNode());
        return ret;
    }

    /**
     * 호텔 정리
     */
    public static ArrayNode getRooms() {
        // Created on first use and never cleared here, so room edits persist for the life of the
        // process.
        if (roomInfos == null) {
            roomInfos = JsonUtils.createObjectNode();
            ArrayNode rooms = JsonUtils.createArrayNode();
            rooms.add(getInitRoomInfo());
            roomInfos.put("rooms", rooms);
        }
        return (ArrayNode) roomInfos.get("rooms");
    }

    public static void addRoom() {
        ArrayNode rooms = getRooms();
        rooms.add(getInitRoomInfo());
    }

    public static void removeRoom(int idx) {
        ArrayNode rooms = getRooms();
        rooms.remove(idx);
    }

    public static boolean isInit() {
        return gIsInit;
    }

    /**
     * Valid only when both dates exist, check-in is today or later, and check-out is at least one
     * calendar day after check-in; for example, check-in today with check-out tomorrow gives 0 and
     * then 1, which is true.
     */
    public static boolean checkCheckInCheckout() {
        if (checkIn == null || checkOut == null) {
            return false;
        }
        Date that = Calendar.getInstance().getTime();
        long result = daysBetweenDate(that, checkIn);

        if (result < 0) {
            return false;
        }

        result = daysBetweenDate(checkIn, checkOut);
        return result > 0;
    }

    public static String getCheckIn() {
        // Reading a date can overwrite stored dates that have become invalid, for example a
        // check-in now in the past.
        initCheckInCheckOut();
        return setDateToYYYYMMDD(checkIn);
    }

    public static String getCheckOut() {
        initCheckInCheckOut();
        return setDateToYYYYMMDD(checkOut);
    }

    public static String getCheckInLabel() {
        initCheckInCheckOut();
        return setDateFormatString(checkIn);
    }

    public static String getCheckOutLabel() {
        initCheckInCheckOut();
        return setDateFormatString(checkOut);
    }

    /**
     * Sums guests across all rooms, so two default rooms read as rooms 2, adults 4, children 0
     * with localized words. Each room must carry numeric adults and children fields.
     */
    public static String getRoomInfoLabel() {
        ArrayNode rooms = getRooms();
        int roomInt = rooms.size();
        int adultInt = 0;
        int childrenInt = 0;
        for (int i = 0; i < rooms.size(); i++) {
            JsonNode room = rooms.get(i);
            adultInt += room.get("adults").asInt();
            childrenInt += room.get("children").asInt();
        }

        Locale locale = Locale.getDefault();
        Resources res = BaseWishBeenApplication.getInstance().getResources();

        return String.format(locale,
                "%s %d, %s %d, %s %d",
                res.getString(R.string.rooms),
                roomInt,
                res.getString(R.string.adult),
                adultInt,
                res.getString(R.string.children),
                childrenInt);
    }

    /**
     * 신규 오픈시 디폴트 날짜를 설정한다.
     */
    public static void initCheckInCheckOut() {

        // Keeps a valid user choice; only a missing or invalid pair is replaced.
        if (checkCheckInCheckout()) {
            return;
        }

        gIsInit = true;

        Date today = Calendar.getInstance().getTime();
        // Opening on day 1 gives check-in on day 8 and check-out on day 9, one night a week ahead.
        checkIn = addDay(7, today);
        checkOut = addDay(8, today);

    }

    /**
     * 호텔 리스트에서 읽기전용용 날짜 정리
     */
    public static void initCheckInCheckOutWithToday() {
        // Checks only for null, unlike initCheckInCheckOut, so earlier dates are kept even if they
        // are now in the past.
        if (checkIn != null && checkOut != null) {
            return;
        }

        gIsInit = true;

        Date today = Calendar.getInstance().getTime();
        checkIn = today;
        checkOut = addDay(1, checkIn);
    }

    /**
     * 체크인 날짜 정리
     */
    public static void openCheckIn(final BaseActivity parent, final HotelToolEventListener listener) {

        final CalendarDialog checkInCalendar = new CalendarDialog(parent);
        OnDialogBtnClickListener onOkClick = new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                // Check-out is reset to the day after the stored check-in, so picking a new
                // check-in always yields a one-night stay.
                setCheckIn(checkInCalendar.getDate());
                setCheckOut(addDay(1, checkIn));
                currentHotelToolListener.onChangedCheckInOutDate();
            }
        };

        checkInCalendar.setOnOkClickListener(onOkClick);

        // Check-in can run from today through 365 days ahead.
        setCheckInCheckOutMinMaxDate(checkInCalendar, 0, 365);
        checkInCalendar.setDate(checkIn);
        checkInCalendar.show();
        // 인터페이스 연결, 클릭시 해당 액티비티 호출부분 넣기
        currentHotelToolListener = listener;
    }

    /**
     * 체크아웃 날짜 정리
     */
    public static void openCheckOut(final BaseActivity parent, final HotelToolEventListener listener) {

        final CalendarDialog checkOutCalendar = new CalendarDialog(parent);
        OnDialogBtnClickListener onOkClick = new OnDialogBtnClickListener() {

            @Override
            public void onClick() {

                setCheckOut(checkOutCalendar.getDate());
                long diffDay = daysBetweenDate(checkIn, checkOut);

                // Stays must be 1 to 31 nights; otherwise check-in moves to the night before
                // check-out. For example, check-in on day 10 with check-out chosen on day 5 gives
                // -5, so check-in becomes day 4.
                if (diffDay <= 0 || diffDay > 31) {
                    setCheckIn(addDay(-1, checkOut));
                }

                currentHotelToolListener.onChangedCheckInOutDate();

            }
        };

        checkOutCalendar.setOnOkClickListener(onOkClick);

        // Check-out can run from tomorrow; the end limit counts from that start date, so it falls
        // 367 days from today.
        setCheckInCheckOutMinMaxDate(checkOutCalendar, 1, 366);

        checkOutCalendar.setDate(checkOut);
        checkOutCalendar.show();

        // Assigned after show(); the OK handler reads the field only when clicked, so the new
        // listener is in place by then.
        currentHotelToolListener = listener;
    }

    /**
     * 체크 인 아웃 최소, 최대 날짜를 설정한다.
     */
    public static void setCheckInCheckOutMinMaxDate(CalendarDialog calendarDialog, int fromAddDate, int lastAddDate) {
        // The minimum is today plus fromAddDate at 00:00:00, and the maximum is that minimum plus
        // lastAddDate at 23:59:59, so the whole last day can be picked.
        Calendar minDate = Calendar.getInstance();
        minDate.setTime(addDay(fromAddDate, minDate.getTime()));
        minDate.set(Calendar.HOUR_OF_DAY, 0);
        minDate.set(Calendar.MINUTE, 0);
        minDate.set(Calendar.SECOND, 0);


        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(addDay(lastAddDate, minDate.getTime()));
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);
        maxDate.set(Calendar.SECOND, 59);

        long minTime = minDate.getTimeInMillis();
        long maxTime = maxDate.getTimeInMillis();

        calendarDialog.getCalendarView().setMaxDate(maxTime);
        calendarDialog.getCalendarView().setMinDate(minTime);
    }

    /**
     * A date before today is silently ignored. An accepted date keeps its day and minutes, but its
     * hour is set to 12.
     */
    public static void setCheckIn(Date date) {
        // 현재보다 이전날짜선택 불가
        if (daysBetweenDate(Calendar.getInstance().getTime(), date) < 0) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        HotelTools.checkIn = calendar.getTime();

        if (HotelTools.checkIn != null && HotelTools.checkOut != null) {
            gIsInit = true;
        }
    }

    public static void setCheckOut(Date date) {
        // 현재보다 이전날짜선택 불가
        if (daysBetweenDate(Calendar.getInstance().getTime(), date) < 0) {
            return;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        HotelTools.checkOut = calendar.getTime();

        if (HotelTools.checkIn != null && HotelTools.checkOut != null) {
            gIsInit = true;
        }
    }

    /**
     * A null date formats as today, using the default locale.
     */
    public static String setDateToYYYYMMDD(Date date) {
        if (date == null) {
            date = Calendar.getInstance().getTime();
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        return fmt.format(date);
    }

    public static String setDateFormatString(Date date) {
        if (date == null) {
            date = Calendar.getInstance().getTime();
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy. MM. dd (E)");
        String dateStr = formatter.format(date);
        return dateStr;
    }

    /**
     * Both dates are cut to yyyy-MM-dd and parsed back to midnight, then the difference is divided
     * by one day and rounded. Day 1 at 23:00 against day 2 at 01:00 therefore gives 1, and a
     * one-hour daylight-saving shift rounds away. A null date counts as today, and a parse failure
     * returns 0.
     */
    public static long daysBetweenDate(Date dateA, Date dateB) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

        String dateAStr = setDateToYYYYMMDD(dateA);
        String dateBStr = setDateToYYYYMMDD(dateB);

        try {
            Date before = fmt.parse(dateAStr);
            Date after = fmt.parse(dateBStr);
            long diffDays = after.getTime() - before.getTime();
            return Math.round(diffDays / (double) TimeUnit.DAYS.toMillis(1));
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * A negative days value moves the date backwards; openCheckOut relies on this with -1.
     */
    public static Date addDay(int days, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static void toggleEnableResvation() {
        isShowEnableReservation = !isShowEnableReservation;
    }

    public static boolean getEnableResvation() {
        return isShowEnableReservation;
    }

    public static void openRoomInfo(BaseActivity activity, HotelToolEventListener listener) {
        int reqCode = 38;
        Intent intent = new Intent(activity, RoomInfoActivity.class);
        activity.startActivityForResult(intent, reqCode);
        // The listener is stored for RoomInfoActivity, which calls it from onPause.
        currentHotelToolListener = listener;
    }
}
