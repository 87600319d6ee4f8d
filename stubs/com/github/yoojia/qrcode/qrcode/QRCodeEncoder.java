/*
 * Encodes the text with zxing's QRCodeWriter, using the builder's error correction level and
 * margin and UTF-8. It paints set modules black on a white bitmap that is widened by paddingPx on
 * each side. If a centerImage is set, it is drawn over the middle square, a fifth of the shorter
 * side.
 */
package com.github.yoojia.qrcode.qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the QR code encoder of yoojia's QRCode-Android library (served by no registry
 * reachable here). Only the members that the app calls, drawn with zxing core's QRCodeWriter.
 */
public class QRCodeEncoder {
    private final Builder builder;

    private QRCodeEncoder(Builder builder) {
        this.builder = builder;
    }

    /** The QR code of content, or null when it can't be encoded. */
    public Bitmap encode(String content) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, builder.errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, builder.marginPt);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, builder.width, builder.height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        int padding = builder.paddingPx;
        Bitmap bitmap = Bitmap.createBitmap(width + 2 * padding, height + 2 * padding, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        bitmap.setPixels(pixels, 0, width, padding, padding, width, height);
        if (builder.centerImage != null) {
            int side = Math.min(width, height) / 5;
            int left = padding + (width - side) / 2;
            int top = padding + (height - side) / 2;
            new Canvas(bitmap).drawBitmap(builder.centerImage, null, new Rect(left, top, left + side, top + side), null);
        }
        return bitmap;
    }

    public static class Builder {
        private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        private int width = 256;
        private int height = 256;
        private int paddingPx;
        private int marginPt;
        private Bitmap centerImage;

        public Builder errorCorrectionLevel(ErrorCorrectionLevel level) {
            this.errorCorrectionLevel = level;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder paddingPx(int paddingPx) {
            this.paddingPx = paddingPx;
            return this;
        }

        public Builder marginPt(int marginPt) {
            this.marginPt = marginPt;
            return this;
        }

        public Builder centerImage(Bitmap centerImage) {
            this.centerImage = centerImage;
            return this;
        }

        public QRCodeEncoder build() {
            return new QRCodeEncoder(this);
        }
    }
}
