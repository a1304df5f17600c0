/*
 * Sets up a preroll ad slot. The constructor fixes the slot type to preroll and builds one request
 * object w, tied to this instance, the publisher id and a preroll product value. That one object
 * is what getAdRequestInfo and r return, what a(f) sizes, and what request passes to the
 * superclass's a method.
 */
package com.baidu.mobads.production.i;

import android.content.Context;

import com.baidu.a.a.f;
import com.baidu.mobads.b_2;
import com.baidu.mobads.interfaces.IXAdConstants4PDK;
import com.baidu.mobads.interfaces.IXAdRequestInfo;
import com.baidu.mobads.production.c.c;
import com.baidu.mobads.vo.d;

public class a extends c {

    private com.baidu.mobads.production.h.a w;

    @Override
    public IXAdRequestInfo getAdRequestInfo() {
        return r();
    }

    public a(Context context, String pubId) {
        super(context);
        this.setId(pubId);
        this.setActivity(context);
        this.setAdSlotBase(null);
        this.o = IXAdConstants4PDK.SlotType.SLOT_TYPE_PREROLL;
        this.w = new com.baidu.mobads.production.h.a(this
                .getApplicationContext(), this.getActivity(),
                IXAdConstants4PDK.SlotType.SLOT_TYPE_PREROLL, this);

        w.f(b_2.PrerollVideoNative.l);

        w.d(pubId);

    }

    @Override
    public void a(f adSize) {
        int width = adSize.a;
        int height = adSize.b;
        // Both sides must be positive: 320x50 is applied, while 320x0 leaves any earlier size in
        // place.
        if (width > 0 && height > 0) {
            w.d(width);
            w.e(height);
        }

    }

    @Override
    public d r() {
        return w;
    }

    @Override
    public void request() {
        super.a(w);
    }

}
