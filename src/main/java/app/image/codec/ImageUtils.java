/*
 * Static helpers shared across the app. Glide header-parser scans read an image stream's type or
 * orientation and leave the stream rewound. Other helpers decode bitmaps, scale and crop
 * wallpapers, set up OpenGL textures and buffers, decrypt AES text, hash with MD5, build file
 * paths, read assets, and query the device, package and network. The methods are largely
 * independent: loadTexture relies on checkGlError to turn GL errors into exceptions, and
 * saveGameList fills the shared prefs field when it is still null. Many of the Android helpers
 * catch failures and return a fallback such as null, an empty string, "-1" or false instead of
 * throwing.
 */
package app.image.codec;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.norvenor.live.wallpapers.MyApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;

import app.push.core.TopicManager;
import app.push.notification.TopicGroup;
import app.push.notification.TopicUnsubscribeCallback;
import app.wallpaper.typetoken.GameListTypeToken;

public final class ImageUtils {
    public static Context appContext;
    /**
     * Shared preferences handle that saveGameList fills, when still null, with the file named
     * after the package plus "_preferences", and reuses afterwards.
     */
    public static SharedPreferences prefs;

    /**
     * Returns the value unchanged so it can be used inline; a null throws NullPointerException
     * carrying the given message.
     */
    @NonNull
    public static <T> T requireNonNull(@Nullable T value, @NonNull String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static void checkArgument(boolean condition, @NonNull String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    /**
     * Asks each parser in list order for the stream's type and returns the first answer that is
     * not UNKNOWN; a null stream, an empty list or all-UNKNOWN answers give UNKNOWN.
     */
    @NonNull
    public static ImageHeaderParser.ImageType getImageType(@NonNull List<ImageHeaderParser> list, @Nullable InputStream in, @NonNull ArrayPool byteArrayPool) throws IOException {
        if (in == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        // Parsers read ahead, so the stream must support mark and reset; one that does not is
        // wrapped in Glide's buffered stream, whose buffer comes from the pool.
        if (!in.markSupported()) {
            in = new RecyclableBufferedInputStream(in, byteArrayPool);
        }
        // The mark allows up to 5 MiB (5 × 1024 × 1024 bytes) of reading before reset, so every
        // parser can start again from the same first byte.
        in.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = list.get(i);
            ImageHeaderParser.ImageType imageType;
            try {
                imageType = parser.getType(in);
            } catch (Throwable th) {
                // Rewind before rethrowing so the stream is back at its start even when a parser
                // fails.
                in.reset();
                throw th;
            }
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                in.reset();
                return imageType;
            }
            // Rewind after an UNKNOWN answer so the next parser also sees the header from its
            // first byte.
            in.reset();
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Same scan as getImageType, but for orientation. ImageHeaderParser.UNKNOWN_ORIENTATION means
     * no parser found one, or the stream was null.
     */
    public static int getOrientation(@NonNull List<ImageHeaderParser> list, @Nullable InputStream in, @NonNull ArrayPool byteArrayPool) throws IOException {
        if (in == null) {
            return ImageHeaderParser.UNKNOWN_ORIENTATION;
        }
        if (!in.markSupported()) {
            in = new RecyclableBufferedInputStream(in, byteArrayPool);
        }
        in.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser parser = list.get(i);
            int orientation;
            try {
                // Unlike getType, this call also receives the pool so the parser can borrow byte
                // arrays while reading metadata.
                orientation = parser.getOrientation(in, byteArrayPool);
            } catch (Throwable th) {
                in.reset();
                throw th;
            }
            if (orientation != ImageHeaderParser.UNKNOWN_ORIENTATION) {
                in.reset();
                return orientation;
            }
            in.reset();
        }
        return ImageHeaderParser.UNKNOWN_ORIENTATION;
    }

    /**
     * Wraps the exception in Kotlin's Result.Failure holder, the boxed form a Result takes when it
     * holds an error; a null exception is rejected by the parameter check.
     */
    public static final Object wrapFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new kotlin.Result.Failure(exception);
    }

    /**
     * True only for content URIs whose authority is exactly "media"; a null URI, another scheme or
     * another authority gives false.
     */
    public static boolean isMediaStoreUri(Uri uri) {
        return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    /**
     * Decodes the whole file at RGB_565, two bytes per pixel with no alpha channel; a failed
     * decode is logged with the path and null is still returned.
     */
    public static Bitmap decodeBitmapFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || bitmap.getWidth() <= 0) {
            Log.e("BuildBitmap", "imagePath:" + path);
        }
        return bitmap;
    }

