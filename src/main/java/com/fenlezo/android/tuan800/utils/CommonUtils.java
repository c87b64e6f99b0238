/*
 * Static helpers used across the app for MD5 hashing, string trimming, unit and date conversion,
 * regex validation, distance between coordinates, toasts and dialogs, cache and analytics
 * housekeeping, referral links and launching other installed apps. Most methods stand alone. The
 * shared pieces are the one-decimal formatter behind formatFloat and distanceReverse, and rad,
 * which both distance methods use. The other link is the invite_code preference: saveInviteCode
 * writes it, and concatMid reads it when generaCPSUrl builds a link. Most failures are logged and
 * mapped to a fallback value (null, "", 0 or -1); formatDate is the exception and lets
 * ParseException propagate.
 */
package com.fenlezo.android.tuan800.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.base.DeviceInfo;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.android.tuan800.AnalyticsInfo;
import com.fenlezo.android.tuan800.TuanGouApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * One shared pattern: optional integer digits, then exactly one decimal digit; for example
     * 2.345 formats as "2.3". The instance is not synchronized, so all callers of formatFloat
     * share its state.
     */
    private static DecimalFormat dfNumber = new DecimalFormat("###.0");

    /**
     * Reaches code only through EARTH_MEAN_DIAMETER in calcDistance2; calcDistance multiplies by
     * its own literal radius instead.
     */
    public final static double EARTH_MEAN_RADIUS_KM = 6371.009; //地球半径
    /**
     * Hashes the UTF-8 bytes of data and turns the 16-byte digest into text with
     * StringUtil.fromBytes; returns null if MD5 or UTF-8 is unavailable.
     */
    public static String md5(String data) {
        try {
            MessageDigest m = java.security.MessageDigest.getInstance("MD5");
            return StringUtil.fromBytes(m.digest(data.getBytes("utf-8")));
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(e);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(e);
        }
        return null;
    }

    public static <T> boolean isEmpty(List<T> list) {
        // Treats a null list the same as an empty one, so callers need no separate null check.
        return list == null || list.isEmpty();
    }


    public static double divided100(double number) {
        // Plain division by 100 with no rounding, e.g. 1999 becomes 19.99.
        return number / 100.0D;
    }

    public static void sendBroadreceiver(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // Broadcasts through the application instance, so no Activity is needed; the intent
        // carries only the action, so every receiver registered for that action gets it.
        Application.getInstance().sendBroadcast(intent);
    }

    /**
     * 弹出输入法
     *
     * @param activity
     * @param et
     */
    public static void showSoftInputMethod(Activity activity, View et) {
        InputMethodManager inputManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT makes this a non-forced request, so the keyboard opened here can later be
        // closed by hideSoftInputMethod's HIDE_NOT_ALWAYS.
        inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInputMethod(Activity activity, View et) {
        InputMethodManager imm = ( InputMethodManager ) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window; HIDE_NOT_ALWAYS
        // leaves a keyboard open if the user forced it open.
        imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 单位转换
     * dip to px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 10.3dp
        // at density 2.0 gives 20.6 + 0.5 = 21.1, so 21.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 单位转换
     * px to dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 21px at density 2.0 gives 10.5 + 0.5 = 11.0, so 11.
        return (int) (pxValue / scale + 0.5f);
    }

    public static void showToastMessage(Context context, String info) {
        if (context != null) {
            // A null context or a finishing Activity shows nothing; other contexts, such as the
            // application, always show the toast.
            if (!(context instanceof Activity)||(!((Activity) context).isFinishing())) {
                Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void showToastMessage(Context context, int stringId) {
        if (null!=context) {
            if (!(context instanceof Activity)||(!((Activity) context).isFinishing())) {
                // Resolves the string resource through the same context that shows the toast.
                Toast.makeText(context, context.getString(stringId), Toast.LENGTH_SHORT).show();
            }
        }

    }

    //计算两个经纬度之间的距离 单位是千米，坐标越界时返回-1
    public static double calcDistance(double lat1, double lng1, double lat2,
                                      double lng2) {
        double dDistance = 0.0d;
        try {
            // The range check covers only lat2 and lng2; a value out of range there returns -1
            // before any trigonometry.
            if (Math.abs(lat2) > 90.0 || Math.abs(lng2) > 180.0) {
                return -1.0d;
            }
            double radLat1 = rad(lat1);
            double radLat2 = rad(lat2);
            double a = radLat1 - radLat2;
            double b = rad(lng1) - rad(lng2);
            // Haversine central angle in radians between the two points.
            dDistance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) +
                    Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
            // Scales by a 6378.137 km radius: (0,0) to (0,1) gives an angle of 0.0174533 rad, so
            // about 111.319 km.
            dDistance = dDistance * 6378.137;
            BigDecimal bigDecimal = new BigDecimal(dDistance);
            // Rounds half-up to three decimals, which keeps metre precision in a kilometre value.
            bigDecimal = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP);
            dDistance = bigDecimal.doubleValue();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any unexpected exception yields 0, which callers cannot tell apart from two
            // identical points.
            dDistance = 0.0d;
        }
        return dDistance;
    }

    /**
     * Twice the 6371.009 km mean radius, so calcDistance2 can multiply the atan2 result directly.
     */
    private final static double EARTH_MEAN_DIAMETER = 2 * EARTH_MEAN_RADIUS_KM;

    /**
     * 计算两点地球表面距离（千米）
     */
    public static double calcDistance2(double lat1, double lng1, double latitude, double longitude) {
        double latitudeRad = rad(latitude);
        double longitudeRad = rad(longitude);
        double hsinX = Math.sin((rad(lat1) - latitudeRad) * 0.5);
        double hsinY = Math.sin((rad(lng1) - longitudeRad) * 0.5);

        double h = hsinX * hsinX +
                 (Math.cos(latitudeRad) * Math.cos(rad(lat1))
                * hsinY * hsinY);
        // The atan2 form of haversine with the mean radius and no rounding or range check: (0,0)
        // to (0,1) gives 0.0174533 × 6371.009, about 111.195 km.
        return EARTH_MEAN_DIAMETER * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static double rad(double d) {
        return d * Math.PI / 180.0;
    }

    /**
     * 保留小数点后一位
     *
     * @param f
     * @return
     */
    public static String formatFloat(double f) {
        // Uses the shared one-decimal formatter, e.g. 1.25 becomes "1.2" under DecimalFormat's
        // default half-even rounding.
        return dfNumber.format(f);
    }

    public static String filterStr(String str, String anaher) {
        if (StringUtil.isEmpty(str))
            str = "";
        else {
            // Uses the last occurrence, so only a trailing separator is removed: "a,b," with ","
            // becomes "a,b".
            int index = str.lastIndexOf(anaher);

            // An index of 0 means str begins with its only occurrence of anaher; such a string is
            // returned unchanged.
            if (index > 0) {
                if (str.substring(index, str.length()).equals(anaher)) {
                    str = str.substring(0, index);
                }
            }
        }

        return str;
    }

    public static String filterTopStr(String str, String anaher) {
        // When StringUtils.isEmpty reports anaher as empty, the whole result becomes "" whatever
        // str holds.
        if (StringUtils.isEmpty(anaher))
            str = "";
        else {
            // Cuts at the first occurrence: "a-b-c" with "-" becomes "a"; a match at index 0 or no
            // match leaves str as is.
            int index = str.indexOf(anaher);

            if (index > 0) {
                str = str.substring(0, index);
            }
        }
        return str;
    }

    /**
     * 详细地址相关
     *
     * @param str
     * @return
     */
    public static String filterAddress(String str) {
        if (StringUtil.isEmpty(str))
            str = "";
        else {
            // Drops a leading "中国" country prefix, then everything from "邮政编码" onward.
            if (str.startsWith("中国")) {
                str = str.substring(2);
            }
            if (str.contains("邮政编码")) {
                str = str.substring(0, str.indexOf("邮政编码"));
            }
        }
        return str;
    }

    public static String getStringSegment(String str, String anaher, int i) {
        if (StringUtil.isEmpty(str))
            str = "";
        else {
            // Keeps at most i characters after the first separator: "12.3456" with "." and 2 gives
            // tempS "3456", longer than 2, so the cut at 5 returns "12.34".
            int index = str.indexOf(anaher);

            if (index > 0) {
                String tempS = str.substring(index + 1, str.length());
                if (tempS.length() > i) {
                    str = str.substring(0, index + 1 + i);
                }
            }
        }

        return str;
    }

    public static String reverseTStrTime(long remainTime) {
        // Whole days, then leftover whole hours; 90,000,000 ms gives 1 day and 1 hour, shown as
        // "还剩1天1小时".
        long day = remainTime / (1000 * 60 * 60 * 24);
        long hour = remainTime % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);

        // Only a remainTime negative enough that the truncated day or hour drops below zero reads
        // as "已过期"; a small negative value still truncates to 0 days 0 hours.
        return ((day >= 0) && (hour >= 0)) ? "还剩" + day + "天" + hour + "小时" : "已过期";
    }

    /**
     * 格式化日期时间
     *
     * @param date    当前日期时间
     * @param pattern 格式化方式
     * @return
     */
    public static String formatData(Date date, String pattern) {
        // Builds a new formatter on every call, so callers share no formatter state.
        SimpleDateFormat dateformat = new SimpleDateFormat(pattern);
        return dateformat.format(date);
    }

    /**
     * 将日期格式的字符串，转换成日期时间对象
     *
     * @param strDate
     * @return
     */
    public static Date parseDate(String strDate, String pattern) {
        Date date = null;
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            // Returns null when parsing fails; the exception is only printed.
            date = formatter.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 将 "yyyy-MM-dd HH:mm:ss" 格式的字符串转换成日期时间对象
     */
    public static Date formatDate(String strDate) throws ParseException {
        // Unlike parseDate, lets ParseException reach the caller.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
    }

    public static void showAlertDialog(Activity activity, String title, String message) {
        // A null listener on the positive button only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    /**
     * 是否符合手机号
     *
     * @param mobile 手机号
     * @return
     */
    public static boolean isMobilePhone(String mobile) {
        // matches() needs the whole input, so this accepts exactly 11 digits starting with 1.
        Pattern pattern = Pattern.compile("(1)\\d{10}$");
        boolean flag = false;
        Matcher matcher = pattern.matcher(mobile);
        if (matcher.matches()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 检验邮政编码
     *
     * @param postcovde 邮政编码
     * @return
     */
    public static boolean isPostCode(String postcovde) {
        // Exactly six digits, nothing else.
        Pattern pattern = Pattern.compile("\\p{Digit}{6}");
        boolean flag = false;
        Matcher matcher = pattern.matcher(postcovde);
        if (matcher.matches()) {
            flag = true;
        }
        return flag;
    }

    /**
     * 判断字符串是否是数字
     *
     * @param str 传入的字符串
     * @return
     */
    public static boolean isNumeric(String str) {
        // "\d*" also matches the empty string, so "" counts as numeric.
        Pattern pattern = Pattern.compile("\\d*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }

    /**
     * 计算折扣
     *
     * @param price        Float price
     * @param value_price Float value_price
     * @return
     */
    public static String getDiscount(float price, float value_price) {
        String discount = "";
        DecimalFormat format = new DecimalFormat("0.0");
        if (price != 0f && value_price != 0f) {
            // Discount in tenths: price 30 against value_price 100 gives 300 / 100, shown as
            // "3.0"; a zero in either argument returns "".
            discount = format.format((price * 10) / value_price);
        }
        return discount;
    }

    /**
     * 计算距离来源--地图详情页使用
     *
     * @param distance int distance
     * @return String 距离表示
     */
    public static String distanceReverse(int distance) {
        String distanceString = "";

        // 1 to 999 print as metres ("350m"); values over 1000 print as kilometres with one decimal
        // (2345 gives "2.3km"); zero and negatives print "--".
        if (distance > 0 && distance < 1000) {
            distanceString += distance + "m";
        } else if (distance > 1000) {
            float ff = (float) distance / 1000F;

            distanceString += formatFloat(ff) + "km";
        } else {
            distanceString += "--";
        }

        return distanceString;
    }

    /**
     * 过滤非数字串
     *
     * @param str String str
     * @return String
     */
    public static String filterUnNumber(String str) {
        // 清除掉所有非数字字符
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // Strips every non-digit, so "tel: 010-1234" becomes "0101234".
        return m.replaceAll("").trim();
    }

    /**
     * 验证是否符合邮件格式
     *
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) {
        // Word characters, optionally joined by "-", "+" or ".", then "@", a domain, and at least
        // one ".suffix".
        String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    public static double getDatabaseSize(Activity activity) {
        double size = 0;
        File file = activity.getDatabasePath("tuan800_daquan.db");
        if (file.exists()) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(file);
                // Converts the byte count that available() reports to megabytes, e.g. 2,097,152
                // bytes gives 2.0; a missing file or any error leaves 0.
                size = ( double ) fis.available() / 1024 / 1024;
                fis.close();
                LogUtil.d("--------size-----" + size + "M");
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return size;
    }

    public static void cleanCache() {
        try {
            // Empties the image cache table in the default database; any failure in the sequence
            // is printed and ignored.
            SQLiteDatabase db = ServiceManager.getDatabaseManager().openDatabase(
                    Config.DEFAULT_DATABASE).getDb();
            String sql = "DELETE FROM image_table";
            db.execSQL(sql);
            // Counts matching entries in sqlite_master, so dpc is emptied only in databases that
            // have that table and the DELETE cannot fail for a missing table.
            sql = "select count(*) from sqlite_master where type='table' and name='dpc' ";
            Cursor cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            if (count > 0) {
                sql = "DELETE FROM dpc";
                db.execSQL(sql);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传统计数据
     */
    public static void flush() {
        // Analytics needs its info object before flushing, so it is set lazily here if no one has
        // set it yet.
        if (Analytics.getAnalyticsInfo() == null) {
            Analytics.setAnalyticsInfo(AnalyticsInfo.getInstance());
        }
        Analytics.flush();
    }


    public static boolean isToday(String strDate) {
        boolean flag = false;
        if (!StringUtil.isEmpty(strDate)) {
            String[] strDates = strDate.split("-");
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;  //从零开始
            int date = calendar.get(Calendar.DATE);
            // Expects "year-month-day" split on "-" and compared as integers with a 1-based month,
            // so a zero-padded month or day matches as well as a bare one; a non-numeric part
            // throws NumberFormatException.
            if (strDates.length == 3 && year == Integer.parseInt(strDates[0]) && month == Integer.parseInt(strDates[1]) && date == Integer.parseInt(strDates[2])) {
                flag = true;
            }
        }
        return flag;
    }
    /**
     * textView 添加删除线
     * @param textView
     */
    public static  void setPaintFlags(TextView textView){
        // ORs in the strike-through flag so the existing paint flags are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }


    public static void saveInviteCode(String msg) {
        try {
            JSONObject obj = new JSONObject(msg);
            String  mid ="";
            // Reads invite_code from a JSON string and stores it only when it is non-empty, so an
            // earlier stored code is not overwritten with blank; malformed JSON is only logged.
            if (obj.has("invite_code")) {
                mid = obj.optString("invite_code");
            }
            if ((!TextUtils.isEmpty(mid))) {
                PreferencesUtils.putString("invite_code",mid);
            }
        }catch (JSONException e){
            LogUtil.e(e);
        }
    }

    public static String generaCPSUrl(String url,String dealId){
        if (TextUtils.isEmpty(url)) {
            url = "";
        }else if (!TextUtils.isEmpty(dealId)){
            StringBuilder sb = new StringBuilder();
            // Starts the added query with "&" if the URL already has a query string, otherwise
            // with "?".
            if(url.indexOf("?") > -1){
                sb.append("&");
            }else{
                sb.append("?");
            }
            sb.append("platform=android").append("&source=tuan800_app").append("&version=").append(TuanGouApplication.getInstance().getVersionName())
                    .append("&channelId=").append(Config.PARTNER_ID).append("&deviceId=").append(DeviceInfo.getDeviceId())
                    .append("&dealId=").append(dealId);
            // The sid value is the device id with a "t" prefix.
            sb.append("&sid=").append("t"+DeviceInfo.getDeviceId());
            url += concatMid(sb.toString());
        }
        return url;
    }
    public static String concatMid(String url) {
        // Appends the stored invite code as mId; an unset code yields "&mId=" with nothing after
        // it because getString defaults to "".
        return TextUtils.isEmpty(url)?"":url.concat("&mId=").concat(PreferencesUtils.getString("invite_code"));
    }



    public static PackageInfo getAppInfo(Context context, String packageName) {
        PackageInfo info = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // Returns null when the package is not installed or the package manager is
                // missing.
                info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static int getAppVersionCode(Context context, String packageName){
        int versionCode = -1;

        PackageInfo info = getAppInfo(context, packageName);
        // -1 signals that the package is not installed.
        if(info == null){
            return versionCode;
        }else{
            return info.versionCode;
        }
    }

    public static void openApp(Activity context, String packageName) {
        PackageInfo pi = null;

        try {
            // Stops silently when the package is not installed.
            pi = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);

        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Takes the first launcher activity the package declares; a package with none leaves the
        // method without starting anything.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null ) {
            String resolvedPackage = ri.activityInfo.packageName;

            String className = ri.activityInfo.name;
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Targets that activity by explicit component, so no chooser appears.
            ComponentName cn = new ComponentName(resolvedPackage, className);
            launchIntent.setComponent(cn);
            context.startActivity(launchIntent);
        }
    }
}
