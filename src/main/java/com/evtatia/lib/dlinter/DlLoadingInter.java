/*
 * Started by DlEntryActivity on resume with the page controller and download details.
 */
package com.evtatia.lib.dlinter;

import com.evtatia.lib.model.DlDownInfo;

public interface DlLoadingInter {

	void startLaoding(DlLoadingStateInter in, DlDownInfo down);

	
}
