/*
 * Creates a plan through the registration form, and checks each refusal dialog before the save
 * succeeds. It then edits a seeded plan in edit mode: basic info, text, publish state, spots added
 * from the map and moved in time, and a post written and purged. editMyPlan reaches edit mode
 * through the detail menu, editMenu uses the second right-hand button, and saved waits for the
 * backend and for the loading view to clear. Times on the backend count half hours from 6 AM, as
 * pick's worked cases show.
 */
package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CalendarView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.android.gms.maps.model.Marker;
import com.ixrilin.wishbeen.common.common.datePicker.DateTimePickerActivity;
import com.ixrilin.wishbeen.common.post.transaction.PlanPostRegActivity;
import com.ixrilin.wishbeen.common.spot.search.map.SpotMapActivity;
import com.ixrilin.wishbeen.common.view.wishBeen.WishbeenPicker;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanEditContentActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 16 and 17: a new plan, and the changes of its owner. */
public class PlanEditTest extends AppTest {
    /** A date picked in the calendar that the row opens, days after today. */
    static void pickDate(android.view.View row, int days) {
        // Adds the days to today and delegates to the Calendar overload.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        pickDate(row, day);
    }

    static void pickDate(android.view.View row, Calendar day) {
        click(row);
        ((CalendarView) dialog().findViewById(R.id.calendar_view)).setDate(day.getTimeInMillis(), false, true);
        pressDialog(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void aNewPlanIsCheckedSavedAndOpenedForEditing() throws Exception {
        MainActivity main = startLoggedIn("kim");
        drawer(main, R.id.layout_new_plan);
        PlanBasicInfoRegActivity form = next(main, PlanBasicInfoRegActivity.class);
        android.view.View save = form.getTopActionBar().findViewById(R.id.img_actionBar_right2);

        // Saving with no name is refused with message_112.
        click(save);
        assertTrue(dialogText().contains(string(R.string.message_112)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        type((EditText) form.findViewById(R.id.txt_plan_name), "Autumn in Kyoto");

        pickDate(form.findViewById(R.id.layout_departure_date), 10);
        // An arrival 8 days out comes before the departure 10 days out, so the next save is
        // refused with message_082.
        pickDate(form.findViewById(R.id.layout_arrival_date), 8);
        click(save);
        assertTrue(dialogText().contains(string(R.string.message_082)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        pickDate(form.findViewById(R.id.layout_arrival_date), 12);

        click(save);
        // With valid dates, saving is still refused with message_111 until a theme such as Food is
        // chosen.
        assertTrue(dialogText().contains(string(R.string.message_111)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        tap(form, "Food");
        click(form.findViewById(R.id.layout_number_of_people));
        tap(dialog().getWindow().getDecorView(), string(R.string.number_of_people, 4));
        click(form.findViewById(R.id.layout_publicPrivate));
        tap(dialog().getWindow().getDecorView(), string(R.string.txt_private));

        click(save);
        assertTrue(dialogText().contains(string(R.string.message_059)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        PlanDetailActivity plan = next(form, PlanDetailActivity.class);
        assertTrue(plan.isEditMode);
        assertShows(plan, "Autumn in Kyoto");
        JsonNode saved = server.list("plan").get(0);
        Calendar departure = Calendar.getInstance();
        departure.add(Calendar.DATE, 10);
        // %tF formats the departure day as year-month-day, the form of startDay.
        assertEquals(String.format("%tF", departure), saved.get("startDay").asText());
        // The trip runs from 10 to 12 days ahead, counted inclusively: 12 - 10 + 1 = 3 days.
        assertEquals(3, saved.get("maxDay").asInt());
        // The Food theme is stored as tag 2.
        assertEquals("[2]", saved.get("tags").toString());
        assertEquals(4, saved.get("persons").asInt());
        assertEquals(false, saved.get("publish").asBoolean());
    }

    /** The owner's plan on its detail screen, in edit mode from its menu. */
    PlanDetailActivity editMyPlan() throws Exception {
        startLoggedIn("kim");
        // The seeded plan belongs to kim (me), so its menu offers modify.
        PlanDetailActivity plan = PlanDetailTest.openPlan(PlanDetailTest.detailedPlan(me));
        assertShows(plan, "Two days in Seoul", "Guard change");
        PlanDetailTest.menu(plan, R.string.post_menu_modify);
        // Edit mode switches after the menu tap, so callers receive the plan only once it is set.
        waitFor(() -> plan.isEditMode);
        return plan;
    }

    static void editMenu(PlanDetailActivity plan, int item) {
        // editMenu uses the second right-hand button, which holds the edit-mode menu, unlike
        // PlanDetailTest.menu.
        click(plan.getTopActionBar().findViewById(R.id.img_actionBar_right2));
        tapMenu(string(item));
    }

    @Test
    public void theBasicsAndTheTextOfAPlanChangeAShorterTripIsConfirmedAndItIsMadePrivate() throws Exception {
        PlanDetailActivity plan = editMyPlan();
        editMenu(plan, R.string.title_travel_basic_info);
        PlanBasicInfoModActivity basics = next(plan, PlanBasicInfoModActivity.class);
        assertEquals("Two days in Seoul", ((EditText) basics.findViewById(R.id.txt_plan_name)).getText().toString());
        type((EditText) basics.findViewById(R.id.txt_plan_name), "One day in Seoul");
        Calendar start = Calendar.getInstance();
        start.set(2027, Calendar.MARCH, 1);
        pickDate(basics.findViewById(R.id.layout_arrival_date), start);
        click(basics.getTopActionBar().findViewById(R.id.img_actionBar_right2));
        // The first dialog after saving is accepted without reading its text. The second must be
        // message_067.
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(string(R.string.message_067)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        AppHost.returnResult(plan, basics);
        // The new dates leave one day, so maxDay 1 marks the save. Day two and its spot are
        // dropped from events and from the screen.
        waitFor(() -> server.list("plan").get(0).get("maxDay").asInt() == 1);
        JsonNode saved = server.list("plan").get(0);
        assertEquals("One day in Seoul", saved.get("name").asText());
        assertEquals(1, saved.get("events").size());
        assertShows(plan, "One day in Seoul", "Gyeongbokgung Palace");
        waitFor(() -> !text(plan).contains("N Seoul Tower"));
        assertTrue(text(plan), !text(plan).contains("N Seoul Tower"));

        editMenu(plan, R.string.plan_menu_content);
        PlanEditContentActivity content = next(plan, PlanEditContentActivity.class);
        type((EditText) content.findViewById(R.id.edt_plan_small_title), "Palaces first");
        type((EditText) content.findViewById(R.id.edt_plan_content), "Then the markets");
        click(content.getTopActionBar().findViewById(R.id.img_actionBar_right));
        AppHost.returnResult(plan, content);
        // The small title is stored as aMessage and the content as detailIntroduction.
        waitFor(() -> "Palaces first".equals(server.list("plan").get(0).path("aMessage").asText()));
        assertEquals("Then the markets", server.list("plan").get(0).path("detailIntroduction").asText());
        assertShows(plan, "Palaces first", "Then the markets");

        // The right-hand button leaves edit mode. Only after that does the detail menu offer
        // making the plan private.
        click(plan.getTopActionBar().findViewById(R.id.img_actionBar_right));
        assertTrue(!plan.isEditMode);
        PlanDetailTest.menu(plan, R.string.txt_private);
        waitFor(() -> !server.list("plan").get(0).get("publish").asBoolean());
        assertEquals(false, server.list("plan").get(0).get("publish").asBoolean());
    }

    /** A value picked in a wheel of the time picker: the wheel turns to it and it is tapped. The wheel takes one turn in 100 ms of its clock. */
    static void pick(WishbeenPicker wheel, String value) {
        int position = 0;
        while (!value.equals(wheel.getAdapter().getItem(position))) position++;
        // Selecting two rows above the value keeps it visible. setSelection is repeated inside
        // waitFor until the first visible row agrees.
        final int top = position - 2;
        waitFor(() -> {
            wheel.setSelection(top);
            return wheel.getFirstVisiblePosition() == top;
        });
        // 200 ms gives the wheel two turns of its clock to settle before the tap.
        idle(200);
        tap(wheel, value);
    }

    @Test
    public void spotsAreAddedFromTheMapMovedInTimeAndTakenOut() throws Exception {
        PlanDetailActivity plan = editMyPlan();
        List<View> addSpot = new ArrayList<>();
        // Only shown add-spot labels are collected. The last one belongs to the last day, so the
        // spot lands in day two (events index 1).
        for (View view : findAll(plan.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && string(R.string.title_add_spot).equals(((TextView) view).getText().toString())) addSpot.add(view);
        }
        click(addSpot.get(addSpot.size() - 1));
        SpotMapActivity map = next(plan, SpotMapActivity.class);
        SpotMapActivity.SpotMapView mapView = (SpotMapActivity.SpotMapView) findAll(map.getWindow().getDecorView(), SpotMapActivity.SpotMapView.class).get(0);
        // The map and its markers load asynchronously. The market's marker is clicked so that its
        // card appears, and tapping the card returns the spot.
        waitFor(() -> mapView.mMap != null && PlanDetailTest.spotsOn(mapView.mMap).contains("Gwangjang Market"));
        for (Marker marker : mapView.mMap.getMarkers()) if ("Gwangjang Market".equals(marker.getTitle())) mapView.mMap.clickMarker(marker);
        click(rowOrCard(map.getWindow().getDecorView(), "Gwangjang Market"));
        AppHost.returnResult(plan, map);

        DateTimePickerActivity time = next(plan, DateTimePickerActivity.class);
        // 17:30 becomes (17 - 6) × 2 + 1 = 23 half hours, as the assertion below checks.
        pick((WishbeenPicker) time.findViewById(R.id.picker_hour), "17");
        pick((WishbeenPicker) time.findViewById(R.id.picker_min), "30");
        click(time.findViewById(R.id.btn_done));
        AppHost.returnResult(plan, time);
        saved(plan, () -> server.list("plan").get(0).get("events").get(1).size() == 2);
        JsonNode added = server.list("plan").get(0).get("events").get(1).get(1);
        assertEquals("sp0000000000seo3", added.get("spotId").asText());
        assertEquals(23, added.get("time").asInt());
        assertShows(plan, "Gwangjang Market");

        TextView card = find(plan.getWindow().getDecorView(), "Gwangjang Market");
        View timeItem = card;
        while (timeItem.getId() != R.id.layout_time_item) timeItem = (View) timeItem.getParent();
        timeItem.performLongClick();
        tapMenu(string(R.string.plan_menu_move_time));
        time = next(plan, DateTimePickerActivity.class);
        // Only the hour changes, so 19:30 becomes (19 - 6) × 2 + 1 = 27.
        pick((WishbeenPicker) time.findViewById(R.id.picker_hour), "19");
        click(time.findViewById(R.id.btn_done));
        AppHost.returnResult(plan, time);
        saved(plan, () -> server.list("plan").get(0).get("events").get(1).get(1).get("time").asInt() == 27);
        assertEquals(27, server.list("plan").get(0).get("events").get(1).get(1).get("time").asInt());

        assertShows(plan, "Gwangjang Market");
        // The plan redraws after the move, so the card is looked up again after the wait rather
        // than reused.
        idle(1000);
        timeItem = find(plan.getWindow().getDecorView(), "Gwangjang Market");
        while (timeItem.getId() != R.id.layout_time_item) timeItem = (View) timeItem.getParent();
        timeItem.performLongClick();
        tapMenu(string(R.string.post_menu_delete));
        assertTrue(dialogText().contains(string(R.string.message_003)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> server.list("plan").get(0).get("events").get(1).size() == 1);
        // The events JSON serves as the failure message.
        assertEquals(server.list("plan").get(0).get("events").toString(), 1, server.list("plan").get(0).get("events").get(1).size());
    }

    @Test
    public void aPostIsWrittenAtASpotOfThePlanAndTakenOutAgain() throws Exception {
        PlanDetailActivity plan = editMyPlan();
        tap(plan, string(R.string.plan_add_post2));
        PlanPostRegActivity post = next(plan, PlanPostRegActivity.class);
        assertShows(post, "Two days in Seoul", "Gyeongbokgung Palace");
        type(field(post, R.string.title_post), "Sunset view");
        type(field(post, R.string.post_write_hint), "Go before seven");
        click(post.getTopActionBar().findViewById(R.id.img_actionBar_right));
        AppHost.returnResult(plan, post);
        // The backend then holds two notes: the seeded one and the new one, both under day one's
        // first event.
        saved(plan, () -> server.list("note").size() == 2);
        assertEquals(2, server.list("plan").get(0).get("events").get(0).get(0).get("notes").size());
        assertShows(plan, "Sunset view", "Go before seven");

        View row = find(plan.getWindow().getDecorView(), "Sunset view");
        while (row.findViewById(R.id.btn_post_purge) == null) row = (View) row.getParent();
        click(row.findViewById(R.id.btn_post_purge));
        assertTrue(dialogText().contains(string(R.string.message_003)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        saved(plan, () -> server.list("plan").get(0).get("events").get(0).get(0).get("notes").size() == 1);
        assertEquals(1, server.list("plan").get(0).get("events").get(0).get(0).get("notes").size());
        waitFor(() -> !text(plan).contains("Sunset view"));
        assertTrue(!text(plan).contains("Sunset view"));
    }

    /** Waits for a change to reach the backend and the plan to show it again. */
    static void saved(PlanDetailActivity plan, java.util.function.BooleanSupplier change) {
        // Both must hold together: the change on the backend, and the loading view hidden once the
        // plan has reloaded.
        waitFor(() -> change.getAsBoolean() && !plan.isLoadingViewShowing());
    }

    /** The card of a spot on a page: the view that takes the tap on its name. */
    static View rowOrCard(View page, String name) {
        View view = find(page, name);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        return view;
    }
}
