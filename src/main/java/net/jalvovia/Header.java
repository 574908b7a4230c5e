/*
 * Immutable name/value pair for a single header. Equality compares both fields with
 * TextUtils.equals, and hashCode computes 31 times the name's hash plus the value's hash, so equal
 * headers hash alike.
 */
package net.jalvovia;

import android.text.TextUtils;

import app.helpers.ViewUtils;

public final class Header {
    public final String name, value;

    public Header(String name, String value){
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other){
            return true;
        }
        if (other == null || Header.class != other.getClass()) {
            return false;
        }
        Header header = (Header) other;
        return  TextUtils.equals(this.name, header.name) &&
                TextUtils.equals(this.value, header.value);
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        return 31 * result + value.hashCode();

    }

    @Override
    public String toString() {
        return ViewUtils.appendTwoStrings(
                ViewUtils.newBuilderWith("Header[name=")
                        .append(name)
                        .append(",value="),
                value,
                "]");

    }
}
