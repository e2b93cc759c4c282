/*
 * Holds the currency list together with two persisted choices: the currency that amounts are shown
 * in and the one last used for a post. Each choice is kept in its own internal-storage file. The
 * constructor loads both and fills in and saves defaults when a file does not exist yet.
 * getMoneyToInCurrentCurrency converts an amount between currencies through each entry's
 * "exchangeRate", and the name lookups scan the list by "value".
 */
package com.ixrilin.wishbeen.common.init.data;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Currencies extends Define {
    private ArrayNode mNode;
    /**
     * Holds -1 until the constructor loads or defaults it.
     */
    private int mCurrentCurrencyValue = -1;
    private int mRecentPostCurrencyValue = -1;

    public Currencies(JsonNode node) {
        mNode = (ArrayNode) node;

        // A missing file means no choice has been saved. The Korea locale then gets value 1 and
        // any other locale gets 2, and the setter saves that choice. Other read errors abort
        // construction.
        try {
            mCurrentCurrencyValue = Integer.parseInt(WishBeenUtils.readFromInternalStorage(Constants
                .PATH_INTERNAL_FILE_CURRENCY_VALUE));
        } catch (FileNotFoundException e) {
            if (Initializer.getInstance().locale.isKorea()) {
                setCurrentCurrencyValue(1);
            } else {
                setCurrentCurrencyValue(2);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Runs after the first block because its default copies mCurrentCurrencyValue.
        try {
            mRecentPostCurrencyValue = Integer.parseInt(WishBeenUtils.readFromInternalStorage(Constants
                .PATH_INTERNAL_FILE_RECENT_POST_CURRENCY_VALUE));
        } catch (FileNotFoundException e) {
            setRecentPostCurrencyValue(mCurrentCurrencyValue);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the rate of the first entry whose "value" matches, or 0 when none does.
     */
    private double getExchangeRate(int value) {
        for (int i = 0; i < mNode.size(); i++) {
            JsonNode nodeCurrency = mNode.get(i);
            if (nodeCurrency.get("value").asInt() == value) {
                return nodeCurrency.get("exchangeRate").asDouble();
            }
        }
        return 0;
    }

    public JsonNode getCurrency(int value) {
        for (int i = 0; i < mNode.size(); i++) {
            JsonNode nodeCurrency = mNode.get(i);
            if (nodeCurrency.get("value").asInt() == value) {
                return nodeCurrency;
            }
        }
        return null;
    }

    public String getCurrencyName(int value) {
        JsonNode nodeCost = getCurrency(value);
        if (nodeCost != null) {
            return nodeCost.get("currency").asText();
        } else {
            return "";
        }
    }

    public String getCurrentCurrencyName() {
        return getCurrencyName(mCurrentCurrencyValue);
    }

    public int getCurrentCurrencyValue() {
        return mCurrentCurrencyValue;
    }

    /**
     * Accepts an Integer, a Double or a numeric String. A String that does not parse is logged and
     * treated as 0. A zero amount returns 0 before any rate lookup.
     */
    public double getMoneyToInCurrentCurrency(Object money, int baseCurrencyValue) {
        double doubleMoney = 0;
        try {
            if (money instanceof Integer) {
                doubleMoney = (double) ((int) money);
            } else if (money instanceof Double) {
                doubleMoney = (double) money;
            } else {
                doubleMoney = Double.parseDouble((String) money);
            }
        } catch (NumberFormatException e) {
            Log.w(BaseWishBeenApplication.packageName, "Money calculation error!!!", e);
        }
        if (doubleMoney == 0) {
            return 0;
        }
        if (baseCurrencyValue == 7 && doubleMoney == 11.85) {
            String packageName = BaseWishBeenApplication.packageName;
        }
        // Divides by the base currency's rate and multiplies by the current one's. For example,
        // 2200 with a base rate of 1100 and a current rate of 1.0 gives 2200 / 1100 = 2.0, then
        // 2.0 times 1.0 = 2.0.
        Double doubleBaseRate = getExchangeRate(baseCurrencyValue);
        Double doubleTargetRate = getExchangeRate(mCurrentCurrencyValue);
        double doubleBaseEn = doubleMoney / doubleBaseRate;
        return doubleBaseEn * doubleTargetRate;
    }

    public JsonNode getRecentPostCurrency() {
        return getCurrency(mRecentPostCurrencyValue);
    }

    public String getRecentPostCurrencyName() {
        return getCurrencyName(mRecentPostCurrencyValue);
    }

    public int getRecentPostCurrencyValue() {
        return mRecentPostCurrencyValue;
    }

    public void setCurrentCurrencyValue(int currentCurrencyValue) {
        // Persists the value as decimal text before updating the field, so the next construction
        // reads the same choice.
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_CURRENCY_VALUE, "" + currentCurrencyValue);
        this.mCurrentCurrencyValue = currentCurrencyValue;
    }

    public void setRecentPostCurrencyValue(int recentPostCurrencyValue) {
        // Uses the same write-then-assign order as setCurrentCurrencyValue.
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_RECENT_POST_CURRENCY_VALUE,
            "" + recentPostCurrencyValue);
        this.mRecentPostCurrencyValue = recentPostCurrencyValue;
    }

    public ArrayNode get() {
        return mNode;
    }
}
