package com.jalnevel.sale.util;

import com.jalnevel.sale.bean.Permission;
import com.jalnevel.sale.bean.UserRight;
import com.jalnevel.sale.dao.UserRightDao;
import com.jalnevel.sale.ui.BaseApplication;

import java.lang.reflect.Method;
import java.util.List;

public class UserRightHelper {

    /**
     * Builds the user's Permission from the synced user right rows and makes it the session's.
     * Each row grants the right named by its type and grant type, e.g. type "PBills" with grant
     * type "print" grants PBills_print (case does not matter); rights without a row stay off.
     */
    public static void applyUserRights(String userNo) {
        List<UserRight> rights = BaseApplication.getInstance().getDaoSession().getUserRightDao()
                .queryBuilder().where(UserRightDao.Properties.User_no.eq(userNo)).list();
        Permission permission = new Permission();
        for (UserRight right : rights) {
            String setter = "set" + right.getType() + "_" + right.getGrant_type();
            for (Method method : Permission.class.getMethods()) {
                if (method.getName().equalsIgnoreCase(setter)) {
                    try {
                        method.invoke(permission, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        BaseApplication.getInstance().setPermission(permission);
    }
}
