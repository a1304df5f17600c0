package com.baidu.mobads.interfaces;

/**
 * Stand-in for the Baidu ad SDK's constants.
 */
public interface IXAdConstants4PDK {

	enum SlotType {
		SLOT_TYPE_PREROLL
	}
}
