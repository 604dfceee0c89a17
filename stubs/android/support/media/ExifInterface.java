/*
 * Stand-in for android.support.media.ExifInterface (com.android.support:exifinterface, which no
 * registry here serves). Picasso 2.71828 reads the orientation of image files through it; the
 * calls are handed on to androidx.exifinterface's ExifInterface, which does the work.
 */
package android.support.media;

import java.io.IOException;

/**
 * Unlike the support library class, this one has only the file-name constructor and
 * getAttributeInt.
 */
public class ExifInterface {

    private final androidx.exifinterface.media.ExifInterface exifInterface;

    public ExifInterface(String filename) throws IOException {
        exifInterface = new androidx.exifinterface.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exifInterface.getAttributeInt(tag, defaultValue);
    }
}
