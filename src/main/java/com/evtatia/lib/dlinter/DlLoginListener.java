/*
 * Receives a login outcome: either the login info or a code and message.
 */
package com.evtatia.lib.dlinter;

import com.evtatia.lib.model.DlLoginInfo;

public interface DlLoginListener {
	void dlLoginSuccess(DlLoginInfo info);

	void dlLoginFailed(int code, String message);

}
