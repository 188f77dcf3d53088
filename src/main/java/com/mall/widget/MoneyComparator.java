package com.mall.widget;

import com.mall.model.ShopUserModel;

import java.util.Comparator;

public class MoneyComparator  implements Comparator<ShopUserModel> {
    /*
     * int compare(T o1, T o2) 返回一个基本类型的整型，
     * 返回负数表示：o1 小于o2，
     * 返回0 表示：o1和o2相等，
     * 返回正数表示：o1大于o2。
     */
    @Override
    public int compare(ShopUserModel o1, ShopUserModel o2) {

        // 按照金额进行降序排列
        Double s1 = Double.valueOf(o1.getMoney());
        Double s2 = Double.valueOf(o2.getMoney());
        //降序
        int yy=s2.compareTo(s1);
        return yy;
    }
}
