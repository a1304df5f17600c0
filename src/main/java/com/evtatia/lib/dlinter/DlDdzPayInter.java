/*
 * Payment delegate: receives the item to pay and reports through DlPayListener.
 */
package com.evtatia.lib.dlinter;

import com.evtatia.lib.model.DlPayItem;

public interface DlDdzPayInter {

    void dlDoPay(DlPayItem item, DlPayListener listener);
}