    /**
     * Reads the named entry from the app's manifest meta-data; a missing entry makes toString
     * throw inside the try, so that case, like a failed package lookup, ends as an empty string.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (!(applicationInfo == null || applicationInfo.metaData == null)) {
                String channel = applicationInfo.metaData.get("CYOU_CHANNEL").toString();
                if (channel != null) {
                    return channel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Hashes the platform-default-charset bytes of the message and returns 32 lowercase hex
     * digits; a missing MD5 provider or a null message gives null.
     */
    public static String md5(String message) {
        MessageDigest instance;
        try {
            instance = MessageDigest.getInstance("MD5");
            instance.update(message.getBytes());
        } catch (Exception unused) {
            return null;
        }
        byte[] digest = instance.digest();
        if (digest == null) {
            return null;
        }
        int length = digest.length;
        int capacity = length * 2;
        StringBuilder stringBuilder = new StringBuilder(capacity);
        for (int index = 0; index < length; index++) {
            // High nibble first: a byte of -89 (0xA7) widens to 0xFFFFFFA7, masking with 240
            // leaves 0xA0, shifting gives 10, so 'a' is appended; masking with 15 then gives 7, so
            // '7' follows.
            stringBuilder.append("0123456789abcdef".charAt((digest[index] & 240) >>> 4));
            stringBuilder.append("0123456789abcdef".charAt(digest[index] & 15));
        }
        return stringBuilder.toString();
    }

    /**
     * Returns the continuation as wrapped by its interceptor when it is a ContinuationImpl that
     * offers one, and the continuation itself otherwise.
     */
    public static final <T> Continuation<T> intercepted(Continuation<? super T> continuation) {
        Intrinsics.checkNotNullParameter(continuation, "$this$intercepted");
        ContinuationImpl continuationImpl = continuation instanceof ContinuationImpl ? (ContinuationImpl) continuation : null;
        if (continuationImpl != null) {
            Continuation<Object> interceptedContinuation = continuationImpl.intercepted();
            if (interceptedContinuation != null) {
                continuation = interceptedContinuation;
            }
        }
        return (Continuation<T>) continuation;
    }

    /**
     * Falls back to the four-letter string "null", not a null reference, when the lookup throws or
     * yields null or an empty string.
     */
    public static String getAndroidId(Context context) {
        String string;
        try {
            string = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception unused) {
            string = null;
        }
        if (string == null || "".equals(string)) {
            string = "null";
        }
        return string;
    }

