/*
 * Writes a Bitmap as a PNG into the app's cache directory on an RxJava io thread and emits the
 * written File. saveBitmap picks the target file and returns a cold Observable, so nothing is
 * written until something subscribes to it.
 */
package net.zenritra.twitter.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class BitmapSaveUtils {

    /**
     * Uses the external cache directory when external storage is mounted, otherwise the internal
     * cache directory.
     */
    public static File getImageCacheDir(Context context) {

        // Determine whether media are available for use or not.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return context.getCacheDir();
        } else {
            return context.getExternalCacheDir();
        }
    }

    public static Observable<File> saveBitmap(Context context, final Bitmap bitmap, String fileName) {
        // A file with the same name already in that directory is overwritten, since
        // FileOutputStream truncates it.
        return saveBitmapObservable(bitmap, new File(getImageCacheDir(context), fileName));
    }

    private static Observable<File> saveBitmapObservable(final Bitmap origin, final File file) {
        return Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                OutputStream os = null;
                Bitmap bitmap = null;

                try {
                    os = new FileOutputStream(file);

                    // Encodes a mutable ARGB_8888 copy, which the finally block recycles; the
                    // caller's bitmap is never recycled here.
                    bitmap = origin.copy(Bitmap.Config.ARGB_8888, true);

                    // PNG is lossless, so the quality value 100 has no effect. A failed encoding
                    // leaves no usable file.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                        throw new IOException("Bitmap.compress failed");
                    }

                    subscriber.onNext(file);
                    subscriber.onCompleted();

                } catch (IOException e) {
                    // A FileNotFoundException from opening the file is also an IOException, so it
                    // reaches onError here.
                    subscriber.onError(e);
                } finally {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            subscriber.onError(e);
                        }
                    }
                }
            }
        }).subscribeOn(Schedulers.io());
    }
}
