/*
 * Orders permission names by their rank in Constants.PERMISSION_ORDER_MAP, lowest rank first, for
 * use in sorting calls.
 */
package com.velvovik.cloud.data;

import com.velvovik.cloud.Constants;

import java.util.Comparator;

public class PermissionComparator implements Comparator<String> {
    @Override
    public int compare(String permission1, String permission2) {
        // A permission absent from the order map sorts after every permission in it.
        if (Constants.PERMISSION_ORDER_MAP.get(permission1) == null) {
            // Two unranked permissions compare equal, so a stable sort keeps their input order.
            return Constants.PERMISSION_ORDER_MAP.get(permission2) == null ? 0 : 1;
        }
        if (Constants.PERMISSION_ORDER_MAP.get(permission2) == null) {
           return -1;
        }
        // Ranks are compared rather than subtracted. For example, ranks 3 and 1 give 1, which puts
        // permission2 first.
        if (Constants.PERMISSION_ORDER_MAP.get(permission1) > Constants.PERMISSION_ORDER_MAP.get(permission2)) {
            return 1;
        } else if (Constants.PERMISSION_ORDER_MAP.get(permission1) < Constants.PERMISSION_ORDER_MAP.get(permission2)) {
            return -1;
        }
        return 0;
    }

}