    /**
     * Returns null, after printing the stack trace, when the package lookup fails.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Any value from glGetError other than GL_NO_ERROR is logged and then thrown. Call it
     * right after the GL call it names.
     */
    public static void checkGlError(String op) {
        // glGetError returns and clears one recorded error flag, so an error left by an earlier
        // unchecked call is reported under this op's name.
        int glGetError = GLES20.glGetError();
        if (glGetError != GLES20.GL_NO_ERROR) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(op);
            stringBuilder.append(": glError ");
            stringBuilder.append(glGetError);
            Log.e("GLUtil", stringBuilder.toString());
            StringBuilder stringBuilder2 = new StringBuilder();
            stringBuilder2.append(op);
            stringBuilder2.append(": glError ");
            stringBuilder2.append(glGetError);
            throw new RuntimeException(stringBuilder2.toString());
        }
    }

    // Remainder that is never negative for a positive divisor.
    public static final int positiveMod(int value, int divisor) {
        // In Java the remainder takes the dividend's sign: -7 % 3 is -1, and adding 3 gives 2.
        int remainder = value % divisor;
        return remainder >= 0 ? remainder : remainder + divisor;
    }

    /**
     * Makes sure dirPath is a directory, deleting a plain file that sits there first, and returns
     * a handle for name plus ".temp" inside it without creating the file: ("/data/cache", "a")
     * gives /data/cache/a.temp.
     */
    public static File createTempFile(String dirPath, String name) {
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, name + ".temp");
    }

    /**
     * Stores the bundled game list asset in shared preferences under a fixed key; the text is
     * parsed into a list with Gson and serialised again, so what gets stored is the re-serialised
     * list rather than the raw asset text.
     */
    public static void saveGameList(Context context) {
        if (context == null) {
            return;
        }
        String json = null;
        try {
            InputStream stream = context.getAssets().open("game_list.json");
            String content = null;
            try {
                // The \A delimiter matches only at the start of input, so one next() call returns
                // the whole stream; an empty asset leaves content null.
                Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A");
                content = scanner.hasNext() ? scanner.next() : null;
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            json = content;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When reading failed, json is null and Gson returns null, which the emptiness check below
        // turns into an early return.
        List list = new Gson().fromJson(json, new GameListTypeToken().getType());
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        // An empty or null list writes nothing, leaving any earlier stored value in place.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // subList over the full range serialises the whole list; apply writes to disk
        // asynchronously.
        editor.putString("game_list_live_preset_data", new Gson().toJson(list.subList(0, list.size()))).apply();
    }

    public static void subscribeSetWallpaperTopic() {
        TopicManager.subscribe(TopicGroup.SET_WALLPAPER.topic, new TopicUnsubscribeCallback());
    }

    /**
     * Returns an empty string when the package cannot be found.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest for non-negative results: 10 dp at density
     * 2.75 is 27.5, plus 0.5 is 28.0, giving 28 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Sizes the buffer from available() and decodes the bytes with the platform default charset;
     * any failure, including a missing asset, returns an empty string, and try-with-resources
     * closes the stream either way.
     */
    public static String readAssetText(Context context, String fileName) {
        try (InputStream open = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[open.available()];
            open.read(buffer);
            return new String(buffer);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same directory preparation as createTempFile, but the returned handle uses the name
     * unchanged.
     */
    public static File createFile(String dirPath, String name) {
        File file = new File(dirPath);
        if (file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(file, name);
    }

    /**
     * Returns the version code as decimal text, or "-1" when the package lookup fails.
     */
    public static String getVersionCode(Context context) {
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return Integer.toString(versionCode);
    }

    /**
     * Decrypts Base64 AES/CBC/PKCS5 text. Key and IV bytes come
     * from the default charset. The key must be 16, 24 or 32 bytes and the IV must be 16 bytes, or
     * init throws.
     */
    public static String decryptAes(String dataStr, String key, String iv) throws Exception {
        Cipher instance = Cipher.getInstance("AES/CBC/PKCS5Padding");
        instance.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(iv.getBytes()));
        byte[] decode;
        try {
            // US-ASCII is a charset every Java platform must support, so this catch is not
            // expected to run.
            decode = Base64.decode(dataStr.getBytes("US-ASCII"), Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        // doFinal removes the PKCS5 padding; a wrong key or IV, or corrupt input, typically
        // surfaces here as a padding or block-size exception.
        byte[] decrypted = instance.doFinal(decode);
        int length = decrypted.length;
        try {
            return new String(decrypted, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException unused) {
            // UTF-8 is likewise a required charset, so this default-charset decode is a fallback
            // only.
            return new String(decrypted, 0, length);
        }
    }

    /**
     * Decodes the file, scales it to cover the wallpaper manager's desired size while keeping its
     * aspect ratio, crops the centre to exactly that size, and installs it as JPEG; an undecodable
     * file throws FileNotFoundException.
     */
    public static void setWallpaperFromFile(@NonNull Activity activity, @NonNull String wallpaperPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(wallpaperPath);
        if (bitmap != null) {
            WallpaperManager instance = WallpaperManager.getInstance(activity);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            instance = WallpaperManager.getInstance(activity);
            instance.suggestDesiredDimensions(screenWidth, screenHeight);
            DisplayMetrics desiredSize = new DisplayMetrics();
            // 0 or less means the manager holds no desired size: the wallpaper fits the screen.
            desiredSize.widthPixels = instance.getDesiredMinimumWidth() > 0 ? instance.getDesiredMinimumWidth() : screenWidth;
            int scaledHeight = instance.getDesiredMinimumHeight() > 0 ? instance.getDesiredMinimumHeight() : screenHeight;
            desiredSize.heightPixels = scaledHeight;
            int scaledWidth = desiredSize.widthPixels;
            // Example with a 1080x1920 target, ratio 1.78: a 2000x1000 bitmap (ratio 0.5) is
            // wider, so its width becomes 1920 / 0.5 = 3840 at height 1920; a 1000x4000 bitmap
            // (ratio 4) is taller, so its height becomes 1080 × 4 = 4320 at width 1080.
            double bitmapRatio = (double) bitmap.getHeight() / bitmap.getWidth();
            double desiredHeight = scaledHeight;
            double desiredWidth = scaledWidth;
            // Scale so the bitmap covers the desired size, keeping its aspect ratio
            if (bitmapRatio < desiredHeight / desiredWidth) {
                scaledWidth = (int) (desiredHeight / bitmapRatio);
            } else {
                scaledHeight = (int) (desiredWidth * bitmapRatio);
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            // Continuing the example, the 3840-wide bitmap is cut from x = (3840 - 1080) / 2 =
            // 1380, and the 4320-tall one from y = (4320 - 1920) / 2 = 1200, each to 1080x1920.
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            int targetHeight = desiredSize.heightPixels;
            int targetWidth = desiredSize.widthPixels;
            // Crop the centre to the desired size
            bitmap = bitmapWidth > targetWidth ? Bitmap.createBitmap(bitmap, (bitmapWidth - targetWidth) / 2, 0, targetWidth, targetHeight) : Bitmap.createBitmap(bitmap, 0, (bitmapHeight - targetHeight) / 2, targetWidth, targetHeight);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 keeps the JPEG as close to the bitmap as the format allows; the bytes
            // are held in memory and handed to the manager as a stream.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            instance.setStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
            return;
        }
        throw new FileNotFoundException();
    }

    /**
     * Creates a 2D texture from the bitmap with edge clamping and linear filtering and returns its
     * GL name; the calling thread needs a current GL context.
     */
    public static int loadTexture(Bitmap bitmap) {
        int[] textureHandles = new int[1];
        GLES20.glGenTextures(1, textureHandles, 0);
        checkGlError("glGenTextures");
        // A name of 0 means generation produced no texture; setup is skipped and the check below
        // throws.
        if (textureHandles[0] != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandles[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // No mipmaps are generated, so the minification filter must be a non-mipmap one such
            // as GL_LINEAR for the texture to be complete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // An exception from the upload or its error check is only printed, so the texture name
            // is still returned in that case.
            try {
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                checkGlError("texImage2D");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (textureHandles[0] != 0) {
            return textureHandles[0];
        }
        Log.e("GLUtil", "Error loading texture (empty texture handle)");
        throw new RuntimeException("Error loading texture (empty texture handle).");
    }

    /**
     * Returns the encoded path, plus "?" and the encoded query when there is one, leaving out
     * scheme, host and fragment: /a/b with query x=1 becomes /a/b?x=1.
     */
    public static String buildUrl(HttpUrl url) {
        String basePath = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(basePath);
            stringBuilder.append("?");
            stringBuilder.append(query);
            basePath = stringBuilder.toString();
        }
        return basePath;
    }

    /**
     * Returns the immutable one-element list from Collections; adding or removing elements throws.
     */
    public static final <T> List<T> singletonList(T element) {
        List<T> singletonList = Collections.singletonList(element);
        Intrinsics.checkNotNullExpressionValue(singletonList, "java.util.Collections.singletonList(element)");
        return singletonList;
    }

    /**
     * Case-sensitive unless ignoreCase is set, which selects the String overload taking the flag;
     * both return false for out-of-range offsets.
     */
    public static final boolean regionMatches(String receiver, int thisOffset, String other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(receiver, "$this$regionMatches");
        Intrinsics.checkNotNullParameter(other, "other");
        return !ignoreCase ? receiver.regionMatches(thisOffset, other, otherOffset, length) : receiver.regionMatches(ignoreCase, thisOffset, other, otherOffset, length);
    }

    /**
     * Exact, case-sensitive match: every method except GET and HEAD, lower-case "get" included,
     * counts as carrying a body.
     */
    public static boolean hasRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    /**
     * Looks the sensor service up through the application singleton instead of a passed context;
     * true when a default rotation-vector sensor exists.
     */
    public static boolean hasRotationSensor() {
        return ((SensorManager) MyApp.getInstance().getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null;
    }

    /**
     * Returns null when the asset cannot be opened or decoded; BitmapFactory also returns null for
     * data it cannot parse.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        AssetManager assets = context.getResources().getAssets();
        try {
            InputStream open = assets.open(fileName);
            bitmap = BitmapFactory.decodeStream(open);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Builds baseDir/id/dirName/wallpaper plus the URL's extension, taken from the last dot to the
     * end: id 7, ".../img.jpg", "/d", "live" gives /d/7/live/wallpaper.jpg with a "/" separator;
     * empty or dotless URLs give null.
     */
    public static String buildFilePath(int id, String url, String baseDir, String dirName) {
        if (TextUtils.isEmpty(url) || !url.contains(".")) {
            return null;
        }
        String extension = url.substring(url.lastIndexOf("."));
        StringBuilder stringBuilder = new StringBuilder(baseDir);
        stringBuilder.append(File.separator);
        stringBuilder.append(id);
        stringBuilder.append(File.separator);
        stringBuilder.append(dirName);
        return stringBuilder.append(File.separator).append("wallpaper").append(extension).toString();
    }

    /**
     * Allocates a direct buffer of capacity floats at 4 bytes each in native byte order, the form
     * GLES20 vertex calls accept, with its position at 0 ready for filling.
     */
    public static FloatBuffer createFloatBuffer(int capacity) {
        FloatBuffer asFloatBuffer = ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) asFloatBuffer).position(0);
        return asFloatBuffer;
    }

    /**
     * True as soon as any reported network is in the CONNECTED state; a missing service, no
     * networks or any exception give false.
     */
    public static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Country code of the default locale, which is an empty string when the locale names none.
     */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * Same extension rule as buildFilePath without the wallpaper subfolder: id 7, "x.png", "/d",
     * "thumb" gives /d/7/thumb.png; an empty or dotless URL gives an empty string rather than
     * null.
     */
    public static String buildFileName(int id, String url, String baseDir, String name) {
        if (TextUtils.isEmpty(url) || !url.contains(".")) {
            return "";
        }
        String extension = url.substring(url.lastIndexOf("."));
        StringBuilder stringBuilder = new StringBuilder(baseDir);
        stringBuilder.append(File.separator);
        stringBuilder.append(id);
        return stringBuilder.append(File.separator).append(name).append(extension).toString();
    }

    /**
     * Starts from the framework's config_showNavigationBar flag, then lets the qemu.hw.mainkeys
     * system property override it: "1" returns false, "0" returns true, and any other value or a
     * reflection failure keeps the flag.
     */
    public static boolean hasNavigationBar(Context context) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBar = false;
        if (identifier > 0) {
            hasBar = resources.getBoolean(identifier);
        }
        try {
            // SystemProperties is a hidden platform class, so it is reached by reflection; passing
            // the class object as receiver to invoke works because the receiver is ignored for
            // static methods.
            Class systemProperties = Class.forName("android.os.SystemProperties");
            String mainKeys = (String) systemProperties.getMethod("get", new Class[]{String.class}).invoke(systemProperties, new Object[]{"qemu.hw.mainkeys"});
            if ("1".equals(mainKeys)) {
                return false;
            }
            if ("0".equals(mainKeys)) {
                return true;
            }
            return hasBar;
        } catch (Exception e) {
            e.printStackTrace();
            return hasBar;
        }
    }

    /**
     * Returns why the view is not viewable, or null if it passes every check. Checks run in order:
     * attachment, visibility, then zero alpha.
     */
    public static String getViewabilityReason(View view) {
        if (!view.isAttachedToWindow()) {
            return "notAttached";
        }
        int visibility = view.getVisibility();
        if (visibility != View.VISIBLE) {
            if (visibility != View.INVISIBLE) {
                return visibility != View.GONE ? "viewNotVisible" : "viewGone";
            } else {
                return "viewInvisible";
            }
        } else if (view.getAlpha() == 0.0d) {
            return "viewAlphaZero";
        } else {
            return null;
        }
    }

    public static void logError(String message, Exception exception) {
        // Logs unconditionally.
        Log.e("OMIDLIB", message, exception);
    }

    /**
     * Rejects Integer.MIN_VALUE in either dimension and sizes above 512 wide or 384 high: 512x384
     * passes, 513x384 fails, and other negative values pass.
     */
    public static boolean isValidSize(int width, int height) {
        return !(width == Integer.MIN_VALUE || height == Integer.MIN_VALUE || width > 512 || height > 384);
    }

    /**
     * Unlike requireNonNull, a null here throws IllegalArgumentException and nothing is returned.
     */
    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
