/*
 * Callback that receives one event as a key and value pair.
 */
package com.evtatia.lib.dlinter;

public interface DLDdzEventInter {
    public abstract void onEvent(String eventKey, String eventValue);
}
