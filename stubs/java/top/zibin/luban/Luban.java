// Stand-in for Luban (top.zibin.luban): images above ignoreBy KB are shrunk to a JPEG in the cache dir, others returned as they are.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Luban {
    private static final int MAX_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<String> paths = new ArrayList<>();
        private int ignoreKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(String path) {
            paths.add(path);
            return this;
        }

        /** Each entry is a path (a String, or a File). */
        public <T> Builder load(List<T> list) {
            for (T t : list) {
                paths.add(String.valueOf(t));
            }
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        /** Compresses on the calling thread, reporting each file to the listener. */
        public void launch() {
            listener.onStart();
            for (String path : paths) {
                File file;
                try {
                    file = compress(path);
                } catch (IOException e) {
                    listener.onError(e);
                    continue;
                }
                listener.onSuccess(file);
            }
        }

        public List<File> get() throws IOException {
            List<File> files = new ArrayList<>();
            for (String path : paths) {
                files.add(compress(path));
            }
            return files;
        }

        private File compress(String path) throws IOException {
            File source = new File(path);
            if (source.length() <= ignoreKb * 1024L) {
                return source;
            }
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            decode(path, opts);
            opts.inSampleSize = 1;
            // Luban picks the sample size by its own ratio rule; this stub doubles it until the
            // longer side is at most 1280, so 4000 by 3000 stops at 4 and decodes to 1000 by 750.
            while (Math.max(opts.outWidth, opts.outHeight) / opts.inSampleSize > MAX_SIDE) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            // Unlike Luban, this stub does not rotate JPEGs by their EXIF orientation.
            Bitmap bitmap = decode(path, opts);
            if (bitmap == null) {
                throw new IOException("not a readable image: " + path);
            }
            File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, os);
            }
            bitmap.recycle();
            return out;
        }

        private static Bitmap decode(String path, BitmapFactory.Options opts) throws IOException {
            try (InputStream in = new FileInputStream(path)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        }
    }
}
