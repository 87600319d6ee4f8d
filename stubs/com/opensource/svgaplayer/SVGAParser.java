// Stand-in for the SVGA player library (com.opensource.svgaplayer), which no registry serves: only the
// members the project calls. Parsing reads the movie's size, frame rate and frame count from the
// file (SVGA 1.x zip with movie.spec, or 2.x zlib protobuf); nothing is drawn.
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** An asset of the app, or an http(s) address (read on a worker thread). */
    public void parse(final String assetNameOrUrl, final ParseCompletion callback) {
        if (assetNameOrUrl != null && (assetNameOrUrl.startsWith("http://") || assetNameOrUrl.startsWith("https://"))) {
            try {
                parse(new URL(assetNameOrUrl), callback);
            } catch (IOException e) {
                deliver(null, callback);
            }
            return;
        }
        // The asset is read and decoded on the calling thread here, while the library decodes on
        // its own worker threads; only the callback is posted to the main thread.
        try (InputStream in = context.getAssets().open(assetNameOrUrl)) {
            deliver(decode(in), callback);
        } catch (IOException | RuntimeException e) {
            deliver(null, callback);
        }
    }

    /**
     * The stream is read straight from the URL on a new thread, with no download cache, unlike the
     * library, which caches downloaded movies.
     */
    public void parse(final URL url, final ParseCompletion callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SVGAVideoEntity entity = null;
                try (InputStream in = url.openStream()) {
                    entity = decode(in);
                } catch (IOException | RuntimeException ignored) {
                }
                deliver(entity, callback);
            }
        }, "SVGAParser").start();
    }

    /**
     * cacheKey is ignored in this stub, unlike the library, which uses it to cache the decoded
     * movie; decoding also runs on the calling thread.
     */
    public void parse(InputStream inputStream, String cacheKey, ParseCompletion callback) {
        try {
            deliver(decode(inputStream), callback);
        } catch (IOException | RuntimeException e) {
            deliver(null, callback);
        } finally {
            try {
                inputStream.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void deliver(final SVGAVideoEntity entity, final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    callback.onComplete(entity);
                } else {
                    callback.onError();
                }
            }
        });
    }

    static SVGAVideoEntity decode(InputStream in) throws IOException {
        byte[] bytes = readAll(in);
        if (bytes.length > 4 && bytes[0] == 'P' && bytes[1] == 'K') {
            return decodeZip(bytes);
        }
        return decodeProto(inflate(bytes));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) > 0) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** SVGA 1.x: a zip whose movie.spec says {"movie": {"viewBox": {...}, "fps": n, "frames": n}}. */
    private static SVGAVideoEntity decodeZip(byte[] bytes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(bytes))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.getName().endsWith("movie.spec")) {
                    JSONObject movie = new JSONObject(new String(readAll(zip), StandardCharsets.UTF_8)).getJSONObject("movie");
                    JSONObject viewBox = movie.optJSONObject("viewBox");
                    return new SVGAVideoEntity(viewBox == null ? 0 : viewBox.optDouble("width"),
                            viewBox == null ? 0 : viewBox.optDouble("height"), movie.optInt("fps", 20), movie.optInt("frames"));
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        throw new IOException("no movie.spec");
    }

    private static byte[] inflate(byte[] bytes) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    /** SVGA 2.x MovieEntity: field 2 "params" {1 viewBoxWidth float, 2 viewBoxHeight float, 3 fps, 4 frames}. */
    private static SVGAVideoEntity decodeProto(byte[] data) throws IOException {
        int[] pos = {0};
        while (pos[0] < data.length) {
            long key = varint(data, pos);
            int field = (int) (key >>> 3);
            int type = (int) (key & 7);
            if (field == 2 && type == 2) {
                int length = (int) varint(data, pos);
                int end = pos[0] + length;
                double width = 0;
                double height = 0;
                int fps = 20;
                int frames = 0;
                while (pos[0] < end) {
                    long k = varint(data, pos);
                    int f = (int) (k >>> 3);
                    int t = (int) (k & 7);
                    if (t == 5) {
                        float value = Float.intBitsToFloat((data[pos[0]] & 0xff) | (data[pos[0] + 1] & 0xff) << 8
                                | (data[pos[0] + 2] & 0xff) << 16 | (data[pos[0] + 3] & 0xff) << 24);
                        pos[0] += 4;
                        if (f == 1) {
                            width = value;
                        } else if (f == 2) {
                            height = value;
                        }
                    } else if (t == 0) {
                        long value = varint(data, pos);
                        if (f == 3) {
                            fps = (int) value;
                        } else if (f == 4) {
                            frames = (int) value;
                        }
                    } else {
                        skip(data, pos, t);
                    }
                }
                return new SVGAVideoEntity(width, height, fps, frames);
            }
            skip(data, pos, type);
        }
        throw new IOException("no movie params");
    }

    private static long varint(byte[] data, int[] pos) throws IOException {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= data.length) {
                throw new IOException("truncated");
            }
            byte b = data[pos[0]++];
            result |= (long) (b & 0x7f) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IOException("bad varint");
    }

    private static void skip(byte[] data, int[] pos, int type) throws IOException {
        switch (type) {
            case 0:
                varint(data, pos);
                break;
            case 1:
                pos[0] += 8;
                break;
            case 2:
                pos[0] += (int) varint(data, pos);
                break;
            case 5:
                pos[0] += 4;
                break;
            default:
                throw new IOException("bad wire type " + type);
        }
    }
}
