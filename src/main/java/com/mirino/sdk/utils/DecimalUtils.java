/*
 * Performs arithmetic on doubles by converting them with BigDecimal.valueOf, which takes the
 * double's shortest decimal text, and converting the exact result back to double. Division and
 * rounding use HALF_UP at a scale the caller chooses. The BigDecimal overloads forward to
 * BigDecimal directly. A few formatting helpers turn numbers into display strings.
 */
package com.mirino.sdk.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class DecimalUtils {
 
    public static double add(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        // Example: add(0.1, 0.2) works on 0.1 and 0.2 as decimals and returns 0.3, where plain
        // double addition gives 0.30000000000000004.
        return b1.add(b2).doubleValue();

    }

    public static double multiply(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.multiply(b2).doubleValue();

    }

    public static double subtract(double v1, double v2) {
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
        return b1.subtract(b2).doubleValue();

    }

    /**
     * 提供(相对)精确的除法运算。
     *
     * @param scale 需要保留到小数点后第几位
     * @return 两个参数的商
     */
    public static double divide(double v1, double v2, int scale) {

        // Example: divide(10, 3, 2) returns 3.33 and divide(2, 3, 2) returns 0.67. A v2 of 0 makes
        // BigDecimal.divide throw ArithmeticException.
        BigDecimal b1 = BigDecimal.valueOf(v1);
        BigDecimal b2 = BigDecimal.valueOf(v2);
       /*
        注意：scale表示保留小数的位数。BigDecimal.ROUND_HALF_UP表示四舍五入
       */
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    /**
     * The BigDecimal overloads, like this one, do no null handling, so a null first argument
     * throws NullPointerException.
     */
    public static BigDecimal multiply(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
        return bigDecimal1.multiply(bigDecimal2);
    }

    public static BigDecimal subtract(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {

        return bigDecimal1.subtract(bigDecimal2);
    }


    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static double round(double v, int scale) {

        // valueOf keeps 2.345 as the decimal 2.345, so round(2.345, 2) returns 2.35. HALF_UP
        // rounds ties away from zero, so -2.345 gives -2.35.
        BigDecimal b1 = BigDecimal.valueOf(v);
        // 除一个1，小数保留scale位
        BigDecimal b2 = new BigDecimal(1);
       /*
        注意：scale表示保留小数的位数。BigDecimal.ROUND_HALF_UP表示四舍五入
       */
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    public static BigDecimal add(BigDecimal bigDecimal1, BigDecimal bigDecimal2) {
        return bigDecimal1.add(bigDecimal2);
    }

    /**
     * 提供(相对)精确的除法运算。
     *
     * @param scale 需要保留到小数点后第几位
     * @return 两个参数的商
     */
    public static BigDecimal divide(BigDecimal bigDecimal1, BigDecimal bigDecimal2, int scale) {

       /*
        注意：scale表示保留小数的位数。BigDecimal.ROUND_HALF_UP表示四舍五入
       */
        return bigDecimal1.divide(bigDecimal2, scale, BigDecimal.ROUND_HALF_UP);
    }


    /**
     * 提供精确的小数位四舍五入处理。
     *
     * @param v     需要四舍五入的数字
     * @param scale 小数点后保留几位
     * @return 四舍五入后的结果
     */
    public static BigDecimal round(BigDecimal v, int scale) {

        // 除一个1，小数保留scale位
        BigDecimal b2 = new BigDecimal(1);
       /*
        注意：scale表示保留小数的位数。BigDecimal.ROUND_HALF_UP表示四舍五入
       */
        return v.divide(b2, scale, BigDecimal.ROUND_HALF_UP);
    }


    public static String toPlainString(double v) {
        // Passing through BigDecimal removes exponent notation. Example: 1.0E10 becomes
        // "10000000000" and 1.0E-5 becomes "0.000010". NaN or infinity makes the BigDecimal
        // constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(v)).toPlainString();
    }

    public static String formatFloat(float f) {
        // DecimalFormat always prints two decimals (1.5f gives "1.50"), rounds half-even by
        // default and uses the default locale's decimal separator.
        DecimalFormat format = new DecimalFormat("0.00");
        return format.format(f);
    }

    public static String formatCount(int count) {

        // Example: 12345 becomes 1.2345 and prints as "1.2万"; 99999 prints as "10.0万"; 9999 and
        // anything below, negatives included, print as plain digits.
        if (count >= 10000) {
            DecimalFormat format = new DecimalFormat("0.0");
            return format.format(count / 10000f) + "万";
        }
        return count + "";
    }


}
