package cc.steam.sw.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts.
 */
public class DateKit {

    /**
     * A "yyyy-MM-dd HH:mm:ss" time as 刚刚 / N分钟前 / N小时前 / N天前, or its date when older;
     * text that does not parse is returned as it is.
     */
    public static String displayFormat(String cdate) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(cdate);
            long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            } else if (minutes < 24 * 60) {
                return minutes / 60 + "小时前";
            } else if (minutes < 30 * 24 * 60) {
                return minutes / (24 * 60) + "天前";
            }
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        } catch (Exception e) {
            return cdate;
        }
    }
}
