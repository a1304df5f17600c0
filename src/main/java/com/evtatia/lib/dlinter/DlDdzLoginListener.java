/*
 * Login delegate: receives the app id and reports the result through DlLoginListener.
 */
package com.evtatia.lib.dlinter;

public interface DlDdzLoginListener {
    public abstract void dlDoLogin(String appId, DlLoginListener listener);
}
