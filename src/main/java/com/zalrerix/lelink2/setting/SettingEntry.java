/*
 * Serializable holder of five strings with getters and setters. Each field starts as an empty
 * string, so a getter returns null only if null was set.
 */
package com.zalrerix.lelink2.setting;

import java.io.Serializable;

/**
 * Being Serializable, it can be put into an Intent extra or a Bundle as a whole.
 */
public class SettingEntry  implements Serializable {
    private String first = "";
    private String second = "";
    private String third = "";
    private String fourth = "";
    private String fifth = "";

    public String getFirst() {
        return first;
    }

    public void setFirst(final String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(final String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(final String third) {
        this.third = third;
    }

    public String getFourth() {
        return fourth;
    }

    public void setFourth(final String fourth) {
        this.fourth = fourth;
    }

    public String getFifth() {
        return fifth;
    }

    public void setFifth(final String fifth) {
        this.fifth = fifth;
    }

}
