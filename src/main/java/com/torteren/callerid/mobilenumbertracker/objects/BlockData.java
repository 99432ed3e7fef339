package com.torteren.callerid.mobilenumbertracker.objects;

import android.telephony.PhoneNumberUtils;

public class BlockData {
    String blockNumber;
    String name;

    public String getBlockNumber() {
        return blockNumber;
    }

    public void setBlockNumber(String blockNumber) {
        this.blockNumber = blockNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // An entry is its number, matched as the phone matches a caller: probes leave the name empty
    // while seeded entries have names, and "+49 151 2345 6789" is the same as "15123456789"
    @Override
    public boolean equals(Object o) {
        return o instanceof BlockData && blockNumber != null && ((BlockData) o).blockNumber != null
                && PhoneNumberUtils.compare(blockNumber, ((BlockData) o).blockNumber);
    }

    // Numbers that compare equal share the phone's caller-ID key (their last digits)
    @Override
    public int hashCode() {
        return blockNumber == null ? 0 : PhoneNumberUtils.toCallerIDMinMatch(blockNumber).hashCode();
    }
}
