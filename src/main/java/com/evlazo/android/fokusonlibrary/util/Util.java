/*
 * Stateless static helpers for the library: chunked logging, URL and timestamp parsing, time zone
 * labels, MD5 hex digests, app and device identifiers, density and screen-size measurement, saving
 * a downscaled JPEG to the public pictures folder, and mapping stream URLs to MIME types,
 * StreamType values and display labels. No method keeps state between calls; each works only from
 * its arguments and, where given, the Context or Activity. Most failures come back as return
 * values (null, an empty string, or the input unchanged). parseDateTime is the exception and
 * throws ParseException.
 */
package com.evlazo.android.fokusonlibrary.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.evlazo.android.fokusonlibrary.model.StreamType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {
    private static final String TAG = Util.class.getSimpleName();

    public static void printLongString(String tag, String text, int l){
        // Text is logged in 1000-character pieces, so a 2500-character string logs 0–1000,
        // 1000–2000 and 2000–2500, and an empty string logs one empty message.
        int maxLogSize = 1000;
        for(int i = 0; i <= text.length() / maxLogSize; i++) {
            int start = i * maxLogSize;
            int end = (i+1) * maxLogSize;
            end = end > text.length() ? text.length() : end;
            // l picks the Log priority; any value other than the five listed logs at debug level.
            switch(l) {
                case Log.VERBOSE:
                    Log.v(tag, text.substring(start, end)); break;
                case Log.DEBUG:
                    Log.d(tag, text.substring(start, end)); break;
                case Log.INFO:
                    Log.i(tag, text.substring(start, end)); break;
                case Log.WARN:
                    Log.w(tag, text.substring(start, end)); break;
                case Log.ERROR:
                    Log.e(tag, text.substring(start, end)); break;
                default: Log.d(tag, text.substring(start, end));
            }
        }
    }

    public static String getTag(Class clazz) {
        return "FO " + clazz.getSimpleName();
    }

    public static boolean validateUrl(String url) {
        // An empty string counts as valid; a null url throws NullPointerException here.
        if (url.equals("")) {
            return true;
        }

        // Requires an http, https, ftp or file scheme followed by "://", and the last character
        // must not be punctuation such as '.', ',', '?' or '!'.
        String regex = "^(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(url);
        return matcher.matches();
    }

    public static long parseDateTime(String dateTime) throws ParseException {
        // 2014-10-30T16:16:39+02:00
        long tzOffsetMesc = 0;
        try {
            // The offset is taken from three characters before the final colon: for
            // 2014-10-30T16:16:39+02:00 that is +02:00, giving 2 hours and 0 minutes, or 7,200,000
            // ms. Any sign other than '-' is treated as positive.
            String tz = dateTime.substring(dateTime.lastIndexOf(":") - 3);
            String plusMinus = tz.substring(0, 1);
            long tzHours = Integer.parseInt(tz.substring(1, 3));
            long tzMins = Integer.parseInt(tz.substring(4));
            long tzOffsetMsec = (tzHours * 60 * 60 * 1000) + (tzMins * 60 * 1000);
            tzOffsetMesc = plusMinus.equals("-") ? tzOffsetMsec * -1 : tzOffsetMsec;
        } catch(NumberFormatException nfe) {
            // Any failure here becomes a ParseException at offset 0, including null input or a
            // string with no trailing ±HH:MM offset.
            throw new ParseException("Could not parse timezone - NumberFormatException", 0);
        } catch(Exception e) {
            throw new ParseException("Could not parse timezone - Exception - dateString: " + dateTime, 0);
        }

        // The local wall-clock part is read as if it were UTC, and the offset is subtracted
        // afterwards to get the real instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The cut keeps one character past the last colon; parse reads from the start and ignores
        // trailing text, so only the yyyy-MM-ddTHH:mm:ss part is used.
        Date parsedDate = sdf.parse(dateTime.substring(0, dateTime.lastIndexOf(":") + 2));
        // Example: 16:16:39 read as UTC, minus 7,200,000 ms, gives 14:16:39 UTC in epoch
        // milliseconds.
        long parsedTime = parsedDate.getTime() - tzOffsetMesc;
        return parsedTime;
    }

    /**
     * Multiplies by the display density and truncates: 16 at density 2.0 gives 32, and 15 at 1.5
     * gives 22.
     */
    public static int convertWithScale(Context context, int pixel) {
        //noinspection UnnecessaryLocalVariable
        int convertedPixel =  (int) (pixel * context.getResources().getDisplayMetrics().density);
        return convertedPixel;
    }

    public static Date removeTimeFromDate(Date date) {
        // Uses the default time zone, so the result is local midnight of that day.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        //noinspection UnnecessaryLocalVariable
        Date dateWithoutTime = c.getTime();
        return dateWithoutTime;
    }

    public static String getUTCTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // The raw offset ignores daylight saving, so during summer time this label can differ from
        // the current real offset.
        int offsetInMiliseconds = tz.getRawOffset();
        String plusMinus = (offsetInMiliseconds >= 0 ? "+" : "-");
        // The sign is printed separately, so hours and minutes use the absolute offset
        int absOffsetInMiliseconds = Math.abs(offsetInMiliseconds);
        // Example: an offset of -12,600,000 ms gives 3 hours and 210 % 60 = 30 minutes, formatted
        // as UTC-03:30.
        return String.format(Locale.getDefault(), "%s%s%02d%s%02d", "UTC", plusMinus,
         absOffsetInMiliseconds / 3600000, ":", (absOffsetInMiliseconds / 60000) % 60);
    }

    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text is hashed as that
            // charset encodes it.
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            // Each byte is masked to 0–255 and written as two lowercase hex digits, giving 32
            // characters for the 16-byte digest.
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException", e);
        }
        // Reached only when MD5 is unavailable; the input is returned unhashed.
        return s;
    }

    public static long getTimeZoneOffsetInMiliseconds() {
        Calendar cal = Calendar.getInstance();
        // Unlike getUTCTimeZone, this includes any daylight saving in effect at the current
        // instant.
        return cal.getTimeZone().getOffset(System.currentTimeMillis());
    }

    public static long getUnixTimestampWithTimeZoneOffset() {
        // Returns plain epoch milliseconds; no time zone offset is added.
        return System.currentTimeMillis();
    }

    public static String getAppVersion(Context context) {
        String versionName = "";

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch(PackageManager.NameNotFoundException e) {
            // versionName stays empty when the package lookup fails.
            Log.e(TAG, "Unknown");
        }

        return versionName;
    }

    public static String getSerial(Context context) {
        String deviceSerial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceSerial;
    }

    public static Uri savePicture(Context context, Bitmap sourceBitmap, int maxLimit) {
        if (sourceBitmap != null) {
            try {
                int pWidth = sourceBitmap.getWidth();
                int pHeight = sourceBitmap.getHeight();

                // Fits both sides within maxLimit, keeping the aspect ratio with integer division:
                // 4000x3000 at limit 1000 becomes 1000x750, and 3000x4000 becomes 1000x1333 and
                // then 750x1000.
                if (pWidth > maxLimit) {
                    pHeight = pHeight * maxLimit / pWidth;
                    pWidth = maxLimit;
                }

                if (pHeight > maxLimit) {
                    pWidth = pWidth * maxLimit / pHeight;
                    pHeight = maxLimit;
                }

                // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle sourceBitmap unless it returns
                // that same bitmap, so callers should not reuse the source afterwards.
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(sourceBitmap, pWidth, pHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

                File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wwupload");

                if (!mediaStorageDir.exists()) {
                    // Returns null when the folder does not exist and cannot be created.
                    if (!mediaStorageDir.mkdirs()){
                        return null;
                    }
                }

                // Create a media file name
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                // The name has one-second resolution, so two saves within the same second write to
                // the same file.
                File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    // Compressed as JPEG at quality 80 into memory, then written in one call; the
                    // stream is closed even when the write fails.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
                    FileOutputStream fo = new FileOutputStream(mediaFile);
                    try {
                        fo.write(bytes.toByteArray());
                    } finally {
                        fo.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // The scanner broadcast asks the system to index the new file so that gallery apps
                // can list it.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(mediaFile);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
                return contentUri;
            } catch (Exception e) {
                // Any other failure, such as one during scaling, also yields null, the same as the
                // other error paths.
                return null;
            }
        }
        return null;
    }

    public static int[] getScreenSize(Activity activity) {
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int width = 0;
            int height = 0;

            DisplayMetrics metrics = new DisplayMetrics();
            // The metrics can exclude system decoration such as the navigation bar, so the blocks
            // below try to replace them with the full physical size.
            display.getMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;

            // On API 14–16 the raw size is read by reflection; a failed call leaves the value it
            // would have set unchanged.
            if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
                try {
                    width = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                    height = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
                } catch (Exception ignored) {
                }
            }

            // From API 17 on, getRealSize replaces both values; if reflection fails, the earlier
            // values remain.
            if (Build.VERSION.SDK_INT >= 17) {
                try {
                    Point realSize = new Point();
                    Display.class.getMethod("getRealSize", Point.class).invoke(display, realSize);
                    width = realSize.x;
                    height = realSize.y;
                } catch (Exception ignored) {
                }
            }

            // The array holds width first, then height.
            return new int[]{width, height};
        }
        return null;
    }

    public static String getMimeTypeFromFileExtension(String url) {
        String extension = "";

        // Only a dot after index 0 counts. The extension is everything after the last dot and is
        // matched case-sensitively, so "a.mp4?x=1" and "A.MP4" both return null, as does a null
        // url.
        int i = url != null ? url.lastIndexOf('.') : -1;
        if (i > 0) {
            extension = url.substring(i+1);
        }

        if (extension.equals("m3u8")) {
            return "application/vnd.apple.mpegurl";
        }

        if (extension.equals("mp4")) {
            return "video/mp4";
        }

        if (extension.equals("mpd")) {
            return "application/dash+xml";
        }

        return null;
    }

    public static StreamType getStreamTypeFromFileExtension(String url) {
        String extension = "";

        // Uses the same extension rule as getMimeTypeFromFileExtension, but returns UNKNOWN where
        // that method returns null.
        int i = url != null ? url.lastIndexOf('.') : -1;
        if (i > 0) {
            extension = url.substring(i+1);
        }

        if (extension.equals("m3u8")) {
            return StreamType.HLS;
        }

        if (extension.equals("mp4")) {
            return StreamType.MP4;
        }

        if (extension.equals("mpd")) {
            return StreamType.DASH;
        }

        return StreamType.UNKNOWN;
    }

    public static String getClosestAspectRatioFractionAsString(int width, int height) {
        // The comparison is an exact float match: 640x480 and 1024x768 give 4:3. Every other
        // ratio, including 1:1, 21:9 or a zero height, is labelled 16:9.
        float fraction = (float)width / (float)height;
        if (fraction == (float)4/(float)3) {
            return "4:3";
        } else {
            return "16:9";
        }
    }

    public static String getEncodingInReadableFormat(String codec) {
        // Matches "avc1" anywhere, ignoring case, so avc1.64001F gives H.264; all other values,
        // including null, are returned unchanged.
        if (codec != null && codec.toLowerCase().contains("avc1")) {
            return "H.264";
        } else {
            return codec;
        }
    }

}
