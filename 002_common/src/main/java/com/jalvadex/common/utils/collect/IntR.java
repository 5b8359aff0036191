package com.jalvadex.common.utils.collect;

class IntR {
    private int value;

    public IntR(int value) {
        this.value = value;
    }

    /**
     * Post-increment returns the value before adding one. plusGet returns it after.
     */
    public int getPlus() {
        return (value++);
    }

    public int plusGet() {
        return (++value);
    }
}
