/*
 * Holds three public, mutable ints with no behavior; each starts at zero.
 */
package com.zalrerix.lelink2.model;

public class Triple {
    public int first;
    public int second;
    public int third;
}
