/*
 * A mutable holder for a single public label string, with no behavior.
 */
package com.zalrerix.lelink2.util;

public class DataHolder {
    public String label;
}
