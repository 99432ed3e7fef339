package com.torteren.callerid.mobilenumbertracker.objects;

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

    // An entry is its number: probes leave the name empty while seeded entries have names
    @Override
    public boolean equals(Object o) {
        return o instanceof BlockData && blockNumber != null && blockNumber.equals(((BlockData) o).blockNumber);
    }

    @Override
    public int hashCode() {
        return blockNumber == null ? 0 : blockNumber.hashCode();
    }
}
