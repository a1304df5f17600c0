package com.baidu.mobads.production.h;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.baidu.mobads.production.c.c;
import com.baidu.mobads.vo.d;

/**
 * Stand-in for the Baidu ad SDK's request info of one slot, with the slot's type.
 */
public class a extends d {

	private final IXAdConstants4PDK.SlotType slotType;

	public a(Context context, Activity activity, IXAdConstants4PDK.SlotType slotType, c prod) {
		this.slotType = slotType;
	}

	public IXAdConstants4PDK.SlotType getSlotType() {
		return slotType;
	}
}
