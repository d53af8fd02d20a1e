package shared;

// Work, camera and log helpers.
public final class Utils {
    private Utils() {
    }

    // Runs the operation on the executor, traced under the label.
    public static void launchOperation(work.Tracer tracer, String label, java.util.concurrent.Executor executor, Runnable block) {
        executor.execute(() -> tracer.trace(label, block));
    }

    // Runs the task's query on its executor; the future completes with the result or the failure.
    public static workinfo.WorkInfoFuture asFuture(helpers.NamedTask task) {
        workinfo.WorkInfoFuture future = new workinfo.WorkInfoFuture();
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
    public static camerainternal.SurfaceSetup transformSurfaceConfig(int imageFormat, android.util.Size size,
            camerainternal.SizeDefinition sizes, int cameraMode, camerainternal.ConfigSource source,
            camerainternal.StreamUseCase streamUseCase) {
        return new camerainternal.SurfaceSetup(camerainternal.SurfaceSetup.typeOf(imageFormat), sizes.classOf(size));
    }
}
