/*
 * Declares one callback through which an implementer switches a loading state on or off.
 */
package com.zalrerix.lelink2.main;

public interface CategoryCallback {

    public void setLoading(boolean flag);

}
