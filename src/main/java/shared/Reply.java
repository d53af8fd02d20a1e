package shared;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import android.view.Surface;

import app.plugin.bridge.CameraLog;
import crypto.AeadPrimitive;
import futures.ResultCallback;
import recorder.RecordingController;

// One class, several roles: a pigeon reply (reply), the encoder-ready callback of the recorder
// (kind 19, ResultCallback) and the cipher for long payloads (encryptPayload).
public class Reply implements ResultCallback {
    public final Object primary;
    public final Object secondary;
    public final int kind;

    public Reply(Object primary, Object secondary, int kind, boolean unused) {
        this.primary = primary;
        this.secondary = secondary;
        this.kind = kind;
    }

    public void reply(Object message) {
        ((app.plugin.bridge.Reply) primary).reply(message);
    }

    public byte[] encryptPayload(int keyHandle, byte[] plaintext) throws GeneralSecurityException {
        // The AEAD in primary, bound to the key handle (4 bytes, big-endian) as associated data.
        return ((AeadPrimitive) primary).encrypt(plaintext, ByteBuffer.allocate(4).putInt(keyHandle).array());
    }

    @Override
    public void onResult(Object value) {
        // Kind 19: the encoder session's input surface is ready; it is published while the
        // session is still the recorder's.
        RecordingController recorder = (RecordingController) primary;
        synchronized (recorder.lock) {
            if (recorder.videoEncoderSession != secondary) {
                return;
            }
            recorder.latestSurface = (Surface) value;
        }
        recorder.onSurfaceUpdated((Surface) value);
    }

    @Override
    public void onFailure(Throwable t) {
        CameraLog.logFailure("Recorder", "VideoEncoder surface is not ready", t);
    }
}
