package com.renratix.yiliao.utils;

import java.util.Calendar;

/**
 * 某年某月的天数
 */
public class YearMonthGetDays {

    /**
     * @param year  年
     * @param month 月，1 到 12
     * @return 该月天数（闰年二月为 29）
     */
    public static int getDaysByYearMonth(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
