package com.velvovik.library.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;

import com.velvovik.library.CustomApplication;
import com.velvovik.library.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * General helpers: network state, soft keyboard, dates and sizes as text, highlighted text,
 * name checks, paths, hashes, parameters and a few intents.
 */
public class Util {
    private static final String LOG_TAG = "Util";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String PREFS_NAME = "util_device";
    private static final String PREF_DEVICE_ID = "device_unique_id";
    /**
     * Characters a file or folder name may not hold.
     */
    private static final String SPECIAL_CHARS = "\\/:*?\"<>|";
    private static final Pattern VALID_NAME_PATTERN = Pattern.compile("^[\\p{L}\\p{N}_\\-. ]+$");

    // ---- network -------------------------------------------------------------------------

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailableEx() {
        NetworkInfo info = getActiveNetworkInfo(CustomApplication.getInstance());
        return info != null && info.isConnected();
    }

    public static boolean isNetworkWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkMobile(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // ---- keyboard, activities, intents ---------------------------------------------------

    /**
     * Hides the keyboard of the view that has focus in the activity.
     */
    public static void hideSoftKeyBoard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        View focus = ((Activity) context).getCurrentFocus();
        if (focus != null) {
            hideSoftInput(context, focus);
        }
    }

    public static void hideSoftKeyBoard(Context context, EditText editText) {
        if (context != null && editText != null) {
            hideSoftInput(context, editText);
        }
    }

    private static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Focuses the edit text and shows the keyboard a moment later, once a dialog holding it has
     * its window.
     */
    public static void showSoftKeyBoard(final Context context, final EditText editText) {
        if (context == null || editText == null) {
            return;
        }
        editText.requestFocus();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    public static void startActivity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * True when every permission is granted; otherwise asks for the missing ones with requestCode
     * (the answer comes to onRequestPermissionsResult) and returns false.
     */
    public static boolean checkPermission(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    public static void invokeWebBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugFlag.logException(LOG_TAG, "invokeWebBrowser:" + e.getMessage());
        }
    }

