package camerainternal;

import android.hardware.camera2.CaptureResult;

import util.ExifData;

// Metadata of one capture result.
public interface CaptureMetadataProvider {
    AfState getAfState();

    AeState getAeState();

    AwbState getAwbState();

    int getFlashMode();

    long getTimestamp();

    TagSet getTagBundle();

    CaptureResult getCaptureResult();

    // What every capture records: whether the flash fired (flash mode 4, EXIF Flash 1) or not (0).
    default void addCaptureMetadata(ExifData exif) {
        exif.setAttribute("Flash", getFlashMode() == 4 ? "1" : "0", exif.attributes);
    }
}
