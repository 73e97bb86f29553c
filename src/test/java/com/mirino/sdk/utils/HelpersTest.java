/*
 * Calls the public helpers in com.mirino.sdk.utils and a few neighbouring classes and checks each
 * result, using a Robolectric Activity that setUp also sets as BSSDK's activity for helpers called
 * without a Context, such as ClipboardUtils and ToastUtils. Tests share only the state static
 * helpers keep between calls, so AppUtils and ExceptionReporter have private static fields reset
 * through ReflectionHelpers before their assertions. Most checks pair an ordinary input with an
 * empty, null or malformed one to pin down the value each helper returns on failure.
 */
package com.mirino.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.bean.GiftListEntity;
import com.mirino.sdk.crash.ExceptionReporter;
import com.mirino.sdk.net.config.NetStatus;
import com.mirino.sdk.ui.slidingview.adapter.GiftBagAdapter;
import com.mirino.sdk.widget.SlideAnimations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 17: each public helper gives its result when called.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set directly rather than through init, so only the activity field is touched.
        BSSDK.getInstance().activity = activity;
    }

    @Test
    public void clipboardUtils() {
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).clearPrimaryClip();
        // With an empty clipboard the text is "", the Uri is Uri.parse("") rather than null, and
        // the intent is null.
        assertEquals("", ClipboardUtils.getClipText());
        assertEquals(Uri.parse(""), ClipboardUtils.getClipUri());
        assertNull(ClipboardUtils.getClipIntent());

        ClipboardUtils.copyText("订单 2024");
        assertEquals("订单 2024", ClipboardUtils.getClipText().toString());
        // A text clip carries no intent.
        assertNull(ClipboardUtils.getClipIntent());

        Uri uri = Uri.parse("https://pay.example/order/1");
        ClipboardUtils.copyUri(uri);
        assertEquals(uri, ClipboardUtils.getClipUri());
        // A Uri clip also reads back as text, in its string form.
        assertEquals(uri.toString(), ClipboardUtils.getClipText().toString());

        ClipboardUtils.copyIntent(new Intent("com.example.OPEN").putExtra("id", 7));
        assertEquals("com.example.OPEN", ClipboardUtils.getClipIntent().getAction());
        // The intent comes back with both its action and its extras.
        assertEquals(7, ClipboardUtils.getClipIntent().getIntExtra("id", 0));
    }

    @Test
    public void md5Utils() throws Exception {
        // Digests come back as uppercase hex, and "" gives "" rather than the digest of empty
        // input.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.getStringMd5("abc"));
        assertEquals("", Md5Utils.getStringMd5(""));
        // Each byte becomes two uppercase hex digits with a leading zero kept: 0 gives "00", 0xAB
        // gives "AB", 0x7F gives "7F".
        assertEquals("00AB7F", Md5Utils.bytesToHex(new byte[]{0, (byte) 0xAB, 0x7F}));

        File file = File.createTempFile("md5", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("abc".getBytes("UTF-8"));
        }
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Utils.getFileMd5ByPath(file.getPath()));
        // The same digest is uppercase from the path form and lowercase from the File form.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.getFileMd5(file));
        // Failure values differ by form: a path that does not exist gives "", while a directory
        // passed as a File gives null.
        assertEquals("", Md5Utils.getFileMd5ByPath(file.getPath() + ".missing"));
        assertNull(Md5Utils.getFileMd5(file.getParentFile()));
    }

    @Test
    public void decimalUtils() {
        // Doubles go through decimal arithmetic, so 0.1 + 0.2 is exactly 0.3 (plain double
        // addition gives 0.30000000000000004), which is why the tolerance is 0.
        assertEquals(0.3, DecimalUtils.add(0.1, 0.2), 0);
        assertEquals(1.25, DecimalUtils.subtract(3.5, 2.25), 0);
        assertEquals(7.5, DecimalUtils.multiply(2.5, 3), 0);
        // divide takes the scale to round to: 10 / 3 to 2 places is 3.33, and 2 / 3 is 0.67.
        assertEquals(3.33, DecimalUtils.divide(10, 3, 2), 0);
        assertEquals(0.67, DecimalUtils.divide(2, 3, 2), 0);
        // 1.005 rounds to 1.01, so rounding works on the decimal value as written and not on the
        // nearest double, which lies just below 1.005.
        assertEquals(1.01, DecimalUtils.round(1.005, 2), 0);
        // assertEquals on BigDecimal also compares scale, so the result must be exactly "0.30";
        // "0.3" would fail.
        assertEquals(new BigDecimal("0.30"), DecimalUtils.add(new BigDecimal("0.10"), new BigDecimal("0.20")));
        assertEquals(new BigDecimal("88.20"), DecimalUtils.subtract(new BigDecimal("98.00"), new BigDecimal("9.80")));
        assertEquals(new BigDecimal("19.80"), DecimalUtils.multiply(new BigDecimal("6.60"), new BigDecimal("3")));
        assertEquals(new BigDecimal("0.67"), DecimalUtils.divide(new BigDecimal("2"), new BigDecimal("3"), 2));
        // 2.345 to 2 places gives 2.35, so a trailing 5 rounds up.
        assertEquals(new BigDecimal("2.35"), DecimalUtils.round(new BigDecimal("2.345"), 2));
        // Very small and very large doubles are written without exponent: 1.2e-4 gives "0.00012"
        // and 1.5e10 gives "15000000000".
        assertEquals("0.00012", DecimalUtils.toPlainString(1.2e-4));
        assertEquals("15000000000", DecimalUtils.toPlainString(1.5e10));
        assertEquals("1.50", DecimalUtils.formatFloat(1.5f));
        // Counts below 10000 stay plain; from 10000 they are divided by 10000 and shown with one
        // decimal and the 万 suffix, so 123000 gives "12.3万".
        assertEquals("9999", DecimalUtils.formatCount(9999));
        assertEquals("1.0万", DecimalUtils.formatCount(10000));
        assertEquals("12.3万", DecimalUtils.formatCount(123000));
    }

    @Test
    public void decimalDigitsInputFilter() {
        EditText amount = new EditText(activity);
        amount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2)});
        // With 2 decimals allowed, typing "12.3.456" keeps "12.3", drops the second ".", accepts
        // "4" and drops "5" and "6", leaving "12.34".
        for (char c : "12.3.456".toCharArray()) {
            amount.append(String.valueOf(c));
        }
        assertEquals("12.34", amount.getText().toString());
        // Digits before the separator are still free.
        amount.getText().insert(0, "9");
        assertEquals("912.34", amount.getText().toString());

        amount.setText("");
        // A comma is also taken as the separator: "7,0,55" keeps "7,0", drops the second comma,
        // accepts one "5" and drops the last.
        for (char c : "7,0,55".toCharArray()) {
            amount.append(String.valueOf(c));
        }
        assertEquals("7,05", amount.getText().toString());
    }

    @Test
    public void buttonCountDownTimer() {
        Button button = new Button(activity);
        button.setText(" 获取验证码 ");
        // 3000 ms in all, ticking every 1000 ms.
        ButtonCountDownTimer timer = new ButtonCountDownTimer(button, 3000, 1000);
        assertFalse(timer.isTicking());
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(timer.isTicking());
        assertFalse(button.isEnabled());
        // While ticking the button is disabled and shows the seconds left; one second of looper
        // time takes 3 to 2.
        assertEquals("3秒后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("2秒后重新获取", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(timer.isTicking());
        assertTrue(button.isEnabled());
        // On finish the original label returns without the spaces it was set with, and the button
        // is enabled again.
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void jsonUtils() {
        // null serialises to the text "null", not to an empty string.
        assertEquals("null", JsonUtils.toJson(null));
        Map<String, Object> map = new HashMap<>();
        map.put("name", "礼包");
        assertEquals("{\"name\":\"礼包\"}", JsonUtils.toJson(map));

        GiftListEntity.DataBean bean = JsonUtils.fromJson("{\"name\":\"新手礼包\",\"lq_time\":\"2024-01-01\"}",
                GiftListEntity.DataBean.class);
        assertEquals("新手礼包", bean.name);
        assertEquals("2024-01-01", bean.lq_time);
        // Malformed input yields null instead of an exception.
        assertNull(JsonUtils.fromJson("{not json", GiftListEntity.DataBean.class));

        List<GiftListEntity.DataBean> list = JsonUtils.fromJsonList("[{\"name\":\"a\",\"app_type\":\"RPG\"},{\"name\":\"b\"}]",
                GiftListEntity.DataBean.class);
        assertEquals(2, list.size());
        assertEquals("a", list.get(0).name);
        // Fields absent from an element, such as app_type on "b", stay at their defaults.
        assertEquals("RPG", list.get(0).app_type);
        assertEquals("b", list.get(1).name);
        // Spaces and "}," inside a value stay as they are.
        list = JsonUtils.fromJsonList("[{\"name\":\"新手 礼包 {a},b\"}, {\"name\":\"c\"}]", GiftListEntity.DataBean.class);
        assertEquals("新手 礼包 {a},b", list.get(0).name);
        assertEquals("c", list.get(1).name);
        // Empty input and a lone object that is not an array both give an empty list, not null.
        assertTrue(JsonUtils.fromJsonList("", GiftListEntity.DataBean.class).isEmpty());
        assertTrue(JsonUtils.fromJsonList("{\"name\":\"a\"}", GiftListEntity.DataBean.class).isEmpty());

        String json = "{\"list\":[1,2],\"title\":\"t\",\"price\":1.5,\"count\":3}";
        // getListField returns the "list" array as raw text, or null when the key is absent.
        assertEquals("[1,2]", JsonUtils.getListField(json));
        assertNull(JsonUtils.getListField("{}"));
        assertEquals("t", JsonUtils.getString(json, "title"));
        assertNull(JsonUtils.getString(json, "missing"));
        assertEquals(1.5, JsonUtils.getDouble(json, "price"), 0);
        // getDouble returns a boxed value that is null on unparseable input, while getInt returns
        // 0 when the field is not a number, as with title.
        assertNull(JsonUtils.getDouble("oops", "price"));
        assertEquals(3, JsonUtils.getInt(json, "count"));
        assertEquals(0, JsonUtils.getInt(json, "title"));
    }

    @Test
    public void bsPageBean() {
        BSPageBean page = new BSPageBean();
        // A new bean's first page is 1; while reset is false each call advances by one, and
        // setting reset to true sends it back to 1.
        assertEquals(1, page.nextPage());
        page.reset = false;
        assertEquals(2, page.nextPage());
        assertEquals(3, page.nextPage());
        page.reset = true;
        assertEquals(1, page.nextPage());

        page.reset = false;
        page.pageSize = 10;
        page.total = 45;
        page.count = 5;
        Parcel parcel = Parcel.obtain();
        page.writeToParcel(parcel, 0);
        // The parcel is rewound before reading, otherwise reading would start past the written
        // data; the copy must keep page 1 from the last nextPage along with the four values set
        // here.
        parcel.setDataPosition(0);
        BSPageBean copy = BSPageBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Arrays.asList(1, 10, 45, 5, false), Arrays.asList(copy.page, copy.pageSize, copy.total, copy.count, copy.reset));
    }

    @Test
    public void netStatus() {
        // getName maps a status code to its message and gives "" for null or an unknown code;
        // getString is the reverse lookup, with "" for an unknown message.
        assertEquals("成功", NetStatus.getName("True"));
        assertEquals("服务器抽风中~", NetStatus.getName("False"));
        assertEquals("用户未登录", NetStatus.getName("1001"));
        assertEquals("", NetStatus.getName(null));
        assertEquals("", NetStatus.getName("404"));
        assertEquals("1001", NetStatus.getString("用户未登录"));
        assertEquals("", NetStatus.getString("未知"));
    }

    @Test
    public void appUtils() {
        // lastCallMillis is zeroed so the first call is not rapid and the immediate second one is;
        // it is zeroed again afterwards so later callers start clean.
        ReflectionHelpers.setStaticField(AppUtils.class, "lastCallMillis", 0L);
        assertFalse(AppUtils.isRapidCall());
        assertTrue(AppUtils.isRapidCall());
        ReflectionHelpers.setStaticField(AppUtils.class, "lastCallMillis", 0L);

        // With this test manifest, hasPermission is true for INTERNET and false for CAMERA.
        assertTrue(AppUtils.hasPermission(activity, Manifest.permission.INTERNET));
        assertFalse(AppUtils.hasPermission(activity, Manifest.permission.CAMERA));

        // With the phone permission: the device id, else the Android id, else a random id.
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("864512030000001");
        // The device id is returned as its MD5 digest, never raw.
        assertEquals(Md5Utils.getStringMd5("864512030000001"), AppUtils.getDeviceId(activity));
        // A device id of "0" is not used, so the Android id is hashed instead.
        shadowOf(phone).setDeviceId("0");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(Md5Utils.getStringMd5("9774d56d682e549c"), AppUtils.getDeviceId(activity));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        // With both ids unusable the result is 16 random uppercase letters or digits, not a
        // digest.
        String random = AppUtils.getDeviceId(activity);
        assertTrue(random, random.matches("[0-9A-Z]{16}"));
        // Android 10 and later refuse the device id even with the permission: the Android id.
        shadowOf(phone).setReadPhoneStatePermission(false);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals(Md5Utils.getStringMd5("9774d56d682e549c"), AppUtils.getDeviceId(activity));

        // Without it: the Android id.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
                new String[]{Manifest.permission.INTERNET};
        // Once the requested permissions hold only INTERNET, the Android id is used regardless of
        // what the phone reports.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals(Md5Utils.getStringMd5("a1b2c3"), AppUtils.getDeviceId(activity));
    }

    @Test
    public void toastUtils() {
        ToastUtils.showShortToast("第一条");
        assertEquals("第一条", ShadowToast.getTextOfLatestToast());
        // showShortToast keeps one Toast: after the first call later calls change its text, so the
        // latest toast stays the same object.
        ToastUtils.showShortToast("第二条");
        assertEquals("第二条", ShadowToast.getTextOfLatestToast());
        Toast shared = ShadowToast.getLatestToast();
        ToastUtils.showShortToast("第三条");
        assertSame(shared, ShadowToast.getLatestToast());
        assertEquals("第三条", ShadowToast.getTextOfLatestToast());

        ToastUtils.showCustomToast("自定义");
        Toast custom = ShadowToast.getLatestToast();
        TextView text = custom.getView().findViewById(ResourceUtils.getViewId(activity, "tv_toast_custom"));
        assertEquals("自定义", text.getText().toString());
        // The custom toast is centred horizontally, raised by 200 pixels and short.
        assertEquals(Gravity.CENTER_HORIZONTAL, custom.getGravity());
        assertEquals(-200, custom.getYOffset());
        assertEquals(Toast.LENGTH_SHORT, custom.getDuration());
        // A null message shows "" rather than failing.
        ToastUtils.showCustomToast(null);
        text = ShadowToast.getLatestToast().getView().findViewById(ResourceUtils.getViewId(activity, "tv_toast_custom"));
        assertEquals("", text.getText().toString());
    }

    @Test
    public void slideAnimations() {
        View view = new View(activity);
        ObjectAnimator shake = SlideAnimations.shakeWithAmplitude(view, 5f);
        // A linear interpolator replaces the default, so the translation at a given time follows
        // straight from the keyframes.
        shake.setInterpolator(new LinearInterpolator());
        assertEquals(1000, shake.getDuration());
        assertSame(view, shake.getTarget());
        shake.setCurrentPlayTime(0);
        // Traced with amplitude 5: +5 at 0 ms, -5 at 100 ms, and 0 at 150 ms, halfway back.
        assertEquals(5f, view.getTranslationX(), 0.01f);
        shake.setCurrentPlayTime(100);
        assertEquals(-5f, view.getTranslationX(), 0.01f);
        shake.setCurrentPlayTime(150);
        assertEquals(0f, view.getTranslationX(), 0.01f);

        ObjectAnimator small = SlideAnimations.shake(view);
        small.setInterpolator(new LinearInterpolator());
        small.setCurrentPlayTime(300);
        // shake uses a smaller swing than 5: -1 at 300 ms.
        assertEquals(-1f, view.getTranslationX(), 0.01f);

        ObjectAnimator wobble = SlideAnimations.wobble(view);
        wobble.setInterpolator(new LinearInterpolator());
        assertEquals(1700, wobble.getDuration());
        wobble.setCurrentPlayTime(170);
        // The wobble lasts 1700 ms: -10 at 170 ms, +10 at 850 ms, and back at 0 at the end.
        assertEquals(-10f, view.getTranslationX(), 0.01f);
        wobble.setCurrentPlayTime(850);
        assertEquals(10f, view.getTranslationX(), 0.01f);
        wobble.setCurrentPlayTime(1700);
        assertEquals(0f, view.getTranslationX(), 0.01f);
    }

    private static GiftListEntity.DataBean gift(String game, String type, String name, String time) {
        GiftListEntity.DataBean data = new GiftListEntity.DataBean();
        data.game_name = game;
        data.app_type = type;
        data.name = name;
        data.lq_time = time;
        return data;
    }

    @Test
    public void giftBagAdapter() {
        ListView listView = new ListView(activity);
        activity.setContentView(listView);
        // The adapter starts empty; setData then appendData build one list in order, giving two
        // rows.
        GiftBagAdapter adapter = new GiftBagAdapter(activity);
        assertEquals(0, adapter.getCount());
        List<GiftListEntity.DataBean> rows = new ArrayList<>();
        rows.add(gift("星际远征", "RPG", "新手礼包", "2024-05-01"));
        adapter.setData(rows);
        adapter.appendData(Arrays.asList(gift("田园物语", "休闲", "签到礼包", "2024-05-02")));
        final List<String> clicked = new ArrayList<>();
        adapter.setOnItemClickListener((v, data) -> clicked.add(data.name));
        listView.setAdapter(adapter);
        // Measuring and laying out make the ListView create its rows from the adapter; without
        // them getChildCount would be 0.
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 800);

        assertEquals(2, adapter.getCount());
        assertEquals(2, listView.getChildCount());
        // Item ids are the row positions.
        assertEquals(1, adapter.getItemId(1));
        View row = listView.getChildAt(1);
        assertEquals(ResourceUtils.getViewId(activity, "ll_gift_bag_body_root"), row.getId());
        assertEquals("田园物语", text(row, "tv_gift_bag_name"));
        // The type is shown behind a fixed label, while name, species and time are shown as given.
        assertEquals("类型：休闲", text(row, "tv_gift_bag_type"));
        assertEquals("签到礼包", text(row, "tv_gift_bag_species"));
        assertEquals("2024-05-02", text(row, "tv_gift_bag_time"));
        assertEquals("类型：RPG", text(listView.getChildAt(0), "tv_gift_bag_type"));
        row.performClick();
        listView.getChildAt(0).performClick();
        // Each click reports its row's bean, in click order.
        assertEquals("[签到礼包, 新手礼包]", clicked.toString());

        // A recycled row shows, and reports, the row it is bound to now.
        View rebound = adapter.getView(0, row, listView);
        assertSame(row, rebound);
        assertEquals("星际远征", text(rebound, "tv_gift_bag_name"));
        rebound.performClick();
        assertEquals("新手礼包", clicked.get(2));
    }

    private String text(View row, String id) {
        return ((TextView) row.findViewById(ResourceUtils.getViewId(activity, id))).getText().toString();
    }

    @Test
    public void exceptionReporter() {
        // Clearing the singleton gives this test a fresh instance with enabled at its initial
        // value; getInstance must then return that same instance each time.
        ReflectionHelpers.setStaticField(ExceptionReporter.class, "instance", null);
        ExceptionReporter reporter = ExceptionReporter.getInstance();
        assertSame(reporter, ExceptionReporter.getInstance());
        // While logging is on (debug), errors are only logged.
        LogUtils.setEnabled(true);
        reporter.reportError(new IllegalStateException("debug"));
        // With logging on, an error leaves enabled true.
        assertTrue((Boolean) ReflectionHelpers.getField(reporter, "enabled"));
        // Off: a null error is ignored, the first error is taken, and no later one.
        LogUtils.setEnabled(false);
        try {
            reporter.reportError(null);
            assertTrue((Boolean) ReflectionHelpers.getField(reporter, "enabled"));
            reporter.reportError(new IllegalStateException("first"));
            assertFalse((Boolean) ReflectionHelpers.getField(reporter, "enabled"));
            reporter.reportError(new IllegalStateException("second"));
            assertFalse((Boolean) ReflectionHelpers.getField(reporter, "enabled"));
        } finally {
            // Logging is turned back on in finally, so a failed assertion cannot leave it off for
            // the tests that follow.
            LogUtils.setEnabled(true);
        }
    }
}
