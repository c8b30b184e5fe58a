// Stand-in for Advanced Luban (me.shaohui.advancedluban), written for this project: scales images down
// and re-encodes them as JPEG in the cache folder, off the main thread.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class Luban {

    public static final int FIRST_GEAR = 1;
    public static final int THIRD_GEAR = 3;
    public static final int CUSTOM_GEAR = 4;

    /** Longest side of an output image in px; only CUSTOM_GEAR caps the file size (setMaxSize). */
    private static final int MAX_SIDE = 1280;
    private static final int LOWEST_QUALITY = 10;

    private final File mCacheDir;
    private final List<File> mFiles;
    private int mGear = THIRD_GEAR;
    private int mMaxSizeKb = 0;

    private Luban(Context context, List<File> files) {
        mCacheDir = context.getCacheDir();
        mFiles = files;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, Collections.singletonList(file));
    }

    public static Luban compress(Context context, List<File> files) {
        return new Luban(context, new ArrayList<>(files));
    }

    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    /** Largest size of an output file in KB (CUSTOM_GEAR); 0 means no limit. */
    public Luban setMaxSize(int maxSizeKb) {
        mMaxSizeKb = maxSizeKb;
        return this;
    }

    /** Emits each compressed file, in order, on the main thread. */
    public Observable<File> asObservable() {
        return Observable.from(mFiles)
                .concatMap(new Func1<File, Observable<File>>() {
                    @Override
                    public Observable<File> call(final File file) {
                        return Observable.fromCallable(new Callable<File>() {
                            @Override
                            public File call() throws IOException {
                                return compressOne(file);
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Emits the list of all compressed files, in order, on the main thread. */
    public Observable<List<File>> asListObservable() {
        return Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws IOException {
                List<File> result = new ArrayList<>();
                for (File file : mFiles) {
                    result.add(compressOne(file));
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private File compressOne(File source) throws IOException {
        // Only CUSTOM_GEAR reads the size limit in this stub, so FIRST_GEAR and THIRD_GEAR give
        // the same output (longest side capped at 1280 px, JPEG quality 90), unlike Advanced
        // Luban, whose gears compress in different ways.
        int maxKb = mGear == CUSTOM_GEAR ? mMaxSizeKb : 0;
        if (!source.isFile()) {
            throw new IOException("No image file " + source);
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + source);
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float scale = (float) MAX_SIDE / longest;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (maxKb > 0 && bytes.size() > maxKb * 1024 && quality > LOWEST_QUALITY) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();

        if (!mCacheDir.isDirectory() && !mCacheDir.mkdirs()) {
            throw new IOException("Cannot create " + mCacheDir);
        }
        File target = new File(mCacheDir, "luban_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            bytes.writeTo(out);
        }
        return target;
    }
}
