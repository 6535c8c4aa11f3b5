/*
 * Empty marker type; EventRegistry keeps its instances in a listener set.
 */
package com.zalrerix.lelink2.clip;

public interface RegistryListener {
}
