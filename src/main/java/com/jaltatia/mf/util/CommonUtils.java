/*
 * Static helpers for string-resource lookup with an empty-string fallback, for formatting speeds,
 * durations, MAC and IPv4 addresses, and for checking emails, phone numbers, passwords, IPs and
 * MACs. The resource helpers reach resources through MainApplication.getContext(), so they need
 * that call to return a live context. Many checks build on isNullOrBlank, and getErrorMessage
 * relies on getString returning "" for an id it cannot find.
 */
package com.jaltatia.mf.util;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.fast.cloudrouter.R;
import com.jaltatia.mf.MainApplication;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class CommonUtils {
    /**
     * Unlike getString, an unknown id is not caught here, so Resources.NotFoundException reaches
     * the caller.
     */
    public static int getColor(int i) {
        return MainApplication.getContext().getResources().getColor(i);
    }

    /**
     * Null, empty or whitespace-only input gives defaultValue; anything else goes to
     * Integer.parseInt untrimmed, so " 5" or "abc" throws NumberFormatException.
     */
    public static int toIntOrDefault(Object obj, int defaultValue) {
        if (obj == null || isNullOrBlank(obj.toString())) {
            return defaultValue;
        }
        return Integer.parseInt(obj.toString());
    }

    /**
     * Divides by 1024 and moves one unit up, starting from units[unit], for as long as the value
     * is at least 1000. Example: 1536000 with unit 0 becomes 1500 (KB/s) and then 1.46484375
     * (MB/s), stored as speed "1.5" and unit "MB/s". The threshold of 1000 keeps at most three
     * integer digits.
     */
    public static Bundle formatSpeed(Double speed, int unit) {
        Bundle bundle = new Bundle();
        String[] units = {"B/s", "KB/s", "MB/s", "GB/s", "TB/s", "PB/s", "EB/s", "ZB/s", "YB/s", "NB/s", "DB/s", "CB/s"};
        int unitIndex = unit;
        Double d = speed;
        while (d >= 1000.0d) {
            d /= 1024.0d;
            unitIndex++;
        }
        int intValue = Integer.valueOf(d.toString().split("[.]")[0]).intValue();
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // Values of 100 or more are shown with no decimal, so 150.3 becomes "150". DecimalFormat
        // rounds half-even by default.
        if (intValue >= 100) {
            decimalFormat = new DecimalFormat("0");
        }
        bundle.putString("speed", decimalFormat.format(d));
        bundle.putString("unit", units[unitIndex]);
        return bundle;
    }

    public static SpannableString createColorResourceText(int resId, int start, int end, int color) {
        return createColorSpannable(getString(resId), start, end, color);
    }

    public static SpannableString createColorSpannable(String input, int start, int end, int color) {
        SpannableString result = new SpannableString(input);
        // The span takes in no text inserted at either end.
        result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public static String getPasswordOrDefault(int encryption, String key) {
        // Any encryption that is zero or negative selects the default guest password resource
        // instead of key.
        return !isPositive(encryption) ? getString(R.string.guest_settings_default_pwd) : key;
    }

    /**
     * A missing resource gives "" from getString, so the formatted result is also "".
     */
    public static String getFormattedString(int resId, Object... args) {
        return String.format(getString(resId), args);
    }

    /**
     * The sign is dropped, so -1 and 1 both look up "error_1". An unknown name gives id 0,
     * getString then returns "", and the result falls back to error_unknown.
     */
    public static String getErrorMessage(long code) {
        if (code < 0) {
            code *= -1;
        }
        String str = "error_" + code;
        String string = getString(MainApplication.getContext().getResources().getIdentifier(str, "string", MainApplication.getContext().getPackageName()));
        return isNullOrBlank(string) ? getString(R.string.error_unknown) : string;
    }

    /**
     * Compares the raw text exactly, so surrounding spaces make it false.
     */
    public static boolean isZeroIpText(EditText editText) {
        return editText.getText().toString().compareTo("0.0.0.0") == 0;
    }

    /**
     * Below API 17 this is always false, so equalsUnquoted then compares strings with their quotes
     * still on.
     */
    public static boolean isQuotedString(String str) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        return isQuoted(str);
    }

    /**
     * Null on either side gives false, even when both are null.
     */
    public static boolean equalsIgnoreCase(String left, String right) {
        return left != null && right != null && left.compareToIgnoreCase(right) == 0;
    }

    /**
     * Each side loses its first and last character only when its flag is set and isQuotedString
     * sees it as quoted; the remaining text is compared case-sensitively. Example: "\"net\"" with
     * leftQuoted true equals "net" with rightQuoted false on API 17 and above.
     */
    public static boolean equalsUnquoted(String left, String right, boolean leftQuoted, boolean rightQuoted) {
        return left != null && right != null && (leftQuoted && isQuotedString(left) ? left.substring(1, left.length() - 1) : left).compareTo(rightQuoted && isQuotedString(right) ? right.substring(1, right.length() - 1) : right) == 0;
    }

    /**
     * i starts at 1 and is cleared for good by any null or blank item, so the result is true only
     * when every item has visible text. A null or empty array gives false.
     */
    public static boolean areAllNotBlank(String... strs) {
        int result = 0;
        if (strs == null || strs.length == 0) {
            result = 0;
        } else {
            int i = 1;
            for (String item : strs) {
                if (!isNullOrBlank(item)) {
                    i &= 1;
                } else {
                    i &= 0;
                }
            }
            result = i;
        }
        return (result & 1) != 0;
    }

    /**
     * Passes the code to getErrorMessage after widening int to long.
     */
    public static String getErrorText(int code) {
        return getErrorMessage(code);
    }

    /**
     * With arguments, Resources.getString formats them into the resource text. A missing id logs
     * the stack trace and yields "" instead of throwing.
     */
    public static String getStringSafe(int resId, Object... args) {
        String result;
        try {
            if (args == null || args.length == 0) {
                result = MainApplication.getContext().getResources().getString(resId);
            } else {
                result = MainApplication.getContext().getResources().getString(resId, args);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Builds day, hour, minute and second parts from their format resources and leaves out every
     * part that is zero, so 0 yields "" and 3600 yields only the hour part. Example: 90061 gives 1
     * day, then 3661 left gives 1 hour, then 61 left gives 1 minute and 1 second.
     */
    public static String formatDuration(long seconds) {
        // seconds / 86400 is long division, so it already truncates before Math.floor is applied.
        int days = (int) Math.floor(seconds / 86400);
        String str = "";
        if (days != 0) {
            str = "" + String.format(getString(R.string.time_format_day), Integer.valueOf(days));
        }
        double dayRest = seconds % 86400;
        int hours = (int) Math.floor(dayRest / 3600.0);
        if (hours != 0) {
            str = str + String.format(getString(R.string.time_format_hour), Integer.valueOf(hours));
        }
        double hourRest = dayRest % 3600.0;
        String result = str;
        int minutes = (int) Math.floor(hourRest / 60.0);
        if (minutes != 0) {
            result = result + String.format(getString(R.string.time_format_min), Integer.valueOf(minutes));
        }
        int secs = (int) Math.ceil(hourRest % 60.0);
        if (secs != 0) {
            result = result + String.format(getString(R.string.time_format_sec), Integer.valueOf(secs));
        }
        return result;
    }

    public static boolean isEmptyText(EditText editText) {
        return editText != null ? isNullOrBlank(editText.getText().toString()) : true;
    }

    /**
     * Flags any character below space or above tilde, which covers control characters and also
     * every non-ASCII character, such as accented letters. A null string throws
     * NullPointerException.
     */
    public static boolean containsControlChars(String str) {
        boolean found = false;
        for (int i = 0; i < str.toCharArray().length; i++) {
            if (str.toCharArray()[i] < ' ' || str.toCharArray()[i] > '~') {
                found = true;
            }
        }
        return found;
    }

    /**
     * Same null rule as equalsIgnoreCase, but the comparison is case-sensitive.
     */
    public static boolean equalsExact(String str, String str2) {
        return str != null && str2 != null && str.compareTo(str2) == 0;
    }

    /**
     * A missing id logs the stack trace and returns "". getErrorMessage uses that empty result to
     * detect unknown codes.
     */
    public static String getString(int resId) {
        String result;
        try {
            result = MainApplication.getContext().getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Inserts a dash after every two characters, and the tail from index 10 becomes the last
     * group, so "001122334455" becomes "00-11-22-33-44-55". Input shorter than 10 characters
     * throws StringIndexOutOfBoundsException.
     */
    public static String formatMacAddress(String mac) {
        return mac.substring(0, 2) + "-" + mac.substring(2, 4) + "-" + mac.substring(4, 6) + "-" + mac.substring(6, 8) + "-" + mac.substring(8, 10) + "-" + mac.substring(10, mac.length());
    }

    public static boolean isValidEmailText(EditText text) {
        return isValidEmailAddress(text.getText().toString());
    }

    /**
     * The pattern is compiled on every call and must match the whole value, not just part of it.
     */
    public static boolean matchesRegex(String regex, String value) {
        return Pattern.compile(regex).matcher(value).matches();
    }

    /**
     * Maps status codes 0 to 4 to their string resources; any other code gives "" without a
     * lookup.
     */
    public static String getWdsStatusText(int status) {
        int resourceId;
        switch (status) {
            case 0:
                resourceId = R.string.wan_settings_wds_config_idle;
                break;
            case 1:
                resourceId = R.string.wan_settings_wds_config_connecting;
                break;
            case 2:
                resourceId = R.string.wan_settings_wds_config_fail;
                break;
            case 3:
                resourceId = R.string.wan_settings_wds_config_unfinished;
                break;
            case 4:
                resourceId = R.string.wan_settings_wds_config_success;
                break;
            default:
                return "";
        }
        return getString(resourceId);
    }

    public static boolean isPhoneNumberText(EditText text) {
        return isPhoneNumber(text.getText().toString());
    }

    public static boolean isZeroIpAddress(String ipStr) {
        return ipStr.compareTo("0.0.0.0") == 0;
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    /** The inverse of intToIp: the first octet goes into the low byte. */
    public static int ipToInt(String ip) {
        return Integer.reverseBytes(AppUtil.ipToInt(ip));
    }

    /**
     * True only when every character is a plain space. Tabs or newlines make it false, unlike
     * isNullOrBlank. An empty string gives true, and null throws.
     */
    public static boolean isBlank(String str) {
        boolean allBlank;
        boolean isBlank = true;
        for (int i = 0; i < str.toCharArray().length; i++) {
            if (str.toCharArray()[i] == ' ') {
                allBlank = true;
            } else {
                allBlank = false;
            }
            isBlank &= allBlank;
        }
        return isBlank;
    }

    public static boolean isPositive(int i) {
        return i > 0;
    }

    public static boolean isValidEmailAddress(String str) {
        return str.matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,4})$");
    }

    /**
     * Null, empty, and strings made only of Character.isWhitespace characters all count as blank.
     * The method returns false at the first other character.
     */
    public static boolean isNullOrBlank(String input) {
        if (input != null) {
            int length = input.length();
            if (length != 0) {
                for (int i = 0; i < length; i++) {
                    if (!Character.isWhitespace(input.charAt(i))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public static boolean isValidIpv4(String ipv4) {
        return Pattern.compile("^([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.([01]?\\d\\d?|2[0-4]\\d|25[0-5])$").matcher(ipv4).matches();
    }

    /**
     * The input is upper-cased first, so lower-case hex is accepted. The six two-digit groups must
     * be joined by dashes, not colons.
     */
    public static boolean isValidMacAddress(String mac) {
        return Pattern.compile("^[A-F0-9]{2}(-[A-F0-9]{2}){5}$").matcher(mac.toUpperCase()).matches();
    }

    /**
     * The literal text "null" also counts, and that check is case-sensitive.
     */
    public static boolean isNullOrNullString(String str) {
        return str == null || str.equals("null");
    }

    /**
     * Length must be 6 to 32, and each character must appear in the password_digit string
     * resource. If that resource is missing, getString gives "" and every password fails.
     */
    public static boolean isValidPassword(String pwd) {
        if (pwd.length() < 6 || pwd.length() > 32) {
            return false;
        }
        String allow = getString(R.string.password_digit);
        for (int i = 0; i < pwd.length(); i++) {
            if (!allow.contains(pwd.subSequence(i, i + 1))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches exactly eleven digits beginning with 1, because matches() needs the whole string.
     */
    public static boolean isPhoneNumber(String number) {
        return number.matches("1\\d{10}");
    }

    /**
     * Splits on single spaces: "ab cd" gives "ab" and " ab" gives "". For "   ", split drops the
     * trailing empties and leaves no tokens, so the input itself is returned.
     */
    public static String getFirstToken(String value) {
        if (value == null) {
            return value;
        }
        String[] tokens = value.split(" ");
        if (tokens.length >= 1) {
            return tokens[0];
        }
        return value;
    }

    /**
     * Needs at least one character between the quotes, so "\"\"" is not quoted. Without DOTALL, a
     * line break between the quotes also fails.
     */
    public static boolean isQuoted(String str) {
        if (str == null) {
            return false;
        }
        return str.matches("\".+\"");
    }

    /**
     * URLEncoder encodes spaces as '+', which is then turned into %20. A literal '+' was already
     * encoded as %2B, so it is not affected. On any exception the method logs it and returns the
     * input unchanged.
     */
    public static String urlEncode(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8").replace("+", "%20");
        } catch (Exception e) {
            e.printStackTrace();
            return input;
        }
    }
}
