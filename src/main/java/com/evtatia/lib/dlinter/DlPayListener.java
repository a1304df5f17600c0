/*
 * Receives a payment outcome as one DlPayInfo holding a code and message.
 */
package com.evtatia.lib.dlinter;

import com.evtatia.lib.model.DlPayInfo;

public interface DlPayListener {
	void dlPayState(DlPayInfo info);
}
