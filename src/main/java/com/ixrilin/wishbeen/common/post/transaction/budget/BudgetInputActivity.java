/*
 * Lets the user edit a list of budget rows, each with a cost type, a description, a currency and
 * an optional amount, and returns them as a JSON array. onCreate builds the type and currency
 * choices from Initializer data, then adds one row per element of the "jsonBudgets" extra, or one
 * blank row if the extra is absent. addBudget inflates each row and wires its pickers, its amount
 * formatting and its delete button. Rows exist only as child views of mLayoutBudgetInputList, and
 * their view tags hold the selected items. sendData reads those views back, validates them and
 * returns the array under the same "jsonBudgets" key.
 */
package com.ixrilin.wishbeen.common.post.transaction.budget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog.SelectableDialogItem;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.HandlerProvider;
import com.ixrilin.wishbeen.common.utils.HandlerProvider.HandleMessageListener;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.animations.BounceAnimation;
import com.ixrilin.wishbeen.common.utils.animations.ResizeAnimation;
import com.ixrilin.wishbeen.common.view.filter.DecimalDigitsInputFilter;

import java.util.ArrayList;

public class BudgetInputActivity extends BaseActivity {

    /**
     * Holds one child view per budget row. sendData reads the rows back from here in display
     * order.
     */
    private ViewGroup mLayoutBudgetInputList;
    private View mImgAddBudget;
    private ScrollView mScrollView;

    /**
     * Cost-type choices. Each item's value is the type number that is stored as "moneyUsage".
     */
    private ArrayList<SelectableDialogItem> mListCustDialogItem;
    /**
     * Currency choices. Each item's extra is the whole currency JSON node, whose "currency" field
     * becomes the row's label.
     */
    private ArrayList<SelectableDialogItem> mListCurrencyDialogItem;

    private OnClickListener mOnBtnDeleteClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The delete button's tag is the whole row view, set in addBudget.
            final View viewBudget = (View) v.getTag();

