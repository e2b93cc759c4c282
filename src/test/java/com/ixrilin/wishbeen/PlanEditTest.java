package com.ixrilin.wishbeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CalendarView;
import android.widget.EditText;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.main.MainActivity;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanBasicInfoModActivity;
import com.ixrilin.wishbeen.common.plan.detail.activities.PlanEditContentActivity;
import com.ixrilin.wishbeen.common.plan.transaction.PlanBasicInfoRegActivity;

import org.junit.Test;

import java.util.Calendar;

/** Jobs 16 and 17: a new plan, and the changes of its owner. */
public class PlanEditTest extends AppTest {
    /** A date picked in the calendar that the row opens, days after today. */
    static void pickDate(android.view.View row, int days) {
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

        click(save);
        assertTrue(dialogText().contains(string(R.string.message_112)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        type((EditText) form.findViewById(R.id.txt_plan_name), "Autumn in Kyoto");

        pickDate(form.findViewById(R.id.layout_departure_date), 10);
        pickDate(form.findViewById(R.id.layout_arrival_date), 8);
        click(save);
        assertTrue(dialogText().contains(string(R.string.message_082)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        pickDate(form.findViewById(R.id.layout_arrival_date), 12);

        click(save);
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
        assertEquals(String.format("%tF", departure), saved.get("startDay").asText());
        assertEquals(3, saved.get("maxDay").asInt());
        assertEquals("[2]", saved.get("tags").toString());
        assertEquals(4, saved.get("persons").asInt());
        assertEquals(false, saved.get("publish").asBoolean());
    }

    /** The owner's plan on its detail screen, in edit mode from its menu. */
    PlanDetailActivity editMyPlan() throws Exception {
        startLoggedIn("kim");
        PlanDetailActivity plan = PlanDetailTest.openPlan(PlanDetailTest.detailedPlan(me));
        assertShows(plan, "Two days in Seoul", "Guard change");
        PlanDetailTest.menu(plan, R.string.post_menu_modify);
        waitFor(() -> plan.isEditMode);
        return plan;
    }

    static void editMenu(PlanDetailActivity plan, int item) {
        click(plan.getTopActionBar().findViewById(R.id.img_actionBar_right2));
        tapMenu(string(item));
    }

    @Test
    public void theBasicsAndTheTextOfAPlanChangeAndAShorterTripIsConfirmed() throws Exception {
        PlanDetailActivity plan = editMyPlan();
        editMenu(plan, R.string.title_travel_basic_info);
        PlanBasicInfoModActivity basics = next(plan, PlanBasicInfoModActivity.class);
        assertEquals("Two days in Seoul", ((EditText) basics.findViewById(R.id.txt_plan_name)).getText().toString());
        type((EditText) basics.findViewById(R.id.txt_plan_name), "One day in Seoul");
        Calendar start = Calendar.getInstance();
        start.set(2027, Calendar.MARCH, 1);
        pickDate(basics.findViewById(R.id.layout_arrival_date), start);
        click(basics.getTopActionBar().findViewById(R.id.img_actionBar_right2));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(dialogText().contains(string(R.string.message_067)));
        pressDialog(DialogInterface.BUTTON_POSITIVE);
        AppHost.returnResult(plan, basics);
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
        waitFor(() -> "Palaces first".equals(server.list("plan").get(0).path("aMessage").asText()));
        assertEquals("Then the markets", server.list("plan").get(0).path("detailIntroduction").asText());
        assertShows(plan, "Palaces first", "Then the markets");
    }
}
