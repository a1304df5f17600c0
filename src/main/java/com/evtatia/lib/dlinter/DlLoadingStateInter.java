/*
 * Lets a loading listener change the page's text or close it.
 */
package com.evtatia.lib.dlinter;

public interface DlLoadingStateInter {

	void setTvText(String str);
	
	void closeEntry();
	
}
