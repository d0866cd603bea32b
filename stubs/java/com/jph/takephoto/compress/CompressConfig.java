// Stand-in for the TakePhoto library (outside library, served by no registry here): how a picked photo is compressed (Luban options: the
// largest width, height and size in bytes).
package com.jph.takephoto.compress;

import android.graphics.Bitmap;

import com.jph.takephoto.model.LubanOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

public class CompressConfig implements Serializable {
    private final LubanOptions lubanOptions;
    private boolean reserveRaw = true;
    private boolean pixelCompress = true;
    private boolean qualityCompress = true;

    private CompressConfig(LubanOptions lubanOptions) {
        this.lubanOptions = lubanOptions;
    }

    public static CompressConfig ofLuban(LubanOptions options) {
        return new CompressConfig(options);
    }

    public CompressConfig enableReserveRaw(boolean enable) {
        this.reserveRaw = enable;
        return this;
    }

    public CompressConfig enablePixelCompress(boolean enable) {
        this.pixelCompress = enable;
        return this;
    }

    public CompressConfig enableQualityCompress(boolean enable) {
        this.qualityCompress = enable;
        return this;
    }

    /**
     * 压缩图片：按最大宽高缩小，再降低质量直到不超过最大字节数；保留原图时写到 compress_ 开头的新文件
     */
    public File compress(Bitmap bitmap, File raw) throws IOException {
        if (pixelCompress) {
            float scale = Math.min(1f, Math.min((float) lubanOptions.getMaxWidth() / bitmap.getWidth(),
                    (float) lubanOptions.getMaxHeight() / bitmap.getHeight()));
            if (scale < 1f) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        int quality = 90;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (qualityCompress && bytes.size() > lubanOptions.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        File out = reserveRaw ? new File(raw.getParentFile(), "compress_" + raw.getName()) : raw;
        try (OutputStream stream = new FileOutputStream(out)) {
            bytes.writeTo(stream);
        }
        return out;
    }
}
