package com.qmoney.base;

/**
 * Stand-in for the QMoney (99bill) SDK's card of a member: the bank, the card's name and its type.
 */
public class MemCardInfo {

    private String mBankId;
    private String mCardName;
    private String mCardType;

    public String getBankId() {
        return mBankId;
    }

    public void setBankId(String bankId) {
        mBankId = bankId;
    }

    public String getCardName() {
        return mCardName;
    }

    public void setCardName(String cardName) {
        mCardName = cardName;
    }

    public String getCardType() {
        return mCardType;
    }

    public void setCardType(String cardType) {
        mCardType = cardType;
    }
}
