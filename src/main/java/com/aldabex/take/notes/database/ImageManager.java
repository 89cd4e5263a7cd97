/*
 * Imports images into the note repository from a bitmap or from a URI (content, http/https, data,
 * or other schemes opened through the content resolver) and describes each stored image as an
 * ImageItem holding its decoded size and EXIF rotation and flips. Reading goes through get, which
 * checks the memory side of a shared static DiskCache and then either decodes a small bitmap on
 * the main thread or decodes a screen-sized crop off it, caching only the latter. init must run
 * before get, because it creates the cache and sets the pixel budget used for full decodes. The
 * async entry points wrap saving in a progress-dialog task that hands an ImageResult to a
 * callback. The record helpers run repository calls directly off the main thread and through a
 * task on it.
 */
package com.aldabex.take.notes.database;

import android.Manifest;
import android.content.ClipDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.aldabex.notes.data.NoteRepository;
import com.aldabex.take.notes.R;
import com.aldabex.take.notes.application.AbstractApp;
import com.aldabex.take.notes.utils.AnalyticsEvents;
import com.aldabex.take.notes.utils.DebugFlags;

import com.google.common.io.Closeables;
import kotlin.Unit;
import imagecache.DiskCache;
import annotation.ImageItem;
import okio.BufferedSink;
import okio.Source;
import okio.Okio;
import com.aldabex.take.notes.utils.ShareUtils;
import checks.Preconditions;
import sampling.SampleSize;
import app.tasks.AddImageTask;
import app.tasks.DialogTask;
import app.tasks.RemoveImageTask;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class ImageManager {

    private final static String LOG_TAG = ImageManager.class.getSimpleName();

    /**
     * JPEG has no alpha channel, so any transparency in a bitmap saved through compressBitmap is
     * lost.
     */
    private final static Bitmap.CompressFormat COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    /**
     * Assigned only in init; get and loadFromDiskOrDecode use it, so init has to have run first.
     */
    private static DiskCache diskCache;
    /**
     * Pixel budget for full decodes, set by init to the larger of 1,000,000 and the screen's pixel
     * count; it stays 0 until init runs.
     */
    private static int maxBitmapPixels;

    /**
     * applyExifOrientation reads the stored file for the item's hash, so the image bytes must
     * already be written; both callers reach here only after the repository write has returned.
     */
    private static ImageItem createRequest(String imageId, int width, int height) {
        ImageItem request = new ImageItem(imageId, width, height);
        applyExifOrientation(request);
        return request;
    }

    /**
     * Full-quality path, limited only by the screen-derived budget from init.
     */
    private static Bitmap decodeCropped(ImageItem request) {
        return decodeRegion(request, maxBitmapPixels);
    }

    /**
     * Passes a 10,000-pixel target (roughly 100 by 100) to the sample-size calculation, so
     * main-thread callers get a cheap preview instead of a full decode.
     */
    private static Bitmap decodeSmall(ImageItem request) {
        return decodeRegion(request, 10_000);
    }

    /**
     * Decodes just the item's crop rectangle with a region decoder, subsampled by a factor
     * computed from the crop size and the pixel budget. Returns null when no stored file opens, or
     * when decoding runs out of memory or fails with an IO or argument error.
     */
    private static Bitmap decodeRegion(ImageItem request, int maxPixels) {
        Bitmap result = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The -1 argument is passed as it stands; only the crop size and maxPixels vary
            // between callers.
            options.inSampleSize = SampleSize.calculate(request.getCropBounds().width(), request.getCropBounds().height(), -1, maxPixels);
            if (DebugFlags.DEBUG) {
                Log.d(LOG_TAG, "crop width: " + request.getCropBounds().width());
                Log.d(LOG_TAG, "crop height: " + request.getCropBounds().height());
                Log.d(LOG_TAG, "inSampleSize: " + options.inSampleSize);
            }

            // The stream is looked up by the item's hash; a missing file leaves result null.
            try (InputStream in = openStream(request)) {
                if (in != null) {
                    BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, true);
                    result = decoder.decodeRegion(request.getCropBounds(), options);
                    // Frees the decoder's native memory; the bitmap it already returned stays
                    // usable.
                    decoder.recycle();
                }
            }

            if (DebugFlags.DEBUG) {
                Log.d(LOG_TAG, "decoded bitmap width: " + result.getWidth());
                Log.d(LOG_TAG, "decoded bitmap height: " + result.getHeight());
            }
        } catch (OutOfMemoryError | IOException | IllegalArgumentException e) {
            Log.e(LOG_TAG, "Failed to decode bitmap", e);
            AnalyticsEvents.logException(e);
        }

        return result;
    }

    /**
     * Compresses the bitmap straight into repository storage and sizes the item from the bitmap
     * itself. If it fails, the result carries no image and, if the exception has text, a message.
     * A null bitmap gives a result with no image, no error and no message.
     */
    private static ImageResult saveBitmap(Context context, Bitmap bitmap, String title) {
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "Saving image from bitmap");
        }

        ImageResult result = new ImageResult();
        if (bitmap != null) {
            try {
                // writeImage hands the lambda a sink to fill and returns the new image's id, which
                // is used as the key for createRequest.
                String imageUuid = AbstractApp.getRepo()
                        .writeImage(stream -> compressBitmap(bitmap, stream));
                result.setImage(createRequest(imageUuid, bitmap.getWidth(), bitmap.getHeight()));
            } catch (Exception e) {
                AnalyticsEvents.logException(e);
                logError(e);
                if (!TextUtils.isEmpty(e.getMessage())) {
                    result.setMessage(context.getString(R.string.add_image_error_reason, e.getMessage()));
                }
            }
        } else {
            String message = "E/" + LOG_TAG + ": Error saving image - null bitmap";
        }

        return result;
    }

    /**
     * Picks an input stream by URI scheme and stores its bytes in the repository, which returns a
     * hash key. It then registers the image under the title and decodes only the header to confirm
     * it is an image and read its size. Classified failures set an ImageResult.Error; any other
     * exception only sets a message. The stream is closed in finally on every path.
     */
    public static ImageResult saveUri(Context context, Uri imageUri, String title) {
        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "Saving image from URI: " + imageUri);
        }

        ImageResult result = new ImageResult();
        if (imageUri == null) {
            result.setError(ImageResult.Error.NULL_URI);
            String message = "E/" + LOG_TAG + ": Error saving image - null uri";
            return result;
        }

        ContentResolver cr = context.getContentResolver();
        String scheme = imageUri.getScheme();
        if (DebugFlags.DEBUG) Log.d(LOG_TAG, "scheme: " + scheme);

        InputStream inputStream = null;
        try {
            // A provider-declared image type is trusted and the stream is opened as is.
            if ("content".equals(scheme)) {
                String type = cr.getType(imageUri);
                if (DebugFlags.DEBUG) Log.d(LOG_TAG, "uri type: " + type);

                if (type != null && ClipDescription.compareMimeTypes(type, "image/*")) {
                    inputStream = cr.openInputStream(imageUri);
                } else {
                    // A provider whose own type is not an image may still offer an image
                    // rendition; openTypedAssetFileDescriptor asks it for that conversion.
                    String[] streamTypes = cr.getStreamTypes(imageUri, "image/*");
                    if (DebugFlags.DEBUG) Log.d(LOG_TAG, "streamTypes: " + Arrays.toString(streamTypes));
                    if (streamTypes != null && streamTypes.length > 0) {
                        AssetFileDescriptor afd = cr.openTypedAssetFileDescriptor(imageUri, "image/*", null);
                        if (afd != null) {
                            inputStream = afd.createInputStream();
                        }
                    } else if (type != null && ClipDescription.compareMimeTypes(type, "application/octet-stream")) {
                        inputStream = cr.openInputStream(imageUri);
                    } else {
                        String message = "E/" + LOG_TAG + ": URI not an image: " + type;
                        result.setError(ImageResult.Error.UNSUPPORTED_FILE_TYPE);
                        return result;
                    }
                }
            } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                // The connection is wrapped for network performance monitoring and cast back to
                // URLConnection.
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(new URL(imageUri.toString()).openConnection());

                String contentType = urlConnection.getContentType();
                // With no Content-Type header, the stream is opened and sniffed.
                // guessContentTypeFromStream returns null for streams without mark support, and a
                // null type lets the download go ahead, leaving the check to the bounds decode.
                if (contentType == null) {
                    inputStream = urlConnection.getInputStream();
                    contentType = URLConnection.guessContentTypeFromStream(inputStream);
                }

                // Only a known non-image type is rejected. The sniffed stream, if any, is reused
                // so it is not replaced by a second one.
                if (contentType != null && !ClipDescription.compareMimeTypes(contentType, "image/*")) {
                    String message = "E/" + LOG_TAG + ": URI not an image: " + contentType;
                    result.setError(ImageResult.Error.UNSUPPORTED_FILE_TYPE);
                    return result;
                } else if (inputStream == null) {
                    inputStream = urlConnection.getInputStream();
                }
            } else if ("data".equalsIgnoreCase(scheme)) {
                String ssp = imageUri.getSchemeSpecificPart();
                int firstComma = ssp.indexOf(',') + 1;
                if (firstComma > 0 && firstComma < ssp.length()) {
                    // parse to type and encoding - base64
                    String type = ssp.substring(0, firstComma - 1);
                    if (ClipDescription.compareMimeTypes(type, "image/*") && type.endsWith("base64")) {
                        String data = ssp.substring(firstComma);
                        // Malformed base64 makes Base64.decode throw IllegalArgumentException,
                        // which the general catch turns into a message.
                        inputStream = new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT));
                    } else {
                        String message = "E/" + LOG_TAG + ": URI not a base64 image: " + type;
                        result.setError(ImageResult.Error.UNSUPPORTED_FILE_TYPE);
                        return result;
                    }
                } else {
                    String message = "E/" + LOG_TAG + ": Data URI missing media type or data";
                    result.setError(ImageResult.Error.UNSUPPORTED_FILE_TYPE);
                    return result;
                }
            }

            // other schemes, or no stream yet: open through the resolver if the type allows it
            if (inputStream == null) {
                // Reached for file and other schemes, and for any branch above that opened
                // nothing. An unknown (null) type is still tried, and a missing file throws
                // FileNotFoundException into the classified catch below.
                String mimeType = ShareUtils.getMimeType(context, imageUri);
                if (DebugFlags.DEBUG) Log.d(LOG_TAG, "uri type: " + mimeType);
                if (mimeType == null || (ClipDescription.compareMimeTypes(mimeType, "image/*")
                        || ClipDescription.compareMimeTypes(mimeType, "application/octet-stream"))) {
                    inputStream = cr.openInputStream(imageUri);
                }
                // openInputStream may return null, so this check covers both a refused type and a
                // null stream.
                if (inputStream == null) {
                    String message = "E/" + LOG_TAG + ": URI not an image: " + mimeType;
                    result.setError(ImageResult.Error.UNSUPPORTED_FILE_TYPE);
                    return result;
                }
            }

            NoteRepository repo = AbstractApp.getRepo();
            // storeImage consumes the whole source; the returned hash is the key that
            // openStreamForKey reads back below.
            String imageHash = repo.storeImage(Okio.source(inputStream));
            repo.addImage(imageHash, title, true);

            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads only the image header; on a failed decode BitmapFactory leaves outWidth and
            // outHeight at -1.
            options.inJustDecodeBounds = true;
            try (InputStream stream = openStreamForKey(imageHash)) {
                if (stream != null) {
                    BitmapFactory.decodeStream(stream, null, options);
                }
            }

            // When the header cannot be decoded the result is unsupported, although the bytes were
            // already stored and added to the repository above.
            if (options.outWidth != -1 && options.outHeight != -1) {
                result.setImage(createRequest(imageHash, options.outWidth, options.outHeight));
            } else {
                String message = "E/" + LOG_TAG + ": URI cannot be decoded as image";
                result.setError(ImageResult.Error.UNSUPPORTED_FILE_TYPE);
            }
        } catch (FileNotFoundException | SecurityException e) {
            // For file URIs the error is classified as follows: missing permission first, then a
            // missing file, then an unreadable file. A file that is readable yet failed to open is
            // reported as FILE_NOT_FOUND.
            if ("file".equals(imageUri.getScheme())) {
                File file = new File(imageUri.getPath());
                if (!file.canRead()) {
                    if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        result.setError(ImageResult.Error.NO_STORAGE_PERMISSION);
                    } else if (!file.exists()) {
                        result.setError(ImageResult.Error.FILE_NOT_FOUND);
                    } else {
                        result.setError(ImageResult.Error.CANNOT_READ);
                        AnalyticsEvents.logException(e);
                    }
                } else {
                    result.setError(ImageResult.Error.FILE_NOT_FOUND);
                    AnalyticsEvents.logException(e);
                }
            } else if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                result.setError(ImageResult.Error.NO_STORAGE_PERMISSION);
            } else if (e instanceof FileNotFoundException) {
                result.setError(ImageResult.Error.FILE_NOT_FOUND);
                AnalyticsEvents.logException(e);
            } else {
                result.setError(ImageResult.Error.CANNOT_READ);
                AnalyticsEvents.logException(e);
            }
        } catch (Exception e) {
            AnalyticsEvents.logException(e);
            logError(e);
            if (!TextUtils.isEmpty(e.getMessage())) {
                result.setMessage(context.getString(R.string.add_image_error_reason, e.getMessage()));
            }
        } finally {
            // closeQuietly accepts a null stream, which covers the early returns taken before any
            // stream was opened.
            Closeables.closeQuietly(inputStream);
        }

        return result;
    }

    /**
     * Locks on the request object, so only callers sharing the same ImageItem instance are
     * serialized. Two separate items for one image can still decode at the same time. The memory
     * cache is consulted only after markReady, which follows a successful cache put.
     */
    @Nullable
    public static Bitmap get(ImageItem request) {
        Preconditions.checkNotNull(request);

        // allows only a single thread to retrieve an image at a time, including checking the cache
        synchronized (request) {
            if (DebugFlags.DEBUG) {
                Log.d(LOG_TAG, "Retrieving image: " + request.getImageId());
            }

            // check in-memory cache first
            if (request.isReady()) {
                BitmapDrawable drawable = diskCache.getFromMemory(request.getImageId());
                if (drawable != null) {
                    if (DebugFlags.DEBUG) {
                        Log.d(LOG_TAG, "Image in memory cache");
                    }
                    return drawable.getBitmap();
                }
            }

            Bitmap bitmap;
            // Main-thread results are never cached, so a later background call for the same item
            // still does the full decode.
            if (isMainThread()) {
                // returns smaller bitmap, not a full resolution decode
                bitmap = decodeSmall(request);
            } else {
                bitmap = loadFromDiskOrDecode(request);
            }
            if (bitmap == null) {
                if (DebugFlags.DEBUG) {
                    Log.d(LOG_TAG, "Unable to retrieve image");
                }
            }

            return bitmap;
        }
    }

    /**
     * Tries the disk cache for items already marked ready, then decodes the crop and caches it.
     * Running out of memory while reading the disk cache returns null without trying a decode.
     */
    private static Bitmap loadFromDiskOrDecode(ImageItem request) {
        Bitmap bitmap = null;
        if (request.isReady()) {
            try {
                BitmapDrawable drawable = diskCache.getFromDisk(request.getImageId(), null);
                if (drawable != null) {
                    if (DebugFlags.DEBUG) {
                        Log.d(LOG_TAG, "Image in disk cache");
                    }
                    bitmap = drawable.getBitmap();
                }
            } catch (OutOfMemoryError e) {
                Log.e(LOG_TAG, "Failed to get image from disk cache", e);
                AnalyticsEvents.logException(e);
                return null;
            }
        }

        if (bitmap == null) {
            if (DebugFlags.DEBUG) {
                Log.d(LOG_TAG, "Image not in disk cache, decoding...");
            }
            bitmap = decodeCropped(request);

            if (bitmap != null) {
                // The put and markReady happen together, so a ready item always had a bitmap
                // stored under its id.
                diskCache.put(request.getImageId(), bitmap);
                request.markReady();
                if (DebugFlags.DEBUG) {
                    Log.d(LOG_TAG, "Added image to cache");
                }
            } else if (DebugFlags.DEBUG) {
                Log.e(LOG_TAG, "Unable to decode image: " + request.getImageHash());
            }
        }

        return bitmap;
    }

    /**
     * Uses the external cache directory unless external storage is both unmounted and removable.
     * It falls back to internal cache storage when the external directory is unavailable (null).
     * Only a path is returned; nothing is created here.
     */
    public static File getCacheFile(Context context, String name) {
        File cacheDir;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.isExternalStorageRemovable()) {
            cacheDir = null;
        } else {
            cacheDir = context.getExternalCacheDir();
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }

        return new File(cacheDir, name);
    }

    /**
     * A null source means no stored file for the key, and callers treat the resulting null stream
     * as nothing to decode. Closing the returned stream closes the buffered source beneath it.
     */
    private static InputStream openStreamForKey(String imageId) {
        Source f = AbstractApp.getDataFiles().openSource(imageId);
        if (f != null) {
            return Okio.buffer(f).inputStream();
        }
        return null;
    }

    private static InputStream openStream(ImageItem request) {
        return openStreamForKey(request.getImageHash());
    }

    /**
     * Call once at startup, before any get. The disk cache is capped at 100 MiB. Budget example: a
     * 1080 by 1920 screen gives 2,073,600 pixels, which becomes the budget; a 720 by 480 screen
     * gives 345,600, so the 1,000,000 floor applies.
     */
    public static void init(Context context) {
        File cacheDir = getCacheFile(context, "ImageDiskCache");
        cacheDir.mkdirs();

        diskCache = new DiskCache.Builder(context)
                .setMemoryCacheEnabled(true)
                .setDefaultMemorySize()
                .setDiskCacheEnabled(true)
                .setDirectory(cacheDir)
                .setMaxSize(100 * 1024 * 1024) // size in bytes - 100 MiB
                .build();

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // size previews to the screen resolution
        int maxScreenPixels = displayMetrics.widthPixels * displayMetrics.heightPixels;

        maxBitmapPixels = Math.max(1000_000, maxScreenPixels);

        if (DebugFlags.DEBUG) {
            Log.d(LOG_TAG, "Screen pixel count: " + maxScreenPixels);
            Log.d(LOG_TAG, "Max bitmap pixel count: " + maxBitmapPixels);
        }
    }

    private static boolean isMainThread() {
        // Threads without a looper have a null myLooper, which compares false, so they take the
        // background path.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Returns Unit because writeImage expects a Kotlin function; the boolean returned by compress
     * is not checked.
     */
    private static Unit compressBitmap(Bitmap bitmap, BufferedSink stream) {
        bitmap.compress(COMPRESS_FORMAT, 90, stream.outputStream());
        return Unit.INSTANCE;
    }

    /**
     * Formats the exception class, message and stack trace into log-style strings.
     */
    public static void logError(Throwable e) {
        String message = "E/" + LOG_TAG + ": Error saving image - " + e.getClass().getName() + ": " + e.getMessage();
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        String trace = "E/" + LOG_TAG + ": " + out.toString();
    }

    /**
     * On the main thread the add is handed to a task, so this returns before the record is
     * written. On any other thread the repository is called directly.
     */
    public static void saveRecordAsync(ImageItem request, String title) {
        if (isMainThread()) {
            new AddImageTask(null, request.getImageHash(), title, false, false, null)
                    .execute();
        } else {
            AbstractApp.getRepo().addImage(request.getImageHash(), title, false);
        }
    }

    /**
     * Same threading split as saveRecordAsync, but it removes the image record for the hash and
     * title.
     */
    public static void saveRecordTask(ImageItem request, String title) {
        if (isMainThread()) {
            new RemoveImageTask(null, request.getImageHash(), title, false, null)
                    .execute();
        } else {
            AbstractApp.getRepo().removeImage(request.getImageHash(), title);
        }
    }

    /**
     * Overload resolution on the argument type selects the bitmap constructor of ImageSaveTask.
     */
    public static void saveBitmapAsync(Context context, Bitmap bitmap, String title, SaveCallback listener) {
        new ImageSaveTask(context, bitmap, title, listener).execute();
    }

    public static void saveUriAsync(Context context, Uri imageUri, String title, SaveCallback listener) {
        new ImageSaveTask(context, imageUri, title, listener).execute();
    }

    /**
     * Runs one save in the background behind a progress dialog, and DialogTask passes the
     * ImageResult to the callback. Only one of bitmap and uri is set, depending on which
     * constructor was used.
     */
    private static class ImageSaveTask extends DialogTask<Void, Void, ImageResult> {
        private Bitmap bitmap;
        private Uri uri;
        private final String fileName;

        public ImageSaveTask(Context context, Uri imageUri, String title, SaveCallback callback) {
            super(context, true, callback);
            this.uri = imageUri;
            fileName = title;
        }

        public ImageSaveTask(Context context, Bitmap bitmap, String fileName, SaveCallback listener) {
            super(context, true, listener);
            this.bitmap = bitmap;
            this.fileName = fileName;
        }

        @Override
        protected String getProgressMessage(Context context) {
            return context.getString(R.string.task_msg_save_image);
        }

        @Override
        protected ImageResult doInBackground(Void... params) {
            // A uri is preferred. If the URI constructor got null, bitmap is null too, so
            // saveBitmap returns an empty result rather than the NULL_URI error.
            if (uri != null) {
                return ImageManager.saveUri(context, uri, fileName);
            } else {
                return ImageManager.saveBitmap(context, bitmap, fileName);
            }
        }
    }

    // records rotation and flipping from the exif orientation tag
    private static void applyExifOrientation(ImageItem item) {
        // Starts at 0 (ORIENTATION_UNDEFINED), so a failed EXIF read falls through to the default
        // branch: no rotation and no flips.
        int exifOrientation = 0;
        try {
            ExifInterface exifReader = new ExifInterface(AbstractApp.getDataFiles().getImageFile(item.getImageHash()).getPath());
            exifOrientation = exifReader.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            if (DebugFlags.DEBUG) {
                Log.d(LOG_TAG, "exif orientation attribute: " + exifOrientation);
            }
        } catch (IOException e) {
            AnalyticsEvents.logException(e);
        }

        // Each EXIF case becomes a rotation in degrees plus a horizontal or vertical flip. For
        // example, TRANSPOSE becomes 270 with flipX, TRANSVERSE becomes 90 with flipX, and the
        // pure mirror tags keep rotation at 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                item.setRotation(0);
                item.setFlipX(true);
                item.setFlipY(false);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                item.setRotation(180);
                item.setFlipX(false);
                item.setFlipY(false);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                item.setRotation(0);
                item.setFlipX(false);
                item.setFlipY(true);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                item.setRotation(270);
                item.setFlipX(true);
                item.setFlipY(false);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                item.setRotation(90);
                item.setFlipX(false);
                item.setFlipY(false);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                item.setRotation(90);
                item.setFlipX(true);
                item.setFlipY(false);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                item.setRotation(270);
                item.setFlipX(false);
                item.setFlipY(false);
                break;
            default:
                item.setRotation(0);
                item.setFlipX(false);
                item.setFlipY(false);
                break;
        }
    }

    /**
     * Narrows DialogTask's result callback to ImageResult so the save methods can take a typed
     * listener.
     */
    public interface SaveCallback extends DialogTask.ResultCallback<ImageResult> {
        void onResult(ImageResult result);
    }

    /**
     * Outcome of a save. hasImage marks success; error is set for classified failures; message
     * carries the text of unclassified exceptions. On failure the fields are set independently, so
     * neither error nor message is guaranteed.
     */
    public static class ImageResult {
        private Error error;
        private String message;
        private ImageItem image;

        /**
         * Package-private, so only code in this package builds results.
         */
        ImageResult() {
        }

        public enum Error {
            NULL_URI, UNSUPPORTED_FILE_TYPE,
            NO_STORAGE_PERMISSION, FILE_NOT_FOUND, CANNOT_READ
        }

        public Error getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public ImageItem getImage() {
            return image;
        }

        public boolean hasError() {
            return error != null;
        }

        public boolean hasMessage() {
            return !TextUtils.isEmpty(message);
        }

        public boolean hasImage() {
            return image != null;
        }

        public void setError(Error error) {
            this.error = error;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setImage(ImageItem request) {
            this.image = request;
        }
    }
}
