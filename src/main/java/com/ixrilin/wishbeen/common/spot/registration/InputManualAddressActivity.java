/*
 * Lets the user type a spot address by hand and returns it to the launching screen as an activity
 * result. onCreate parses the optional "jsonAddress" extra and fills a country spinner from the
 * shared country map, sorted by display name behind a placeholder row. It then pre-selects the
 * country and pre-fills city and address from that JSON. The action bar's right button runs
 * returnValues. That method either flags the missing fields and shows a dialog, or returns "cc",
 * "city" and "address" with RESULT_OK and finishes.
 */
package com.ixrilin.wishbeen.common.spot.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class InputManualAddressActivity extends BaseActivity {
    private Spinner spinnerCountry;
    private EditText editCity;
    private EditText editAddress;

    private SpotRegSpinnerAdapter adapter;

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_add_spot);
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.enableKey()) {
                    returnValues();
                }
            }
        });
    }

    /**
     * Checks every field before deciding instead of stopping at the first failure, so all empty
     * inputs are flagged at once; isValidForm only ever moves from true to false.
     */
    private void returnValues() {
        boolean isValidForm = true;

        // A selected item whose string form is empty counts as no country chosen; the placeholder
        // row added first in onCreate has an empty key.
        if (TextUtils.isEmpty(spinnerCountry.getSelectedItem().toString())) {
            adapter.setWarning();
            isValidForm = false;
        }

        // Writes the trimmed text back so the emptiness check and the returned extra both use it:
        // "  Seoul " becomes "Seoul", and a whitespace-only entry becomes empty and fails.
        editCity.setText(editCity.getText().toString().trim());
        if (TextUtils.isEmpty(editCity.getText().toString())) {
            editCity.setHintTextColor(ContextCompat.getColor(this, R.color.font_warn));
            isValidForm = false;
        }
        editAddress.setText(editAddress.getText().toString().trim());
        if (TextUtils.isEmpty(editAddress.getText().toString())) {
            editAddress.setHintTextColor(ContextCompat.getColor(this, R.color.font_warn));
            isValidForm = false;
        }

        if (!isValidForm) {
            dialogs.showSimpleDialog(R.string.message_056);
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("cc", spinnerCountry.getSelectedItem().toString());
        intent.putExtra("city", editCity.getText().toString());
        intent.putExtra("address", editAddress.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null parse result is replaced with an empty object so the later path() lookups have a
        // node to read; path() on an absent field yields a missing node rather than null.
        JsonNode jsonAddress = JsonUtils.stringToJsonNode(getIntent().getStringExtra("jsonAddress"));
        if (jsonAddress == null) {
            jsonAddress = new ObjectMapper().createObjectNode();
        }
        setContentView(R.layout.activity_input_manual_address);
        setActionBar();

        spinnerCountry = findViewById(R.id.spinner_country);
        editCity = findViewById(R.id.edit_city);
        editAddress = findViewById(R.id.edit_address);
        editCity.setHint(getResources().getString(R.string.city_name) + " " + getResources().getString(R.string.required));
        editAddress.setHint(getResources().getString(R.string.address) + " " + getResources().getString(R.string.required));

        adapter = new SpotRegSpinnerAdapter(this);
        ArrayList<Map.Entry<String, JsonNode>> countries = new ArrayList();
        Iterator<Map.Entry<String, JsonNode>> itr = Initializer.getInstance().countries.get().fields();
        while (itr.hasNext()) {
            countries.add(itr.next());
        }
        // Sort countries by their display name
        Collections.sort(countries, new Comparator<Map.Entry<String, JsonNode>>() {
            @Override
            public int compare(Map.Entry<String, JsonNode> m1, Map.Entry<String, JsonNode> m2) {
                // String.compareTo is case-sensitive and ordinal, so "Zambia" sorts before
                // "albania"; Collections.sort is stable, so equal names keep the map's order.
                return m1.getValue().asText().compareTo(m2.getValue().asText());
            }
        });
        // Added before the countries so the placeholder sits at index 0.
        adapter.addItem("", getResources().getString(R.string.spot_reg_select_country));
        for (int i = 0; i < countries.size(); i++) {
            Map.Entry<String, JsonNode> country = countries.get(i);
            adapter.addItem(country.getKey(), country.getValue().asText());
        }
        spinnerCountry.setAdapter(adapter);

        // Matches a spinner row by country key; this runs after setAdapter so the adapter already
        // holds every row.
        int countryIdx = adapter.getIndex(jsonAddress.path("cc").asText());
        spinnerCountry.setSelection(countryIdx);
        editCity.setText(jsonAddress.path("city").asText());
        editAddress.setText(jsonAddress.path("address").asText());
    }
}
