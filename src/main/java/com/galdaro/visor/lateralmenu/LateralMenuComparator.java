/*
 * Orders lateral menu items ascending by the item order of their default type. Equal orders
 * compare as 0, so Collections.sort keeps such items in their input order.
 */
package com.galdaro.visor.lateralmenu;

import java.util.Comparator;

public class LateralMenuComparator implements Comparator<LateralMenuItem> {
    public int compare(LateralMenuItem item, LateralMenuItem otherItem) {
        int itemOrder = item.getDefaultType().getItemOrder();
        int otherItemOrder = otherItem.getDefaultType().getItemOrder();
        if(itemOrder<otherItemOrder)
            return -1;
        else if(itemOrder==otherItemOrder)
            return 0;
        else
            return 1;

    }
}