    /**
     * Offers the local file at filePath to other apps (ACTION_SEND).
     */
    public static void send(Context context, String filePath) {
        File file = new File(filePath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), file);
        } else {
            uri = Uri.fromFile(file);
        }
        String mimeType = CustomApplication.getInstance().getFileMimeType(filePath);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            DebugFlag.logException(LOG_TAG, "send:" + e.getMessage());
        }
    }

    // ---- app and device --------------------------------------------------------------------

    public static String getVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        return getVersion(context);
    }

    /**
     * The device's ANDROID_ID, or else a random id made once and kept in the app's preferences.
     */
    public static String deviceUniqueId() {
        Context context = CustomApplication.getInstance();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        id = prefs.getString(PREF_DEVICE_ID, null);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(PREF_DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * Device description sent with login requests, as JSON.
     */
    public static String osInfo(String clientId) {
        JSONObject json = new JSONObject();
        try {
            json.put("DISPLAY", "Android");
            json.put("BRAND", Build.BRAND);
            json.put("MODEL", Build.MODEL);
            json.put("VERSION", Build.VERSION.RELEASE);
            json.put("CLIENT_ID", clientId);
        } catch (JSONException e) {
            DebugFlag.logException(LOG_TAG, "osInfo:" + e.getMessage());
        }
        return json.toString();
    }

    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    // ---- time ------------------------------------------------------------------------------

    /**
     * Now in seconds since 1970.
     */
    public static long getUnixDateline() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Today as a number such as 20240501, different for every day.
     */
    public static int getDayOfNow() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A time in seconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String formateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * A time in milliseconds in the given SimpleDateFormat pattern.
     */
    public static String formateTime(long millis, String pattern, Context context) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A chat time in milliseconds: only the clock time for today, month and day added within this
     * year, the full date otherwise. The clock follows the device's 12/24-hour setting.
     */
    public static String getChatTimeFormat(long millis, Context context) {
        String clock = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        String pattern;
        if (now.get(Calendar.YEAR) != time.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd " + clock;
        } else if (now.get(Calendar.DAY_OF_YEAR) != time.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd " + clock;
        } else {
            pattern = clock;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(time.getTime());
    }

    // ---- sizes -----------------------------------------------------------------------------

    /**
     * Bytes as text in 1024 steps with up to two decimals, e.g. 1536 gives "1.5KB".
     */
    public static String formatFileSize(Context context, long size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + units[unit];
    }

    /**
     * Storage sizes (space totals, cache) in the same form as formatFileSize.
     */
    public static String formatSize(Context context, long size) {
        return formatFileSize(context, size);
    }

    // ---- text ------------------------------------------------------------------------------

    public static String strArrayToString(String[] array, String separator) {
        return TextUtils.join(separator, array);
    }

    public static String arrayListToString(ArrayList<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    /**
     * The labels (string resources from map) of the keys in list that the map knows, joined with
     * ",".
     */
    public static String getKeyResMapString(Context context, ArrayList<String> list, HashMap<String, Integer> map) {
        List<String> labels = new ArrayList<>();
        if (list != null) {
            for (String key : list) {
                Integer resId = map.get(key);
                if (resId != null) {
                    labels.add(context.getString(resId));
                }
            }
        }
        return TextUtils.join(",", labels);
    }

    /**
     * text in one color and style from start to end.
     */
    public static SpannableStringBuilder getSpecifyString(String text, int color, int typefaceStyle, int start,
                                                          int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        start = Math.max(0, Math.min(start, text.length()));
        end = Math.max(start, Math.min(end, text.length()));
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(typefaceStyle), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * text in normalColorRes with every occurrence of keyword (ignoring case) in
     * highlightColorRes.
     */
    public static SpannableStringBuilder getHighlightString(Context context, String text, String keyword,
                                                            int normalColorRes, int highlightColorRes) {
        List<String> keywords = new ArrayList<>();
        keywords.add(keyword);
        return getHighlightString(context, text, keywords, normalColorRes, highlightColorRes);
    }

    public static SpannableStringBuilder getHighlightString(Context context, String text, List<String> keywords,
                                                            int normalColorRes, int highlightColorRes) {
        SpannableStringBuilder builder = createColoredText(context, text, normalColorRes);
        int highlightColor = ContextCompat.getColor(context, highlightColorRes);
        String lowerText = builder.toString().toLowerCase(Locale.getDefault());
        if (keywords != null) {
            for (String keyword : keywords) {
                highlightAll(builder, lowerText, keyword, highlightColor);
            }
        }
        return builder;
    }

    /**
     * Like getHighlightString, and when keyword is not in text but is in letter (the first letters
     * of text, one per character, see FirstLetterUtil), the characters of text behind those letters
     * are highlighted.
     */
    public static SpannableStringBuilder getHighlightString(Context context, String text, String letter,
                                                            String keyword, int normalColorRes,
                                                            int highlightColorRes) {
        SpannableStringBuilder builder = getHighlightString(context, text, keyword, normalColorRes,
                highlightColorRes);
        if (TextUtils.isEmpty(keyword) || TextUtils.isEmpty(letter) || letter.length() != builder.length()) {
            return builder;
        }
        Locale locale = Locale.getDefault();
        String lowerKeyword = keyword.toLowerCase(locale);
        if (builder.toString().toLowerCase(locale).contains(lowerKeyword)) {
            return builder;
        }
        highlightAll(builder, letter.toLowerCase(locale), keyword, ContextCompat.getColor(context, highlightColorRes));
        return builder;
    }

    private static SpannableStringBuilder createColoredText(Context context, String text, int colorRes) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), 0, builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Colors in builder every place where keyword occurs in lowerText (a lower-cased text of the
     * same length).
     */
    private static void highlightAll(SpannableStringBuilder builder, String lowerText, String keyword, int color) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());
        int index = lowerText.indexOf(lowerKeyword);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(color), index, index + lowerKeyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKeyword, index + lowerKeyword.length());
        }
    }

    // ---- name checks -----------------------------------------------------------------------

    /**
     * Whether the name holds a character file names may not have: \ / : * ? " < > |
     */
    public static boolean isContainSpecail(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (SPECIAL_CHARS.indexOf(name.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the text holds an emoji or similar symbol: any character outside the basic plane
     * (surrogate pairs), the symbol and dingbat blocks U+2600-U+27BF, a variation selector or a
     * zero-width joiner.
     */
    public static boolean isContainExpression(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the name cannot be a file or folder name: only dots (".", "..") or ending with a dot.
     */
    public static boolean isInvalidName(String name) {
        if (name == null) {
            return false;
        }
        String trimmed = name.trim();
        return trimmed.length() > 0 && (trimmed.replace(".", "").isEmpty() || trimmed.endsWith("."));
    }

    /**
     * Library (and collection) names: no file-name special characters and no emoji.
     */
    public static boolean isValidLibName(String name) {
        return !isContainSpecail(name) && !isContainExpression(name);
    }

    /**
     * Member names: letters of any script, digits, spaces, "_", "-" and ".".
     */
    public static boolean isValidName(String name) {
        return name != null && VALID_NAME_PATTERN.matcher(name).matches();
    }

    public static boolean isEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static boolean isHttpUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    // ---- paths and files -------------------------------------------------------------------

    public static String getTrimDirName(String name) {
        return name == null ? "" : name.trim();
    }

    /**
     * The folder part of a path without its trailing slash: "docs/sub/a.txt" and "docs/sub/a/"
     * give "docs/sub", "a.txt" gives "".
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String trimmed = trimEndSlash(path);
        int slash = trimmed.lastIndexOf('/');
        return slash > 0 ? trimmed.substring(0, slash) : "";
    }

    /**
     * The last part of a path: "docs/a.txt" gives "a.txt", "docs/sub/" gives "sub".
     */
    public static String getNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String trimmed = trimEndSlash(path);
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    private static String trimEndSlash(String path) {
        String trimmed = path;
        while (trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        return trimmed;
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return UtilFile.deleteDirectory(new File(path));
    }

    /**
     * A local path for a file or media content uri; for other content uris the uri's path.
     */
    public static String getRealPathFromURI(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String path = queryDataColumn(CustomApplication.getInstance(), uri);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
        }
        return uri.getPath();
    }

    /**
     * A stream on the local file behind a media content uri; null when the uri names no local
     * file (the caller then asks the content resolver).
     */
    public static InputStream getSysInputStream(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            path = queryDataColumn(context, uri);
        }
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        try {
            return new FileInputStream(path);
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "getSysInputStream:" + e.getMessage());
            return null;
        }
    }

    private static String queryDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            DebugFlag.logException(LOG_TAG, "queryDataColumn:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * An asset file as text in the given encoding; "" when it cannot be read.
     */
    public static String getStringFromAssert(Context context, String assetPath, String encoding) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString(encoding);
        } catch (IOException e) {
            DebugFlag.logException(LOG_TAG, "getStringFromAssert:" + e.getMessage());
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // ---- bitmaps ---------------------------------------------------------------------------

    /**
     * Width and height of an image file (outWidth, outHeight) without decoding its pixels.
     */
    public static BitmapFactory.Options getBitmapSizeOption(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return options;
    }

    /**
     * The largest centered circle of the bitmap, on a transparent square; the source is recycled
     * when recycleSource is true.
     */
    public static Bitmap makeRoundBitmap(Bitmap bitmap, Context context, boolean recycleSource) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (recycleSource && output != bitmap) {
            bitmap.recycle();
        }
        return output;
    }

    /**
     * The bitmap as PNG bytes (e.g. a share thumbnail); the bitmap is recycled when needRecycle is
     * true.
     */
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    // ---- hashing, bytes, encryption --------------------------------------------------------

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex characters.
     */
    public static String convert2MD532(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The int as four bytes, most significant first.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /**
     * XORs every character with the key's characters in turn; applying it twice gives the text
     * back. An empty key leaves the text as it is.
     */
    public static String strEnDecodeXor(String text, String key) {
        if (text == null || TextUtils.isEmpty(key)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return sb.toString();
    }

    /**
     * AES-CBC (PKCS5 padding) of the UTF-8 text, as Base64. The first 16 characters of key (padded
     * with "0") are both the AES-128 key and the IV.
     */
    public static String getCbcEncryptStr(String text, String key) {
        StringBuilder keyText = new StringBuilder(key == null ? "" : key);
        while (keyText.length() < 16) {
            keyText.append('0');
        }
        byte[] keyBytes = keyText.substring(0, 16).getBytes(UTF_8);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(keyBytes));
            return Base64.encodeBytes(cipher.doFinal(text.getBytes(UTF_8)));
        } catch (GeneralSecurityException e) {
            DebugFlag.logException(LOG_TAG, "getCbcEncryptStr:" + e.getMessage());
            return "";
        }
    }

    // ---- parameters ------------------------------------------------------------------------

    /**
     * "k1=v1&k2=v2" with keys and values form-encoded as UTF-8; "" for null or no parameters.
     */
    public static String getParamsStringFromHashMapParams(HashMap<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(java.net.URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    public static String getUrlFromHashMapParams(String url, HashMap<String, String> params) {
        String query = getParamsStringFromHashMapParams(params);
        if (query.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * The parameters of a query string ("a=1&b=2"), decoded.
     */
    public static HashMap<String, String> getQueryMap(String query) {
        HashMap<String, String> map = new HashMap<>();
        if (TextUtils.isEmpty(query)) {
            return map;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            try {
                map.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                map.put(name, value);
            }
        }
        return map;
    }
}
