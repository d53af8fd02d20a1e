package shared;

import android.util.Size;

import java.util.concurrent.Executor;

import camerainternal.ConfigSource;
import camerainternal.SizeDefinition;
import camerainternal.StreamUseCase;
import camerainternal.SurfaceSetup;
import helpers.NamedTask;
import work.Tracer;
import workinfo.WorkInfoFuture;

// Work, camera and log helpers.
public final class Utils {
    private Utils() {
    }

    // Runs the operation on the executor, traced under the label.
    public static void launchOperation(Tracer tracer, String label, Executor executor, Runnable block) {
        executor.execute(() -> tracer.trace(label, block));
    }

    // Runs the task's query on its executor; the future completes with the result or the failure.
    public static WorkInfoFuture asFuture(NamedTask task) {
        WorkInfoFuture future = new WorkInfoFuture();
        task.executor.execute(() -> {
            try {
                future.set(task.block.call());
            } catch (Throwable t) {
                future.setException(t);
            }
        });
        return future;
    }

    // Bit set of processing targets, e.g. 3 -> "PREVIEW|VIDEO_CAPTURE".
    public static String targetsToString(int targets) {
        StringBuilder names = new StringBuilder();
        String[] all = {"PREVIEW", "VIDEO_CAPTURE", "IMAGE_CAPTURE"};
        for (int bit = 0; bit < all.length; bit++) {
            if ((targets & (1 << bit)) != 0) {
                names.append(names.length() == 0 ? "" : "|").append(all[bit]);
            }
        }
        return names.toString();
    }

    // A surface as the combination tables see it: its type by image format, its size class by the camera's sizes.
    public static SurfaceSetup transformSurfaceConfig(int imageFormat, Size size,
            SizeDefinition sizes, int cameraMode, ConfigSource source,
            StreamUseCase streamUseCase) {
        return new SurfaceSetup(SurfaceSetup.typeOf(imageFormat), sizes.classOf(size));
    }
}
