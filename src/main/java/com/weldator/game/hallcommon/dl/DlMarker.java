/*
 * Callback contract for passing an order, given as JSON text, to an implementer.
 */
package com.weldator.game.hallcommon.dl;

public interface DlMarker {
	
	
	void markOrder(String orderJson);
}
