// Stand-in for the TakePhoto library (outside library, served by no registry here): the crop's output size.
package com.jph.takephoto.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CropOptions implements Serializable {
    private int outputX;
    private int outputY;
    /**
     * Stored but never read in this stub, unlike TakePhoto, where it picks between the library's
     * own crop tool and another app's.
     */
    private boolean withOwnCrop;

    /**
     * 居中裁剪成输出宽高比，再缩放到输出大小
     */
    public Bitmap crop(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        if ((long) width * outputY > (long) height * outputX) {
            width = (int) ((long) height * outputX / outputY);
        } else {
            height = (int) ((long) width * outputY / outputX);
        }
        Bitmap centre = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        return Bitmap.createScaledBitmap(centre, outputX, outputY, true);
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setOutputX(int outputX) {
            options.outputX = outputX;
            return this;
        }

        public Builder setOutputY(int outputY) {
            options.outputY = outputY;
            return this;
        }

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
