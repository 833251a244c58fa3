package com.arcsoft.closeli.login.model;

/**
 * A country offered for phone login: display name, dial code and the region mark matched against
 * the locale. Two countries are the same when mark and dial code agree, whatever the name.
 */
public class Country {
    private final String name;
    private final int code;
    private final String mark;

    public Country(String name, int code, String mark) {
        this.name = name;
        this.code = code;
        this.mark = mark == null ? "" : mark;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public String getMark() {
        return mark;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Country)) return false;
        Country other = (Country) o;
        return code == other.code && mark.equalsIgnoreCase(other.mark);
    }

    @Override
    public int hashCode() {
        return 31 * code + mark.toUpperCase(java.util.Locale.US).hashCode();
    }

    @Override
    public String toString() {
        return name + " +" + code;
    }
}
