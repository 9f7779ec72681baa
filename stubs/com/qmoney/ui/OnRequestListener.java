package com.qmoney.ui;

import java.util.HashMap;

/**
 * Stand-in for the QMoney (99bill) SDK's listener of a bank list request.
 */
public interface OnRequestListener {

    /**
     * The banks that take credit cards and those that take debit cards, bank id to bank name.
     */
    void onFinish(HashMap<String, String> creditBanks, HashMap<String, String> debitBanks);

    void onFinish(String[] creditBankNames, String[] debitBankNames);
}
