package com.drarora.clashfox.model;

/**
 * A war size choice: the number of bases on each side and the name shown for it.
 */
public class WarSize {

    private int size;
    private String name;

    public WarSize(int size, String name) {
        this.size = size;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