            // Shrinks the row over 600 ms and removes it only in onAnimationEnd. Until then the
            // row is still a child, and sendData would still read it.
            final ResizeAnimation animation = new ResizeAnimation(viewBudget, 0);
            animation.setDuration(600);
            animation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mLayoutBudgetInputList.removeView(viewBudget);
                }
            });
            viewBudget.startAnimation(animation);
        }
    };

    /**
     * Appends one row. A null nodeValue gives a blank row; otherwise it is a saved budget object
     * with "moneyUsage", "detail" and, optionally, "moneyType" and "money".
     */
    private void addBudget(JsonNode nodeValue) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_post_budget_item, mLayoutBudgetInputList, false);

        ViewGroup layoutType = (ViewGroup) view.findViewById(R.id.layout_type);
        // The tag points back at the row, so the click handler can find this row's own label.
        layoutType.setTag(view);
        layoutType.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                View parent = (View) v.getTag();

                final TextView txtType = (TextView) parent.findViewById(R.id.txt_type);
                // The label's tag holds the current choice, or null for a new row. It is passed so
                // the dialog can mark that choice.
                SelectableDialogItem selectedDialogItem = (SelectableDialogItem) txtType.getTag();

                SelectableDialog dialog = new SelectableDialog(BudgetInputActivity.this, mListCustDialogItem);
                dialog.setSelectedDialogItem(selectedDialogItem);
                dialog.show();
                dialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {

                    @Override
                    public void onEvent(SelectableDialogItem selected) {
                        txtType.setText(selected.getText(BudgetInputActivity.this));
                        // sendData checks for this tag. Resetting the color clears any warning
                        // color left by a failed save.
                        txtType.setTag(selected);
                        txtType.setTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_default));
                    }
                });
            }
        });

        ViewGroup layoutCurrency = (ViewGroup) view.findViewById(R.id.layout_currency);
        layoutCurrency.setTag(view);
        layoutCurrency.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                View parent = (View) v.getTag();

                final TextView txtCurrency = (TextView) parent.findViewById(R.id.txt_currency);
                SelectableDialogItem selectedDialogItem = (SelectableDialogItem) txtCurrency.getTag();

                SelectableDialog dialog = new SelectableDialog(BudgetInputActivity.this, mListCurrencyDialogItem);
                dialog.setSelectedDialogItem(selectedDialogItem);
                dialog.show();
                dialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {

                    @Override
                    public void onEvent(SelectableDialogItem selected) {

                        JsonNode node = (JsonNode) selected.extra;

                        // Shows the node's "currency" field, not the item text listed in the
                        // dialog.
                        txtCurrency.setText(node.get("currency").asText());
                        txtCurrency.setTag(selected);
                        int value = (Integer) selected.value;

                        // Saved as the recent currency, so rows added afterwards start with this
                        // choice.
                        Initializer.getInstance().currencies.setRecentPostCurrencyValue(value);
                    }
                });
            }
        });

        EditText editCost = (EditText) view.findViewById(R.id.edit_cost);
        // While the field is being edited, the amount is limited by DecimalDigitsInputFilter(9,
        // 2).
        editCost.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(9, 2)});
        editCost.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editCost = (EditText) v;

                // On blur the plain number is parsed and shown again with digit grouping; for
                // example, 1234.5 is redisplayed grouped. Empty or unparsable text throws
                // NumberFormatException, and the field is cleared.
                if (!hasFocus) {
                    try {
                        // The filter is swapped before setText because TextView passes set text
                        // through its InputFilters, and the grouped text needs the wider limit.
                        editCost.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(11, 2)});

                        editCost.setText(Utils.numberCommaFormat(Double.parseDouble(editCost.getText().toString())));

                    } catch (NumberFormatException e) {
                        editCost.setText("");
                    }
                } else {
                    editCost.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(9, 2)});

                    // On focus the commas are removed, so the user edits the bare number under the
                    // narrower filter.
                    editCost.setText(editCost.getText().toString().replaceAll(",", ""));
                }
            }
        });

        ViewGroup layoutDelete = (ViewGroup) view.findViewById(R.id.layout_delete);
        layoutDelete.setTag(view);
        // All rows share one delete listener, which finds its row through the tag.
        layoutDelete.setOnClickListener(mOnBtnDeleteClickListener);

        mLayoutBudgetInputList.addView(view);

        final TextView txtTypeView = (TextView) view.findViewById(R.id.txt_type);
        final EditText editContentView = (EditText) view.findViewById(R.id.edit_content);
        final TextView txtCurrencyView = (TextView) view.findViewById(R.id.txt_currency);

        // New rows start with no type tag, so they fail validation until a type is picked. They,
        // and loaded rows without "money", use the most recently chosen currency.
        if (nodeValue == null || nodeValue.get("money") == null) {
            SelectableDialogItem selectedDialogItem = new SelectableDialogItem();
            selectedDialogItem.value = Initializer.getInstance().currencies.getRecentPostCurrencyValue();
            selectedDialogItem.extra = Initializer.getInstance().currencies.getRecentPostCurrency();

            txtCurrencyView.setText(Initializer.getInstance().currencies.getRecentPostCurrencyName());
            txtCurrencyView.setTag(selectedDialogItem);
        }
        if (nodeValue != null) {
            // Saved rows come with their type already selected, so they pass the type check in
            // sendData without the picker being reopened.
            int costType = nodeValue.get("moneyUsage").asInt();
            String typeName = Initializer.getInstance().costTypes.getCostTypeName(costType);

            SelectableDialogItem selectedDialogItem = new SelectableDialogItem();
            selectedDialogItem.value = costType;

            txtTypeView.setText(typeName);
            txtTypeView.setTag(selectedDialogItem);
            txtTypeView.setTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_default));
            // path yields an empty text when "detail" is absent, so the field is left blank
            // instead of failing.
            editContentView.setText(nodeValue.path("detail").asText());

            if (nodeValue.get("money") != null) {
                SelectableDialogItem selectedDialogItem2 = new SelectableDialogItem();
                // The saved currency is used here instead of the recent one, and the
                // recent-currency setting is left unchanged.
                int moneyType = nodeValue.get("moneyType").asInt();
                String moneyTypeName = Initializer.getInstance().currencies.getCurrencyName(moneyType);

                selectedDialogItem2.value = moneyType;
                selectedDialogItem2.extra = nodeValue;

                txtCurrencyView.setText(moneyTypeName);
                txtCurrencyView.setTag(selectedDialogItem2);

                // The wider (11, 2) filter used on blur replaces the editing filter, so the
                // comma-formatted value is accepted. Focusing swaps the editing filter back in.
                editCost.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(11, 2)});
                editCost.setText(Utils.numberCommaFormat(nodeValue.get("money").asDouble()));
            }
        }
    }

    /**
     * Checks every row. Only if all rows pass does it return them as a JSON array and close the
     * screen.
     */
    private void sendData() {
        // Clearing focus first fires the amount field's blur handler, so a field still being
        // edited is parsed and formatted before it is read below.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }

        ArrayNode budgets = new ObjectMapper().createArrayNode();

        boolean isOK = true;

        for (int i = 0; i < mLayoutBudgetInputList.getChildCount(); i++) {
            View child = mLayoutBudgetInputList.getChildAt(i);
            TextView txtType = (TextView) child.findViewById(R.id.txt_type);
            EditText content = (EditText) child.findViewById(R.id.edit_content);
            TextView txtCurrency = (TextView) child.findViewById(R.id.txt_currency);
            EditText cost = (EditText) child.findViewById(R.id.edit_cost);
            // A missing type tag or a blank description turns that field to the warning color.
            // Fields that are now filled get the default color back.
            if (txtType.getTag() == null) {
                txtType.setTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_warn));
                isOK = false;
            } else {
                txtType.setTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_default));
            }

            if (content.getText().toString().trim().equals("")) {
                content.setHintTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_warn));
                isOK = false;
            } else {
                content.setHintTextColor(ContextCompat.getColor(BudgetInputActivity.this, R.color.font_default));
            }

            // isOK covers every row checked so far. Once one row fails, later rows are still
            // colored but not added, and the array is not used in that case.
            if (isOK) {

                int type = (Integer) ((SelectableDialogItem) txtType.getTag()).value;
                ObjectNode node = new ObjectMapper().createObjectNode();
                node.put("moneyUsage", type);
                node.put("detail", content.getText().toString());

                double costValue;
                String costCell = cost.getText().toString();

                // An empty amount is stored as 0. Otherwise the commas added by formatting are
                // removed first; for example, "1,234.5" becomes 1234.5.
                if (costCell.equals("")) {
                    costValue = 0;
                } else {
                    costValue = Double.parseDouble(costCell.replaceAll(",", ""));
                }

                // Every row gets a currency tag in addBudget or from the picker. Its numeric value
                // is stored as "moneyType".
                node.put("moneyType", ((Integer) ((SelectableDialogItem) txtCurrency.getTag()).value).intValue());
                node.put("money", costValue);
                budgets.add(node);
            }
        }

        if (!isOK) {
            // One message covers all failures. The screen stays open with the warning colors
            // visible.
            dialogs.showSimpleDialog(R.string.message_007);
            return;
        }

        Intent data = new Intent();
        // Uses the same key as the incoming extra, so a caller can pass this string back in to
        // edit the list again. With no rows it is an empty array.
        data.putExtra("jsonBudgets", budgets.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
        actionBar.showLeftBackBtn();
        actionBar.showTitle(R.string.title_budget);
        // The right-hand button is the save action.
        actionBar.showRightBtn(R.drawable.ico_top_select_00, new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_budget_input);
        setActionBar();

        mListCustDialogItem = new ArrayList<SelectableDialogItem>();

        // Type items carry only the numeric value and the name.
        ArrayNode costTypes = Initializer.getInstance().costTypes.get();
        for (int i = 0; i < costTypes.size(); i++) {
            SelectableDialogItem dialogItem = new SelectableDialogItem();
            dialogItem.value = costTypes.get(i).get("value").asInt();
            dialogItem.setText(costTypes.get(i).get("name").asText());
            mListCustDialogItem.add(dialogItem);
        }

        mListCurrencyDialogItem = new ArrayList<SelectableDialogItem>();
        ArrayNode currencies = Initializer.getInstance().currencies.get();

        for (int i = 0; i < currencies.size(); i++) {
            SelectableDialogItem dialogItem = new SelectableDialogItem();
            dialogItem.value = currencies.get(i).get("value").asInt();
            dialogItem.setText(currencies.get(i).get("name").asText());
            // The whole node is kept as extra because the currency picker reads its "currency"
            // field.
            dialogItem.extra = currencies.get(i);
            mListCurrencyDialogItem.add(dialogItem);
        }

        mScrollView = (ScrollView) findViewById(R.id.scrollView);

        mLayoutBudgetInputList = (ViewGroup) findViewById(R.id.layout_budget_input_list);
        // Any existing children are dropped, so sendData reads only the rows added below.
        mLayoutBudgetInputList.removeAllViewsInLayout();

        String budgetData = getIntent().getStringExtra("jsonBudgets");
        // With no extra, the screen starts with one blank row. A given array, even an empty one,
        // yields exactly one row per element.
        if (budgetData == null) {
            addBudget(null);
        } else {
            JsonNode nodeValue = JsonUtils.stringToJsonNode(budgetData);
            for (int i = 0; i < nodeValue.size(); i++) {
                JsonNode node = nodeValue.get(i);

                addBudget(node);
            }
        }

        mImgAddBudget = findViewById(R.id.img_add_budget);
        // Hidden at first. The delayed handler message below passes it to BounceAnimation after
        // 500 ms.
        mImgAddBudget.setVisibility(View.GONE);
        mImgAddBudget.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addBudget(null);

                // The scroll is posted so it runs after the new row has been laid out. Scrolling
                // right away would stop above the new row.
                mScrollView.post(new Runnable() {
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        });

        // add button 에 대해 애니메이션 적용
        handler.sendEmptyMessageDelayed(0, 500);
    }

    /**
     * Created as a field initializer, so it exists before onCreate sends it the delayed message.
     * The message's contents are ignored.
     */
    public Handler handler = HandlerProvider.newHandler(new HandleMessageListener() {

        @Override
        public void handleMessage(Message msg) {
            BounceAnimation.show(mImgAddBudget);
        }
    });
}
