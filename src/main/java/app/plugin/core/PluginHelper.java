/*
 * Gathers many unrelated roles into one class, each instance picking its role through the
 * constructor that built it and the kind value, with its state kept in the two untyped slots
 * primary and secondary. The roles are Android KeyStore RSA wrapping of AES keys, WorkManager
 * enqueueing of one-time and periodic work for BackgroundWorker, a cross-process file lock,
 * camera2 capture-result readers and session wrappers, stream spec resolution, capture-queue and
 * recorder callbacks, camera state publishing, routing of platform-view calls between two
 * controllers, method-channel dispatch and a timestamp-keyed cache of motion events. Methods that
 * read primary or secondary cast them to the types their own role expects, so a method called on
 * an instance built for another role throws ClassCastException when the slots hold other types.
 * Several interface methods, such as onResult, onFailure and setKeySize, branch on kind to serve
 * more than one role.
 */
package app.plugin.core;

import app.plugin.bridge.CameraError;
import app.plugin.bridge.CameraLog;
import app.plugin.bridge.CameraState;
import app.plugin.bridge.CaptureException;
import app.plugin.bridge.ChannelCallbacks;
import app.plugin.bridge.DynamicRange;
import app.plugin.bridge.Strings;
import app.plugin.bridge.TaskRunnable;
import app.plugin.bridge.UseCaseInfo;

import app.channel.WorkRequestBuilder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.util.LongSparseArray;
import android.util.Pair;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.work.impl.WorkDatabase;

import aead.AesParams;
import aead.AesVariant;

import audio.AudioResolution;

import audiosettings.FieldHolder;

import binding.PluginBinding;

import branches.UnexpectedBranchException;

import camera2.CombinationRegistry;
import camera2.ConfigProvider;
import camera2.RequestListenerHolder;
import camera2.SupportedCombinations;
import camera2.WhiteBalanceMapper;

import camerainternal.AeState;
import camerainternal.AfState;
import camerainternal.AttachedSurface;
import camerainternal.AwbState;
import camerainternal.CameraInfoView;
import camerainternal.CameraInternalState;
import camerainternal.CameraRegistry;
import camerainternal.CameraSettings;
import camerainternal.CameraStateEntry;
import camerainternal.CaptureMetadataProvider;
import camerainternal.ConfigFactory;
import camerainternal.ConfigSource;
import camerainternal.ImplementationOptions;
import camerainternal.SessionConfigResult;
import camerainternal.SizeDefinition;
import camerainternal.StreamSpecInfo;
import camerainternal.StreamUseCase;
import camerainternal.SurfaceSetup;
import camerainternal.TagSet;
import camerainternal.UseCaseOptions;
import camerainternal.UseCaseSettings;

import capture.CaptureCallbacks;
import capture.CaptureFailure;
import capture.CaptureSession;

import channels.CallChannel;
import channels.CallCodec;
import channels.CallHandler;
import channels.JsonCallCodec;
import channels.MessageHandler;
import channels.MethodCallInfo;
import channels.StandardCallCodec;


import config.ConfigSettings;
import config.Configurable;

import converters.ConstraintConverter;

import daead.AesSivParams;
import daead.AesSivVariant;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import disposal.Disposable;

import encoder.EncoderInfo;
import encoder.SurfaceProvider;
import encoder.VideoEncoderImpl;

import engine.DartMessenger;

import executor.Executors;
import executor.TaskExecutor;

import executors.SerialExecutor;

import futures.FutureChain;
import futures.ResultCallback;

import gating.DelayedTask;
import gating.FlowGate;
import gating.RetryTask;

import helpers.NamedTask;
import helpers.SupportedOutputSizes;

import infoqueries.WorkInfoQuery;

import interceptors.Interceptor;

import io.flutter.plugin.platform.PlatformViewsAccessibilityDelegate;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;
import io.flutter.view.AccessibilityBridge;

import messages.BackoffData;
import messages.BackoffPolicy;
import messages.ConstraintsData;
import messages.ExistingWorkPolicy;
import messages.OneTimeWorkData;
import messages.OutOfQuotaPolicy;
import messages.PeriodicExistingPolicy;
import messages.PeriodicWorkData;

import messaging.ReplySink;

import pigeon.PigeonUtils;

import pigeonapi.ReplyChannel;
import pigeonapi.ResultHolder;

import platformviews.PlatformViewCallbacks;
import platformviews.ReplyResult;
import platformviews.ViewCreationRequest;
import platformviews.ViewResizeCallback;
import platformviews.ViewResizeRequest;
import platformviews.ViewTouch;

import processing.NodeState;
import processing.ProcessingFrame;
import processing.VideoEncoderSession;

import recorder.AudioSpec;
import recorder.EncoderCallback;
import recorder.RecorderSession;
import recorder.RecorderState;
import recorder.Recording;
import recorder.RecordingController;
import recorder.RecordingInfo;
import recorder.RecordingStats;
import recorder.SnapshotPair;

import resolution.ConfigPair;
import resolution.FrameRateUtil;
import resolution.ResolutionResult;

import sessioncompat.CaptureSessionInfo;

import shared.Reply;
import shared.Utils;
import shared.WorkId;
import shared.WorkSpec;
import shared.WorkerExecutor;
import shared.WorkerTracker;

import siv.SivCipher;

import startup.Startable;

import statusqueries.StatusQuery;

import tokens.StartStopTokens;

import touch.TimestampRef;

import usecase.UseCaseUtils;

import util.ExifData;
import util.RuntimeChecks;
import util.SizeUtils;

import work.Checks;
import work.Constraints;
import work.InputData;
import work.OneTimeRequest;
import work.OneTimeRequestBuilder;
import work.PeriodicRequest;
import work.PeriodicRequestBuilder;
import work.Tracer;
import work.WorkLog;

import workimpl.UniqueEnqueueRunnable;
import workimpl.WorkContinuation;
import workimpl.WorkInfoRecord;
import workimpl.WorkManagerImpl;

import workinfo.WorkInfoFuture;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import kotlin.ranges.RangesKt;

/**
 * The constructors at the bottom set kind, primary and secondary together. The methods above them
 * assume the layout their matching constructor produced.
 */
public class PluginHelper implements KeyCipher, Startable, Interceptor, ResultCallback, Configurable, MessageHandler,
        PlatformViewsAccessibilityDelegate, PlatformViewCallbacks, ReplyChannel, Disposable, CaptureMetadataProvider {
    public static PluginHelper instance;
    // Selects which of the roles below this instance plays.
    public final int kind;
    /**
     * First state slot. Its type depends on the constructor, for example a FileChannel for the
     * lock, the key alias String for the key store role, a StartStopTokens for work tracking, or
     * the LongSparseArray of motion events.
     */
    public Object primary;
    /**
     * Second state slot, paired with primary. It holds, for example, the FileLock, the Context or
     * WorkManagerImpl, the plain monitor object guarding the tokens, the CaptureResult read by the
     * metadata methods, or the PriorityQueue of event timestamps.
     */
    public Object secondary;

    /**
     * Leaves both slots null, so a caller must assign primary and secondary before using any
     * method that reads them.
     */
    public PluginHelper(int kind) {
        this.kind = kind;
    }

    // Takes a cross-process file lock; returns null when the lock cannot be acquired.
    public static PluginHelper acquireLock(Context context) {
        FileChannel channel = null;
        FileLock lock = null;
        try {
            // The lock file sits in the app's files directory, so every process of the app that
            // uses this file name contends for the same lock.
            File file = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            // FileChannel.lock blocks until the whole file is locked, so another process holding
            // it makes this call wait rather than fail.
            lock = channel.lock();
            // The result keeps the channel in primary and the lock in secondary with kind 21, and
            // releaseLock depends on exactly this layout.
            return new PluginHelper(channel, lock, 21, false);
        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            // The lock is released before the channel is closed. Each step swallows its own
            // IOException so one failure does not skip the other.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {}
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {}
            }
            return null;
        }
    }

    /**
     * Flattens a payload into worker input: the task name goes under the DART_TASK key, and each
     * entry goes under its key prefixed with payload_, so {"count": 3} becomes payload_count = 3.
     * Values are tested in the order String, Boolean, Integer, Long, Float, Double, Object[],
     * List, byte[]. A value of any other class throws IllegalArgumentException naming that class.
     */
    public static InputData buildInputData(String taskName, Map payload) {
        // A LinkedHashMap keeps insertion order, and the task name is put first, ahead of any
        // payload entry.
        LinkedHashMap values = new LinkedHashMap<>();
        values.put("dev.fluttercommunity.workmanager.DART_TASK", taskName);
        // A null payload yields input that holds only the task name.
        if (payload != null) {
            for (Map.Entry entry : (Set<Map.Entry>) payload.entrySet()) {
                String key = (String) entry.getKey();
                Object value = entry.getValue();
                if (value instanceof String) {
                    String payloadKey = Strings.concat("payload_", key);
                    values.put(payloadKey, (String) value);
                    continue;
                }
                if (value instanceof Boolean) {
                    String payloadKey = Strings.concat("payload_", key);
                    values.put(payloadKey, (Boolean) value);
                    continue;
                }
                if (value instanceof Integer) {
                    String payloadKey = Strings.concat("payload_", key);
                    values.put(payloadKey, ((Number) value).intValue());
                    continue;
                }
                if (value instanceof Long) {
                    String payloadKey = Strings.concat("payload_", key);
                    values.put(payloadKey, ((Number) value).longValue());
                    continue;
                }
                if (value instanceof Float) {
                    String payloadKey = Strings.concat("payload_", key);
                    values.put(payloadKey, ((Number) value).floatValue());
                    continue;
                }
                if (value instanceof Double) {
                    String payloadKey = Strings.concat("payload_", key);
                    values.put(payloadKey, ((Number) value).doubleValue());
                    continue;
                }
                // Arrays keep only their String elements, in order, and are stored as String[]:
                // {"a", 1, "b"} becomes {"a", "b"}, and an array with no strings becomes an empty
                // String[].
                if (value instanceof Object[]) {
                    String payloadKey = Strings.concat("payload_", key);
                    ArrayList strings = new ArrayList<>();
                    for (Object element : (Object[]) value) {
                        if (element instanceof String) {
                            strings.add(element);
                        }
                    }
                    values.put(payloadKey, (String[]) strings.toArray(new String[0]));
                    continue;
                }
                // Lists follow the same rule as arrays, so non-string elements are dropped without
                // any error.
                if (value instanceof List) {
                    String payloadKey = Strings.concat("payload_", key);
                    ArrayList strings = new ArrayList<>();
                    for (Object element : (Iterable) value) {
                        if (element instanceof String) {
                            strings.add(element);
                        }
                    }
                    values.put(payloadKey, (String[]) strings.toArray(new String[0]));
                    continue;
                }
                // Reaching this test means no earlier branch matched, and only byte[] gets past
                // it.
                if (!(value instanceof byte[])) {
                    throw new IllegalArgumentException(Strings.builderOf("Unsupported payload type for key '", key, "': ")
                            .append(value.getClass().getSimpleName())
                            .append(". Consider converting it to a supported type.").toString());
                }
                String payloadKey = Strings.concat("payload_", key);
                byte[] bytes = (byte[]) value;
                int length = bytes.length;
                // Each byte is boxed into a Byte[] of the same length before it is stored.
                Byte[] boxed = new Byte[length];
                for (int index = 0; index < length; index++) {
                    boxed[index] = bytes[index];
                }
                values.put(payloadKey, boxed);
            }
        }
        InputData data = new InputData(values);
        // Validation runs once, after the whole map is built, so it sees every entry together.
        RuntimeChecks.validate(data);
        return data;
    }

    public static PluginHelper fromBinding(PluginBinding binding) {
        // The three-argument constructor takes secondary before primary. The binding therefore
        // lands in secondary and the adapter built from its context lands in primary, with kind 0.
        return new PluginHelper(0, binding, BindingAdapter.fromContext(binding.getContext()));
    }

    /**
     * Packs the text and the selection and composing offsets into a new map under those key names.
     * The values are stored as given, with no range checks.
     */
    public static HashMap buildEditingState(String text, int selectionBase, int selectionExtent, int composingBase,
            int composingExtent) {
        HashMap state = new HashMap<>();
        state.put("text", text);
        state.put("selectionBase", selectionBase);
        state.put("selectionExtent", selectionExtent);
        state.put("composingBase", composingBase);
        state.put("composingExtent", composingExtent);
        return state;
    }

    @Override
    public void createForPlatformViewLayer(ViewCreationRequest request) {
        ((PlatformViewsController) primary).channelHandler.createForPlatformViewLayer(request);
    }

    /**
     * Translates the result's autofocus key into AfState. Passive and active scans both become
     * SCANNING, a missing key yields UNKNOWN, and a value outside the listed constants is logged
     * and also yields UNKNOWN.
     */
    @Override
    public AfState getAfState() {
        Integer afState = ((CaptureResult) secondary).get(CaptureResult.CONTROL_AF_STATE);
        AfState unknown = AfState.UNKNOWN;
        if (afState == null) {
            return unknown;
        }
        switch (afState) {
            case CaptureResult.CONTROL_AF_STATE_INACTIVE:
                return AfState.INACTIVE;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN:
            case CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN:
                return AfState.SCANNING;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return AfState.PASSIVE_FOCUSED;
            case CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return AfState.LOCKED_FOCUSED;
            case CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return AfState.LOCKED_NOT_FOCUSED;
            case CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return AfState.PASSIVE_NOT_FOCUSED;
            default:
                CameraLog.logError("C2CameraCaptureResult", "Undefined af state: " + afState);
                return unknown;
        }
    }

    @Override
    public void dispose(int viewId) {
        PlatformViewsController2 viewsManager = (PlatformViewsController2) secondary;
        // When secondary holds the view, the call goes to its channel handler; otherwise it goes
        // to primary's. The same routing recurs below.
        if (viewsManager.getPlatformViewById(viewId) != null) {
            viewsManager.channelHandler.dispose(viewId);
            return;
        }
        ((PlatformViewsController) primary).channelHandler.dispose(viewId);
    }

    @Override
    public byte[] wrapKey(SecretKeySpec key) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore instance must be loaded, here with null, before it can be queried.
        keyStore.load(null);
        String keyAlias = (String) this.primary;

        // The public half is read through the certificate. A missing certificate, or a certificate
        // without a public key, ends the call with an exception naming the alias.
        Certificate certificate = keyStore.getCertificate(keyAlias);
        if (certificate == null)
            throw new Exception("No certificate found under alias: " + keyAlias);

        PublicKey pk = certificate.getPublicKey();
        if (pk == null)
            throw new Exception("No key found under alias: " + keyAlias);

        // createRsaCipher and getAlgorithmParameters are overridable instance methods. wrapKey and
        // unwrapKey both call them, so a change to either affects both directions together.
        Cipher cipher = createRsaCipher();
        cipher.init(Cipher.WRAP_MODE, pk, getAlgorithmParameters());
        return cipher.wrap(key);
    }

    @Override
    public void deleteKey() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        keyStore.deleteEntry((String) this.primary);
    }

    /**
     * Needs setKeySize to have stored a size in primary and a variant in secondary. If either slot
     * is still null, it throws GeneralSecurityException instead of building a partial AesParams.
     */
    public AesParams createAesParams() throws GeneralSecurityException {
        Integer keySize = (Integer) this.primary;
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        AesVariant variant = (AesVariant) this.secondary;
        if (variant == null) {
            throw new GeneralSecurityException("Variant is not set");
        }
        return new AesParams(keySize, variant);
    }

    /**
     * Runs the same two checks as createAesParams but builds AesSivParams. The size it reads has
     * passed the non-14 branch of setKeySize when set through that method.
     */
    public AesSivParams createAesSivParams() throws GeneralSecurityException {
        Integer keySize = (Integer) this.primary;
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        AesSivVariant variant = (AesSivVariant) this.secondary;
        if (variant == null) {
            throw new GeneralSecurityException("Variant is not set");
        }
        return new AesSivParams(keySize, variant);
    }

    /**
     * Works out stream specs for a camera binding in two passes. Already attached use cases become
     * AttachedSurface records built from their current specs. New use cases then have their
     * configs merged and are checked, together with those surfaces, against the camera's supported
     * combinations. The result maps every use case to a spec and carries the frame rate limit from
     * that check.
     */
    public ResolutionResult resolveStreamSpecs(int cameraMode, CameraInfoView cameraInfoInternal, ArrayList newUseCases,
            ArrayList attachedUseCases, CameraSettings cameraConfig, Range targetFrameRate,
            boolean useFeatureCombinations) {
        ArrayList attachedSurfaces = new ArrayList<>();
        String cameraId = cameraInfoInternal.getCameraId();
        Map attachedStreamSpecs = new LinkedHashMap<>();
        Map surfaceToUseCase = new LinkedHashMap<>();
        int attachedCount = attachedUseCases.size();
        int attachedIndex = 0;
        // Every attached use case must already have a stream spec and a surface resolution; if
        // either is null, the method throws IllegalArgumentException.
        while (attachedIndex < attachedCount) {
            Object item = attachedUseCases.get(attachedIndex);
            attachedIndex++;
            UseCaseInfo useCase = (UseCaseInfo) item;
            StreamSpecInfo streamSpec = useCase.attachedStreamSpec;
            if (streamSpec == null) {
                throw new IllegalArgumentException("Attached stream spec cannot be null for already attached use cases.");
            }
            // The combination registry comes from secondary, which the ConfigProvider constructor
            // leaves null. It must be assigned before this method runs with any attached or new
            // use case.
            CombinationRegistry registry = (CombinationRegistry) secondary;
            if (registry == null) {
                throw new IllegalStateException("Required value was null.");
            }
            int inputFormat = useCase.currentConfig.getInputFormat();
            Size resolution = useCase.getAttachedSurfaceResolution();
            if (resolution == null) {
                throw new IllegalArgumentException("Attached surface resolution cannot be null for already attached use cases.");
            }
            StreamUseCase streamUseCase = useCase.currentConfig.getStreamUseCase();
            SupportedCombinations combinations = (SupportedCombinations) registry.combinationsByCameraId.get(cameraId);
            boolean hasCombinations = combinations != null;
            // The camera id must appear in the registry's table, and checkArgument tests this
            // before that camera's size table is used.
            Checks.checkArgument("No such camera id in supported combination list: ".concat(cameraId), hasCombinations);
            SizeDefinition sizeDefinition = combinations.getSizeDefinition(inputFormat);
            SurfaceSetup surfaceSetup = Utils.transformSurfaceConfig(inputFormat, resolution, sizeDefinition, cameraMode,
                    ConfigSource.CAPTURE_SESSION_TABLES, streamUseCase);
            int imageFormat = useCase.currentConfig.getInputFormat();
            Size surfaceSize = useCase.getAttachedSurfaceResolution();
            DynamicRange dynamicRange = streamSpec.dynamicRange;
            ArrayList captureTypes = UseCaseUtils.getCaptureTypes(useCase);
            ImplementationOptions options = streamSpec.implementationOptions;
            // Options missing from the config fall back to defaults: session type 0, the
            // unspecified frame rate range, and a non-strict frame rate.
            int sessionType = (Integer) useCase.currentConfig.retrieveOption(UseCaseSettings.SESSION_TYPE_OPTION, 0);
            UseCaseOptions currentConfig = useCase.currentConfig;
            Range unspecifiedRange = StreamSpecInfo.FRAME_RATE_RANGE_UNSPECIFIED;
            Range frameRate = (Range) currentConfig.retrieveOption(UseCaseSettings.TARGET_FRAME_RATE_OPTION, unspecifiedRange);
            if (frameRate == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            boolean strictFrameRate = (Boolean) useCase.currentConfig.retrieveOption(UseCaseSettings.STRICT_FRAME_RATE_OPTION,
                    Boolean.FALSE);
            AttachedSurface attachedSurface = new AttachedSurface(surfaceSetup, imageFormat, surfaceSize, dynamicRange,
                    captureTypes, options, sessionType, frameRate, strictFrameRate);
            attachedSurfaces.add(attachedSurface);
            // Two maps are filled. surfaceToUseCase lets specs suggested for a surface be traced
            // back to its use case, and attachedStreamSpecs keeps the spec each use case already
            // had.
            surfaceToUseCase.put(attachedSurface, useCase);
            attachedStreamSpecs.put(useCase, streamSpec);
        }
        // The pair only bundles the two maps, which are read back below as pair.first and
        // pair.second.
        Pair pair = new Pair<>(attachedStreamSpecs, surfaceToUseCase);
        Map surfaceMap = (Map) pair.second;
        // Config pairs are resolved for each new use case. The inputs are the camera's config
        // factory (ConfigFactory.EMPTY when unset), the provider in primary and the target frame
        // rate. Every new use case needs an entry, or the loop below throws.
        HashMap configPairs = FrameRateUtil.resolveConfigs(newUseCases,
                (ConfigFactory) cameraConfig.retrieveOption(CameraSettings.CONFIG_FACTORY_OPTION, ConfigFactory.EMPTY),
                (ConfigProvider) primary, targetFrameRate);
        String newCameraId = cameraInfoInternal.getCameraId();
        Map suggestedSpecs = new LinkedHashMap<>();
        int frameRateLimit;
        if (!newUseCases.isEmpty()) {
            LinkedHashMap configToUseCase = new LinkedHashMap<>();
            LinkedHashMap configToSizes = new LinkedHashMap<>();
            Size noSize = null;
            Rect sensorRect = null;
            // A NullPointerException while reading the sensor rect leaves sensorSize null, and
            // SupportedOutputSizes is then built with null.
            try {
                sensorRect = cameraInfoInternal.getSensorRect();
            } catch (NullPointerException e) {}
            Size sensorSize = sensorRect != null ? SizeUtils.toSize(sensorRect) : noSize;
            SupportedOutputSizes outputSizes = new SupportedOutputSizes(cameraInfoInternal, sensorSize);
            int newCount = newUseCases.size();
            int newIndex = 0;
            boolean stabilizationOn = false;
            // The merged configs are the keys of both maps, so each merged config leads back to
            // its use case and to its supported sizes.
            while (newIndex < newCount) {
                Object item = newUseCases.get(newIndex);
                newIndex++;
                UseCaseInfo useCase = (UseCaseInfo) item;
                Object found = configPairs.get(useCase);
                if (found == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                ConfigPair configs = (ConfigPair) found;
                UseCaseSettings merged = useCase.mergeConfigs(cameraInfoInternal, configs.extendedConfig, configs.defaultConfig);
                configToUseCase.put(merged, useCase);
                configToSizes.put(merged, outputSizes.getSupportedSizes(merged));
                // Stabilization mode 2 on any one merged config sets the flag for the whole
                // combination query.
                if (merged.getStabilizationMode() == 2) {
                    stabilizationOn = true;
                }
            }
            CombinationRegistry registry = (CombinationRegistry) secondary;
            if (registry == null) {
                throw new IllegalStateException("Required value was null.");
            }
            Set attachedKeys = surfaceMap.keySet();
            ArrayList attachedSurfaceList = new ArrayList<>(attachedKeys);
            boolean hasVideoCapture = false;
            // The scan stops at the first new use case that counts as video capture.
            for (int index = 0; index < newUseCases.size(); index++) {
                if (FrameRateUtil.isVideoCapture((UseCaseInfo) newUseCases.get(index))) {
                    hasVideoCapture = true;
                    break;
                }
            }
            Checks.checkArgument("No new use cases to be bound.", !configToSizes.isEmpty());
            SupportedCombinations combinations = (SupportedCombinations) registry.combinationsByCameraId.get(newCameraId);
            boolean hasCombinations = combinations != null;
            Checks.checkArgument("No such camera id in supported combination list: ".concat(newCameraId), hasCombinations);
            // A single query covers both the new configs and the attached surfaces. The suggestion
            // can therefore change specs for attached surfaces as well as choose specs for new
            // ones.
            SessionConfigResult result = combinations.getSuggestedStreamSpecs(cameraMode, attachedSurfaceList, configToSizes,
                    stabilizationOn, hasVideoCapture, useFeatureCombinations);
            HashMap newSpecs = result.newUseCaseSpecs;
            HashMap attachedSpecs = result.attachedSurfaceSpecs;
            frameRateLimit = result.frameRateLimit;
            // Every merged config must receive a suggested spec. A missing one throws rather than
            // leaving its use case without a spec.
            for (Map.Entry entry : (Set<Map.Entry>) configToUseCase.entrySet()) {
                Object useCase = entry.getValue();
                Object spec = newSpecs.get(entry.getKey());
                if (spec == null) {
                    throw new IllegalArgumentException("Required value was null.");
                }
                suggestedSpecs.put(useCase, spec);
            }
            // Only suggested surface specs whose surface is known from the attached pass are
            // copied, each keyed by the use case that owns the surface.
            for (Map.Entry entry : (Set<Map.Entry>) attachedSpecs.entrySet()) {
                if (surfaceMap.containsKey(entry.getKey())) {
                    Object useCase = surfaceMap.get(entry.getKey());
                    if (useCase == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    suggestedSpecs.put(useCase, entry.getValue());
                }
            }
        } else {
            // With nothing new to bind, no query is made, and the result reports the largest int
            // as its limit.
            frameRateLimit = Integer.MAX_VALUE;
        }
        Map attachedMap = (Map) pair.first;
        // The existing specs are copied first and putAll then lets suggested specs replace them.
        // An attached use case that the query gave a new spec ends up with the new one, while the
        // others keep their old spec.
        AbstractMap allSpecs = new LinkedHashMap<>(attachedMap);
        allSpecs.putAll(suggestedSpecs);
        return new ResolutionResult(frameRateLimit, allSpecs);
    }

    /**
     * Wraps the callback and executor in a RequestListenerHolder and submits the burst on the
     * session in primary, using the handler from the session info in secondary. It returns the
     * session's sequence id, and CameraAccessException reaches the caller.
     */
    public int captureBurst(List requests, TaskExecutor executor, CameraCaptureSession.CaptureCallback callback)
            throws CameraAccessException {
        RequestListenerHolder listener = new RequestListenerHolder(executor, callback);
        CaptureSessionInfo sessionInfo = (CaptureSessionInfo) secondary;
        return ((CameraCaptureSession) primary).captureBurst(requests, listener, sessionInfo.handler);
    }

    public boolean hasWork(WorkId workId) {
        boolean containsKey;
        // The four token methods all lock the plain object in secondary, so their accesses to the
        // shared StartStopTokens never interleave with one another.
        synchronized (secondary) {
            containsKey = ((StartStopTokens) primary).tokens.containsKey(workId);
        }
        return containsKey;
    }

    public String getKeyAlias() {
        // The alias is built from the package name of the Context in secondary, so each app gets
        // its own alias. The Context constructor stores this value in primary for the key methods.
        return ((Context) secondary).getPackageName() + ".FlutterSecureStoragePluginKey";
    }

    /**
     * Turns one-time work data into a request for BackgroundWorker and enqueues it as unique work
     * under data.uniqueName. Absent fields mean no initial delay, default constraints, no backoff,
     * no tag and no expedited flag.
     */
    public void enqueueOneTimeWork(OneTimeWorkData data) {
        String name = data.uniqueName;
        Map inputData = data.inputData;
        String taskName = data.taskName;
        WorkRequestBuilder builder = new OneTimeRequestBuilder(BackgroundWorker.class);
        // The raw input map is converted first and then flattened by buildInputData, which also
        // records the task name.
        InputData workerInputData = buildInputData(taskName, inputData != null ? ConstraintConverter.convertMap(inputData) : null);
        builder.workSpec.input = workerInputData;
        Long delaySeconds = data.initialDelaySeconds;
        long initialDelay = delaySeconds != null ? delaySeconds.longValue() : 0L;
        WorkRequestBuilder delayedBuilder = (OneTimeRequestBuilder) builder.setInitialDelay(initialDelay);
        ConstraintsData constraintsData = data.constraints;
        Constraints constraints;
        if (constraintsData != null) {
            constraints = ConstraintConverter.toConstraints(constraintsData);
        } else {
            constraints = ConstraintConverter.DEFAULT_CONSTRAINTS;
        }
        delayedBuilder.workSpec.constraints = constraints;
        BackoffData backoffData = data.backoff;
        // Starts at 2, which stays the result for a null policy and for ordinal 1. Only ordinals
        // 0, 2 and 3 change it.
        int replaceType = 2;
        if (backoffData != null) {
            Long backoffDelay = backoffData.delayMillis;
            BackoffPolicy backoffPolicy = backoffData.policy;
            // Backoff is set only when both the policy and the delay are present; one without the
            // other is ignored. Ordinal 0 maps to backoff type 1, ordinal 1 to type 2, and any
            // other ordinal throws.
            if (backoffPolicy != null && backoffDelay != null) {
                int ordinal = backoffPolicy.ordinal();
                int backoffType;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        throw new UnexpectedBranchException();
                    }
                    backoffType = 2;
                } else {
                    backoffType = 1;
                }
                long delayMillis = backoffDelay;
                delayedBuilder.setBackoffCriteria(delayMillis, backoffType);
            }
        }
        String tag = data.tag;
        if (tag != null) {
            delayedBuilder.tags.add(tag);
        }
        OutOfQuotaPolicy policy = data.outOfQuotaPolicy;
        // Any out-of-quota policy marks the work expedited. Ordinal 0 stores 1 and ordinal 1
        // stores 2 as its quota policy.
        if (policy != null) {
            int ordinal = policy.ordinal();
            int expeditedPolicy;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    throw new UnexpectedBranchException();
                }
                expeditedPolicy = 2;
            } else {
                expeditedPolicy = 1;
            }
            WorkSpec workSpec = delayedBuilder.workSpec;
            workSpec.expedited = true;
            workSpec.outOfQuotaPolicy = expeditedPolicy;
        }
        OneTimeRequest oneTimeRequest = (OneTimeRequest) delayedBuilder.build();
        WorkManagerImpl workManager = (WorkManagerImpl) secondary;
        ExistingWorkPolicy existingPolicy = data.existingWorkPolicy;
        // The existing-work mapping: null or ordinal 1 keeps 2, ordinals 0 and 3 give 4, and
        // ordinal 2 gives 1. Any other ordinal throws UnexpectedBranchException.
        if (existingPolicy != null) {
            int ordinal = existingPolicy.ordinal();
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal == 2) {
                        replaceType = 1;
                    } else {
                        if (ordinal != 3) {
                            throw new UnexpectedBranchException();
                        }
                        replaceType = 4;
                    }
                }
            } else {
                replaceType = 4;
            }
        }
        List requests = CameraLog.listOf(oneTimeRequest);
        // The single request is enqueued as a unique chain under the given name, with replaceType
        // passed as the existing work policy.
        new WorkContinuation(workManager, name, replaceType, requests, 0).enqueue();
    }

    /**
     * Builds and enqueues unique periodic work for BackgroundWorker. Frequency and flex arrive in
     * seconds and are clamped below before the request is built.
     */
    public void enqueuePeriodicWork(PeriodicWorkData data) {
        Map inputData = data.inputData;
        String taskName = data.taskName;
        long repeatInterval = data.frequencySeconds;
        TimeUnit repeatIntervalTimeUnit = TimeUnit.SECONDS;
        Long flexInterval = data.flexIntervalSeconds;
        // Flex defaults to 300 seconds when absent, which is also the smallest flex the clamp
        // allows.
        long flexInSeconds = flexInterval != null ? flexInterval.longValue() : 300L;
        WorkRequestBuilder builder = new PeriodicRequestBuilder(BackgroundWorker.class);
        WorkSpec workSpec = builder.workSpec;
        long intervalMillis = repeatIntervalTimeUnit.toMillis(repeatInterval);
        long flexMillis = repeatIntervalTimeUnit.toMillis(flexInSeconds);
        String tag = WorkSpec.TAG;
        long minimumInterval = 900000L;
        // For example, a frequency of 600 seconds gives 600000 ms, which is below 900000. A
        // warning is logged and the interval becomes 900000 ms, while 3600 seconds would stay
        // 3600000 ms.
        if (intervalMillis < 900000L) {
            WorkLog.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        workSpec.intervalDuration = intervalMillis >= 900000L ? intervalMillis : minimumInterval;
        if (flexMillis < 300000L) {
            WorkLog.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flexMillis > workSpec.intervalDuration) {
            WorkLog.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
        }
        // Flex is clamped into the range from 300000 to the interval. The interval is already at
        // least 900000, so that range is never empty. With a 900000 ms interval, a flex of 1200
        // seconds becomes 900000 ms and a flex of 60 seconds becomes 300000 ms. The warnings above
        // only log; the clamping happens here.
        workSpec.flexDuration = RangesKt.coerceIn(flexMillis, 300000L, workSpec.intervalDuration);
        InputData workerInputData = buildInputData(taskName, inputData != null ? ConstraintConverter.convertMap(inputData) : null);
        builder.workSpec.input = workerInputData;
        Long initialDelay = data.initialDelaySeconds;
        // The initial delay is 0 when absent.
        WorkRequestBuilder delayedBuilder = (PeriodicRequestBuilder) builder.setInitialDelay(
                initialDelay != null ? initialDelay.longValue() : 0L);
        ConstraintsData constraintsData = data.constraints;
        Constraints constraints;
        if (constraintsData != null) {
            constraints = ConstraintConverter.toConstraints(constraintsData);
        } else {
            constraints = ConstraintConverter.DEFAULT_CONSTRAINTS;
        }
        delayedBuilder.workSpec.constraints = constraints;
        BackoffData backoffData = data.backoff;
        // Backoff uses the same rule as one-time work: both fields must be present, and ordinals 0
        // and 1 map to types 1 and 2.
        if (backoffData != null) {
            Long backoffDelay = backoffData.delayMillis;
            BackoffPolicy backoffPolicy = backoffData.policy;
            if (backoffPolicy != null && backoffDelay != null) {
                int ordinal = backoffPolicy.ordinal();
                int backoffType;
                if (ordinal != 0) {
                    if (ordinal != 1) {
                        throw new UnexpectedBranchException();
                    }
                    backoffType = 2;
                } else {
                    backoffType = 1;
                }
                long delayMillis = backoffDelay;
                delayedBuilder.setBackoffCriteria(delayMillis, backoffType);
            }
        }
        String workTag = data.tag;
        if (workTag != null) {
            delayedBuilder.tags.add(workTag);
        }
        PeriodicRequest periodicRequest = (PeriodicRequest) delayedBuilder.build();
        WorkManagerImpl workManager = (WorkManagerImpl) secondary;
        String uniqueName = data.uniqueName;
        PeriodicExistingPolicy existingPolicy = data.existingWorkPolicy;
        int replaceType;
        // The policy mapping: null and ordinal 2 give 3, ordinal 0 gives 2, ordinal 1 gives 1, and
        // any other ordinal throws.
        if (existingPolicy != null) {
            int ordinal = existingPolicy.ordinal();
            if (ordinal == 0) {
                replaceType = 2;
            } else if (ordinal == 1) {
                replaceType = 1;
            } else {
                if (ordinal != 2) {
                    throw new UnexpectedBranchException();
                }
                replaceType = 3;
            }
        } else {
            replaceType = 3;
        }
        // Type 3 skips WorkContinuation. A UniqueEnqueueRunnable runs on the serial task executor,
        // traced under a label built from the unique name.
        if (replaceType == 3) {
            Tracer tracer = workManager.configuration.tracer;
            String label = "enqueueUniquePeriodic_".concat(uniqueName);
            SerialExecutor serialExecutor = workManager.taskExecutor.serialExecutor;
            Utils.launchOperation(tracer, label, serialExecutor, new UniqueEnqueueRunnable(workManager, uniqueName, periodicRequest, 0));
        } else {
            // The other two types become continuation policy 2 when replaceType is 2, and 1
            // otherwise.
            int policy = replaceType == 2 ? 2 : 1;
            new WorkContinuation(workManager, uniqueName, policy, Collections.singletonList(periodicRequest), 0).enqueue();
        }
    }

    /**
     * Returns no parameter spec, so Cipher.init in wrapKey and unwrapKey receives null for its
     * parameters.
     */
    public AlgorithmParameterSpec getAlgorithmParameters() {
        return null;
    }

    public Cipher createRsaCipher() throws NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException {
        // Uses RSA with ECB and PKCS#1 padding from the named key store provider. Wrap and unwrap
        // must share this transformation, and both obtain it here.
        return Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidKeyStoreBCWorkaround");
    }

    /**
     * Creates a status query for the given name, runs it against the work database as a named task
     * on the serial executor, and returns it wrapped by Utils.asFuture.
     */
    public WorkInfoFuture getWorkStatusFuture(String name) {
        WorkManagerImpl workManager = (WorkManagerImpl) secondary;
        WorkDatabase database = workManager.workDatabase;
        WorkerExecutor executor = workManager.taskExecutor;
        StatusQuery query = new StatusQuery(2, name);
        SerialExecutor serialExecutor = (SerialExecutor) executor.serialExecutor;
        WorkInfoQuery block = new WorkInfoQuery(5, query, database);
        return Utils.asFuture(new NamedTask(serialExecutor, "loadStatusFuture", block, 5));
    }

    public KeyGenParameterSpec buildKeyGenSpec(Calendar startDate, Calendar endDate) {
        String keyAlias = (String) primary;
        // Describes an RSA key pair under the alias in primary for encryption and decryption, with
        // a SHA-256 digest, ECB and PKCS#1 padding to match createRsaCipher. The certificate has
        // subject CN=alias, serial 1 and the given validity window.
        return new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
        .setCertificateSubject(new X500Principal("CN=" + keyAlias))
        .setDigests(KeyProperties.DIGEST_SHA256)
        .setBlockModes("ECB")
        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
        .setCertificateSerialNumber(BigInteger.valueOf(1))
        .setCertificateNotBefore(startDate.getTime())
        .setCertificateNotAfter(endDate.getTime())
        .build();
    }

    // Drops events older than the given timestamp and returns the one recorded for it.
    public MotionEvent removeMotionEvent(TimestampRef reference) {
        long timestamp = reference.timestamp;
        // primary maps timestamps to events, and secondary holds the same timestamps smallest
        // first, so the head of the queue is the oldest stored timestamp.
        LongSparseArray events = (LongSparseArray) primary;
        PriorityQueue timestamps = (PriorityQueue) secondary;
        // For example, with 5, 7 and 9 stored and a request for 7, the event at 5 is removed, 7 is
        // polled, the event at 7 is returned, and only 9 remains.
        while (!timestamps.isEmpty() && (Long) timestamps.peek() < timestamp) {
            events.remove((Long) timestamps.poll());
        }
        if (!timestamps.isEmpty() && ((Long) timestamps.peek()).longValue() == timestamp) {
            timestamps.poll();
        }
        // A timestamp with no stored event returns null. The remove after get keeps the map in
        // step with the queue.
        MotionEvent event = (MotionEvent) events.get(timestamp);
        events.remove(timestamp);
        return event;
    }

    public void releaseLock() {
        // Expects the layout made by acquireLock: it releases the lock in secondary, then closes
        // the channel in primary. Any IOException is logged and swallowed, so the caller sees no
        // failure.
        try {
            ((FileLock) this.secondary).release();
            ((FileChannel) this.primary).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }

    public List getWorkSpecs(String workSpecId) {
        List list;
        // Removes and returns every token recorded for the spec id while holding the lock in
        // secondary.
        synchronized (secondary) {
            list = ((StartStopTokens) primary).removeAllFor(workSpecId);
        }
        return list;
    }

    public WorkInfoRecord getWorkInfo(WorkId id) {
        WorkInfoRecord record;
        // Returns whatever tokenFor yields for the id while holding the lock. Unlike findWork and
        // getWorkSpecs, it calls no remove method.
        synchronized (secondary) {
            record = ((StartStopTokens) primary).tokenFor(id);
        }
        return record;
    }

    /**
     * Validates the size for the role chosen by kind and stores it in primary for createAesParams
     * or createAesSivParams. Kind 14 accepts 16 or 32, and any other kind accepts 32, 48 or 64. So
     * 24 is rejected by both, and 48 is accepted only outside kind 14.
     */
    public void setKeySize(int keySize) throws InvalidAlgorithmParameterException {
        switch (this.kind) {
            case 14:
                if (keySize != 16 && keySize != 32) {
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                            Integer.valueOf(keySize)));
                }
                primary = keySize;
                return;
            default:
                if (keySize != 32 && keySize != 48 && keySize != 64) {
                    throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                            Integer.valueOf(keySize)));
                }
                primary = keySize;
                return;
        }
    }

    /**
     * Success callback whose meaning depends on kind. Kind 3 advances the capture request queue,
     * kind 15 passes a processed frame through a gate, and any other kind treats the result as a
     * newly created video encoder.
     */
    @Override
    public void onResult(Object result) {
        switch (this.kind) {
            case 3:
                {
                    Void ignored = (Void) result;
                    ((CaptureSession) secondary).requestQueue.processNext();
                    return;
                }
            case 15:
                {
                    ProcessingFrame frame = (ProcessingFrame) result;
                    FlowGate gate = (FlowGate) ((FieldHolder) secondary).first;
                    // Once the gate is released, the frame is closed on the spot instead of being
                    // submitted as a delayed task.
                    if (gate.released.get()) {
                        frame.close();
                    } else {
                        DelayedTask task = new DelayedTask(0, gate, frame);
                        gate.submit(task, new TaskRunnable(26, frame));
                    }
                    return;
                }
            default:
                {
                    EncoderInfo encoderInfo = (EncoderInfo) result;
                    CameraLog.logDebug("Recorder", "VideoEncoder is created. " + encoderInfo);
                    // A null encoder info is logged above and then ignored.
                    if (encoderInfo == null) {
                        return;
                    }
                    RecorderSession session = (RecorderSession) secondary;
                    // The encoder session in primary must still be the recorder's current one, and
                    // no encoder may be installed yet; otherwise checkState fails.
                    boolean sameSession = session.recorder.videoEncoderSession == (VideoEncoderSession) primary;
                    Checks.checkState(null, sameSession);
                    Checks.checkState(null, session.recorder.videoEncoder == null);
                    RecordingController recorder = session.recorder;
                    VideoEncoderSession encoderSession = (VideoEncoderSession) primary;
                    TaskExecutor executor = recorder.executor;
                    VideoEncoderImpl videoEncoder = (VideoEncoderImpl) encoderSession.videoEncoder;
                    recorder.videoEncoder = videoEncoder;
                    recorder.encoderInfoHolder.update(((SurfaceProvider) videoEncoder.input).provide());
                    Surface surface;
                    // The session's surface is used only in encoder session state 4. In any other
                    // state the recorder is told the surface is null.
                    if (encoderSession.state != 4) {
                        surface = null;
                    } else {
                        surface = encoderSession.surface;
                    }
                    recorder.latestSurface = surface;
                    recorder.onSurfaceUpdated(surface);
                    EncoderCallback callback = new EncoderCallback(recorder);
                    encoderSession.executor = executor;
                    encoderSession.callback = callback;
                    // The ready callback is chained through a non-cancellation-propagating
                    // wrapper, so cancelling the chained future leaves the session's own ready
                    // future alone.
                    FutureChain.addCallback(FutureChain.nonCancellationPropagating(encoderSession.readyFuture),
                            new Reply(recorder, encoderSession, 19, false), executor);

                    RecordingController controller = session.recorder;
                    Recording recordingToStart = null;
                    Recording recordingToFinalize = null;
                    boolean startNow = false;
                    boolean pauseAfterStart = false;
                    // Decisions are made under the controller lock but kept in locals. The start,
                    // pause or finalize calls run only after the lock is released.
                    synchronized (controller.lock) {
                        int ordinal = controller.state.ordinal();
                        switch (ordinal) {
                            // Ordinal 0 only moves to IDLING. Ordinals 1 and 2 start the pending
                            // recording, pausing afterwards for 2, unless a recording is already
                            // starting. A pending state of 3 finalizes the pending recording
                            // instead of starting it.
                            case 0:
                                controller.setState(RecorderState.IDLING);
                                break;
                            case 1:
                            case 2:
                                pauseAfterStart = ordinal == 2;
                                if (controller.startingRecording == null) {
                                    if (controller.pendingState == 3) {
                                        recordingToFinalize = controller.pendingRecording;
                                        controller.pendingRecording = null;
                                        controller.clearPendingState();
                                    } else {
                                        recordingToStart = controller.makePendingRecordingActive(controller.state);
                                    }
                                }
                                break;
                            case 3:
                            case 7:
                                throw new AssertionError("Incorrectly invoke onConfigured() in state " + controller.state);
                            // Ordinals 4 and 5 require a persistent in-progress recording and
                            // restart it on the new encoder, pausing afterwards for 5.
                            case 4:
                            case 5:
                                pauseAfterStart = ordinal == 5;
                                Checks.checkState("Unexpectedly invoke onConfigured() when there's a non-persistent in-progress recording",
                                        controller.isPersistentRecordingInProgress());
                                startNow = true;
                                break;
                            // Ordinal 6 is accepted only while the controller awaits a new
                            // surface, ordinal 8 is logged, and any other ordinal does nothing.
                            case 6:
                                if (!controller.awaitingNewSurface) {
                                    throw new AssertionError("Unexpectedly invoke onConfigured() in a STOPPING state when it's not waiting for a new surface.");
                                }
                                break;
                            case 8:
                                CameraLog.logError("Recorder", "onConfigured() was invoked when the Recorder had encountered error");
                                break;
                            default:
                                break;
                        }
                    }
                    if (startNow) {
                        controller.startRecording(controller.inProgressRecording, true);
                        controller.videoEncoder.start();
                        // A pause requested earlier is reported to the recording as an event
                        // holding its info and current stats, and then the flag is cleared.
                        if (controller.pausePending) {
                            Recording recording = controller.inProgressRecording;
                            RecordingInfo info = recording.info;
                            RecordingStats stats = controller.getRecordingStats();
                            recording.postEvent(new SnapshotPair(info, stats), true);
                            controller.pausePending = false;
                        }
                        if (pauseAfterStart) {
                            controller.videoEncoder.pause();
                        }
                    } else if (recordingToStart != null) {
                        controller.startPendingRecording(recordingToStart, pauseAfterStart);
                    } else if (recordingToFinalize != null) {
                        // finalizeRecording gets code 4 here, and code 7 from the encoder setup
                        // failure path in onFailure.
                        controller.finalizeRecording(recordingToFinalize, 4);
                    }
                    return;
                }
        }
    }

    /**
     * Changes the JVM default locale and the locale in the context's resource configuration. The
     * Context constructor uses it to switch to English around key generation and back afterwards.
     */
    public void setAppLocale(Locale locale) {
        Locale.setDefault(locale);
        Context context = (Context) this.secondary;
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        context.createConfigurationContext(configuration);
    }

    @Override
    public void addCaptureMetadata(ExifData builder) {
        CaptureResult captureResult = (CaptureResult) secondary;
        CaptureMetadataProvider.super.addCaptureMetadata(builder);
        ArrayList metadata = builder.attributes;

        // Reading the orientation can raise BufferUnderflowException. It is logged so the
        // remaining tags are still written.
        try {
            Integer orientationDegrees = captureResult.get(CaptureResult.JPEG_ORIENTATION);
            if (orientationDegrees != null) {
                builder.setOrientationDegrees(orientationDegrees);
            }
        } catch (BufferUnderflowException e) {
            CameraLog.logWarning("C2CameraCaptureResult", "Failed to get JPEG orientation.");
        }

        Long exposureTimeNs = captureResult.get(CaptureResult.SENSOR_EXPOSURE_TIME);
        if (exposureTimeNs != null) {
            // Nanoseconds become seconds: 16666667 ns gives 0.016666667.
            double exposureTimeSeconds = ((double) exposureTimeNs) / TimeUnit.SECONDS.toNanos(1L);
            builder.setAttribute("ExposureTime", String.valueOf(exposureTimeSeconds), metadata);
        }

        Float fNumber = captureResult.get(CaptureResult.LENS_APERTURE);
        if (fNumber != null) {
            builder.setAttribute("FNumber", String.valueOf(fNumber.floatValue()), metadata);
        }

        Integer iso = captureResult.get(CaptureResult.SENSOR_SENSITIVITY);
        if (iso != null) {
            Integer isoBoost = captureResult.get(CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST);
            // The boost is divided by 100 to form a factor, so ISO 400 with boost 200 gives 800.
            // The written value is capped at 65535.
            int sensitivity = (isoBoost != null) ? (iso.intValue() * (int) (isoBoost.intValue() / 100.0F)) : iso;
            builder.setAttribute("SensitivityType", String.valueOf(3), metadata);
            builder.setAttribute("PhotographicSensitivity", String.valueOf(Math.min(65535, sensitivity)), metadata);
        }

        Float focalLength = captureResult.get(CaptureResult.LENS_FOCAL_LENGTH);
        if (focalLength != null) {
            // Focal length is written as a rational in thousandths, so 4.25 mm gives 4250/1000.
            // The long cast cuts off any finer digits.
            builder.setAttribute("FocalLength", (long) (focalLength * 1000.0F) + "/1000", metadata);
        }

        Integer awbMode = captureResult.get(CaptureResult.CONTROL_AWB_MODE);
        if (awbMode != null) {
            // AWB mode OFF selects mapper input 2 and every other mode selects 1. A mapped 0 or 1
            // is written as that digit, and anything else writes null.
            int whiteBalance = WhiteBalanceMapper.ordinalOf(awbMode.intValue() == CaptureResult.CONTROL_AWB_MODE_OFF ? 2 : 1);
            String value;
            switch (whiteBalance) {
                case 0:
                    value = String.valueOf(0);
                    break;
                case 1:
                    value = String.valueOf(1);
                    break;
                default:
                    value = null;
            }
            builder.setAttribute("WhiteBalance", value, metadata);
        }
    }

    /**
     * Wraps the callback the same way as captureBurst but installs the burst as the repeating
     * request. CameraAccessException propagates as declared.
     */
    public int setRepeatingBurst(List requests, TaskExecutor executor, CameraCaptureSession.CaptureCallback callback)
            throws CameraAccessException {
        RequestListenerHolder listener = new RequestListenerHolder(executor, callback);
        CaptureSessionInfo sessionInfo = (CaptureSessionInfo) secondary;
        return ((CameraCaptureSession) primary).setRepeatingBurst(requests, listener, sessionInfo.handler);
    }

    @Override
    public void onError(Exception e) {
        // The exception is turned into the error list format and sent through the Reply in
        // secondary, not thrown.
        ArrayList error = PigeonUtils.wrapError(e);
        ((Reply) secondary).reply(error);
    }

    /**
     * Declares no checked exception. CameraAccessException is rethrown unchanged through
     * sneakyThrow, so callers still receive it.
     */
    public int setRepeatingRequest(CaptureRequest request, TaskExecutor executor, CameraCaptureSession.CaptureCallback callback) {
        try {
            RequestListenerHolder listener = new RequestListenerHolder(executor, callback);
            CaptureSessionInfo sessionInfo = (CaptureSessionInfo) secondary;
            return ((CameraCaptureSession) primary).setRepeatingRequest(request, listener, sessionInfo.handler);
        } catch (CameraAccessException e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public TagSet getTagBundle() {
        return (TagSet) primary;
    }

    public WorkInfoRecord findWork(WorkId workId) {
        WorkInfoRecord record;
        // Calls removeFor under the lock, so the returned record is taken out of the tokens, not
        // only looked up.
        synchronized (secondary) {
            record = ((StartStopTokens) primary).removeFor(workId);
        }
        return record;
    }

    /**
     * Failure counterpart of onResult, using the same kind values.
     */
    @Override
    public void onFailure(Throwable throwable) {
        switch (this.kind) {
            case 3:
                {
                    CaptureSession session = (CaptureSession) secondary;
                    WorkerTracker tracker = (WorkerTracker) primary;
                    // When the tracker is aborted, the failure is swallowed completely, with no
                    // report and no queue advance.
                    if (!tracker.state.aborted) {
                        // The failure is attributed to the id of the tracker's first stage.
                        int stageId = tracker.stages.get(0).getId();
                        // A CaptureException is reported as it is. Any other throwable is wrapped
                        // in one with a fixed message and the original as its cause.
                        if (throwable instanceof CaptureException) {
                            FieldHolder holder = session.holder;
                            CaptureException exception = (CaptureException) throwable;
                            CaptureFailure failure = new CaptureFailure(stageId, exception);
                            // The main-thread check runs before the error consumer is invoked.
                            RuntimeChecks.checkMainThread();
                            ((CaptureCallbacks) holder.fifth).errorConsumer.accept(failure);
                        } else {
                            FieldHolder holder = session.holder;
                            CaptureException exception = new CaptureException("Failed to submit capture request", throwable);
                            CaptureFailure failure = new CaptureFailure(stageId, exception);
                            RuntimeChecks.checkMainThread();
                            ((CaptureCallbacks) holder.fifth).errorConsumer.accept(failure);
                        }
                        // The queue is advanced after reporting, so later requests still run.
                        session.requestQueue.processNext();
                    }
                    return;
                }
            case 15:
                {
                    int targets = ((NodeState) primary).targets;
                    // A cancellation while targets equals 2 is logged at debug level only. Every
                    // other failure is logged as a failure, with the targets written out.
                    if (targets == 2 && throwable instanceof CancellationException) {
                        CameraLog.logDebug("DualSurfaceProcessorNode", "Downstream VideoCapture failed to provide Surface.");
                    } else {
                        CameraLog.logFailure("DualSurfaceProcessorNode",
                                "Downstream node failed to provide Surface. Target: " + Utils.targetsToString(targets), throwable);
                    }
                    return;
                }
            default:
                {
                    CameraLog.logFailure("Recorder", "VideoEncoder Setup error: " + throwable, throwable);
                    RecorderSession session = (RecorderSession) secondary;
                    int retries = session.retryCount;
                    // For example, with maxRetries 3, failures one to three each schedule a retry
                    // and raise retryCount to 3. The fourth failure takes the error path below.
                    if (retries < session.maxRetries) {
                        retries++;
                        session.retryCount = retries;
                        RetryTask retry = new RetryTask(11, this);
                        TaskExecutor executor = session.recorder.executor;
                        long delay = RecordingController.RETRY_DELAY_MS;
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        // The delay runs on the shared scheduled executor. DelayedTask then hands
                        // the retry, which wraps this callback, to the recorder's executor.
                        session.retryFuture = Executors.scheduledExecutor().schedule(new DelayedTask(12, executor, retry), delay, unit);
                    } else {
                        RecordingController recorder = session.recorder;
                        Recording pending;
                        synchronized (recorder.lock) {
                            int ordinal = recorder.state.ordinal();
                            pending = null;
                            // Ordinals 1 and 2 detach the pending recording and fall through to
                            // the ordinal 0 code, so all three reset the stream id to -1 and move
                            // to ERROR. Ordinals 3 to 7 raise an AssertionError.
                            switch (ordinal) {
                                case 1:
                                case 2:
                                    pending = recorder.pendingRecording;
                                    recorder.pendingRecording = null;
                                    // fall through
                                case 0:
                                    recorder.updateStreamId(-1);
                                    recorder.setState(RecorderState.ERROR);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                    throw new AssertionError("Encountered encoder setup error while in unexpected state "
                                            + recorder.state + ": " + throwable);
                                default:
                                    break;
                            }
                        }
                        // The detached recording is finalized with code 7 only after the lock is
                        // released.
                        if (pending != null) {
                            recorder.finalizeRecording(pending, 7);
                        }
                    }
                    return;
                }
        }
    }

    /**
     * Reduces the internal camera state and an optional error to a public CameraState code and
     * publishes it on the LiveData in secondary. An error with code 8 forces code 5, whatever the
     * internal state.
     */
    public void publishCameraState(CameraInternalState cameraInternalState, CameraError error) {
        CameraState publicState;

        if (error != null && error.code == 8) {
            publicState = new CameraState(5, error);
        } else {
            // Ordinals 0 and 2 give 5, 1 and 4 give 4, 5 gives 2, and 6 and 7 give 3, all keeping
            // the error. Ordinal 3 depends on the other cameras.
            switch (cameraInternalState.ordinal()) {
                case 0:
                case 2:
                    publicState = new CameraState(5, error);
                    break;
                case 1:
                case 4:
                    publicState = new CameraState(4, error);
                    break;
                case 3:
                    {
                        // For ordinal 3 the registry's cameras are scanned under its lock. If any
                        // camera is CLOSING the code is 2, otherwise 1, and in both cases the
                        // error is dropped.
                        CameraRegistry registry = (CameraRegistry) this.primary;
                        boolean anyClosing = false;
                        synchronized (registry.lock) {
                            Iterator iterator = registry.cameraStates.entrySet().iterator();
                            while (iterator.hasNext()) {
                                if (((CameraStateEntry) ((Map.Entry) iterator.next()).getValue()).state == CameraInternalState.CLOSING) {
                                    anyClosing = true;
                                    break;
                                }
                            }
                        }
                        if (anyClosing) {
                            publicState = new CameraState(2, null);
                        } else {
                            publicState = new CameraState(1, null);
                        }
                        break;
                    }
                case 5:
                    publicState = new CameraState(2, error);
                    break;
                case 6:
                case 7:
                    publicState = new CameraState(3, error);
                    break;
                default:
                    throw new IllegalStateException("Unknown internal camera state: " + cameraInternalState);
            }
        }

        CameraLog.logDebug("CameraStateMachine", "New public camera state " + publicState + " from " + cameraInternalState + " and " + error);
        CameraState currentCameraState = (CameraState) ((MutableLiveData) this.secondary).getValue();

        // An equal state is not published again, so observers see only changes.
        // MutableLiveData.setValue must run on the main thread, so this method must be called
        // there.
        if (!Objects.equals(currentCameraState, publicState)) {
            CameraLog.logDebug("CameraStateMachine", "Publishing new public camera state " + publicState);
            ((MutableLiveData) this.secondary).setValue(publicState);
        }
    }

    @Override
    public int getFlashMode() {
        // Maps the flash state to an int: unavailable and charging give 2, ready gives 3, and
        // fired and partial give 4. A missing key gives 1, and any other value is logged and also
        // gives 1.
        Integer flashState = ((CaptureResult) this.secondary).get(CaptureResult.FLASH_STATE);

        if (flashState == null) {
            return 1;
        }
        switch (flashState) {
            case CaptureResult.FLASH_STATE_UNAVAILABLE:
            case CaptureResult.FLASH_STATE_CHARGING:
                return 2;
            case CaptureResult.FLASH_STATE_READY:
                return 3;
            case CaptureResult.FLASH_STATE_FIRED:
            case CaptureResult.FLASH_STATE_PARTIAL:
                return 4;
            default:
                CameraLog.logError("C2CameraCaptureResult", "Undefined flash state: " + flashState);
                return 1;
        }
    }

    @Override
    public void prependResult(Object item) {
        // Inserts the result at index 0 of the list in primary, changing that list in place, then
        // replies with the whole list. Each call grows the list by one.
        ResultHolder result = (ResultHolder) item;
        ArrayList results = (ArrayList) this.primary;
        results.add(0, result);
        ((Reply) this.secondary).reply(results);
    }

    @Override
    public Object get() {
        // Resolves audio settings from the AudioSpec in primary and the Rational in secondary.
        // Source and format come from helper lookups, and a channel count of -1 falls back to 1.
        AudioSpec audioSpec = (AudioSpec) primary;

        int audioSource = Executors.resolveAudioSource(audioSpec);
        int audioFormat = Executors.resolveAudioFormat(audioSpec);

        int channelCount = audioSpec.channelCount;
        if (channelCount == -1) {
            CameraLog.logDebug("DefAudioResolver", "Using fallback AUDIO channel count: 1");
            channelCount = 1;
        } else {
            CameraLog.logDebug("DefAudioResolver", "Using supplied AUDIO channel count: " + channelCount);
        }

        Range sampleRateRange = audioSpec.sampleRateRange;
        // The target rate is 44100 Hz when the range equals the AUTO constant, and otherwise the
        // range's upper bound. A range of 8000 to 48000, for example, targets 48000 before
        // resolution.
        AudioResolution resolution = Executors.resolveSampleRate(
                sampleRateRange,
                AudioSpec.SAMPLE_RATE_RANGE_AUTO.equals(sampleRateRange) ? 44100 : ((Integer) sampleRateRange.getUpper()).intValue(),
                channelCount,
                audioSource,
                (Rational) secondary
        );

        int encodeSampleRate = resolution.encodeRate;
        int captureSampleRate = resolution.captureRate;

        CameraLog.logDebug("DefAudioResolver", "Using AUDIO sample rate resolved from AudioSpec: " +
                "Capture sample rate: " + captureSampleRate + "Hz. Encode sample rate: " + encodeSampleRate + "Hz.");

        // Every slot is first set to -1 and then overwritten: first is the source, second the
        // capture rate, third the encode rate, fourth the channel count and fifth the format.
        FieldHolder settings = new FieldHolder();
        Integer unset = -1;
        settings.first = unset;
        settings.second = unset;
        settings.third = unset;
        settings.fourth = unset;
        settings.fifth = unset;
        settings.first = audioSource;
        settings.fifth = audioFormat;
        settings.fourth = channelCount;
        settings.second = captureSampleRate;
        settings.third = encodeSampleRate;
        return settings.build();
    }

    /** Returns the capture result's timestamp or <code>-1</code> if it isn't available. */
    @Override
    public long getTimestamp() {
        Long timestamp = ((CaptureResult) this.secondary).get(CaptureResult.SENSOR_TIMESTAMP);
        return timestamp == null ? -1L : timestamp;
    }

    @Override
    public void synchronizeToNativeViewHierarchy(boolean visible) {
        ((PlatformViewsController) this.primary).channelHandler.controller.synchronizeToNativeViewHierarchy = visible;
    }

    @Override
    public void attachAccessibilityBridge(AccessibilityBridge bridge) {
        ((PlatformViewsController) this.primary).accessibilityEventsDelegate.accessibilityBridge = bridge;
        ((PlatformViewsController2) this.secondary).accessibilityEventsDelegate.accessibilityBridge = bridge;
    }

    @Override
    public long createForTextureLayer(ViewCreationRequest request) {
        // Like createForPlatformViewLayer, this asks only the first controller and returns its
        // result.
        return ((PlatformViewsController) this.primary).channelHandler.createForTextureLayer(request);
    }

    @Override
    public void offset(int viewId, double top, double left) {
        // A view owned by the second controller is not offset at all; only views of the first
        // controller reach its handler.
        if (((PlatformViewsController2) this.secondary).getPlatformViewById(viewId) != null) {
            return;
        }
        ((PlatformViewsController) this.primary).channelHandler.offset(viewId, top, left);
    }

    @Override
    public void setDirection(int viewId, int direction) {
        PlatformViewsController2 viewsManager = (PlatformViewsController2) this.secondary;
        if (viewsManager.getPlatformViewById(viewId) != null) {
            viewsManager.channelHandler.setDirection(viewId, direction);
            return;
        }
        ((PlatformViewsController) this.primary).channelHandler.setDirection(viewId, direction);
    }

    @Override
    public void onMessage(ByteBuffer buffer, ReplySink reply) {
        // Decodes a binary method call with the channel's codec, passes it to the handler in
        // primary and answers through reply. decodeCall runs outside the try, so a decoding
        // exception reaches the caller instead of an error reply.
        CallChannel channel = (CallChannel) this.secondary;
        CallCodec codec = channel.codec;
        MethodCallInfo call = codec.decodeCall(buffer);
        try {
            ((CallHandler) this.primary).onMethodCall(call, new ReplyResult(1, this, reply));
        } catch (RuntimeException e) {
            Log.e("MethodChannel#" + channel.name, "Failed to handle method call", e);
            reply.reply(codec.encodeError(e.getMessage(), Log.getStackTraceString(e)));
        }
    }

    @Override
    public boolean usesVirtualDisplay(int viewId) {
        PlatformViewsController2 viewsManager = (PlatformViewsController2) this.secondary;
        // A view owned by the second controller is reported as not using a virtual display; only
        // the first controller is asked otherwise.
        if (viewsManager.getPlatformViewById(viewId) != null) {
            return false;
        }
        return ((PlatformViewsController) this.primary).usesVirtualDisplay(viewId);
    }

    @Override
    public void resize(ViewResizeRequest request, ViewResizeCallback callback) {
        // As with offset, a resize for a view owned by the second controller is dropped, and the
        // callback is not invoked here.
        if (((PlatformViewsController2) this.secondary).getPlatformViewById(request.viewId) != null) {
            return;
        }
        ((PlatformViewsController) this.primary).channelHandler.resize(request, callback);
    }

    @Override
    public AeState getAeState() {
        // Searching and precapture both map to SEARCHING. A missing key gives UNKNOWN, and an
        // unknown value is logged and gives UNKNOWN.
        Integer aeState = ((CaptureResult) this.secondary).get(CaptureResult.CONTROL_AE_STATE);
        AeState unknown = AeState.UNKNOWN;
        if (aeState == null) {
            return unknown;
        }
        switch (aeState) {
            case CaptureResult.CONTROL_AE_STATE_INACTIVE:
                return AeState.INACTIVE;
            case CaptureResult.CONTROL_AE_STATE_SEARCHING:
            case CaptureResult.CONTROL_AE_STATE_PRECAPTURE:
                return AeState.SEARCHING;
            case CaptureResult.CONTROL_AE_STATE_CONVERGED:
                return AeState.CONVERGED;
            case CaptureResult.CONTROL_AE_STATE_LOCKED:
                return AeState.LOCKED;
            case CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED:
                return AeState.FLASH_REQUIRED;
            default:
                CameraLog.logError("C2CameraCaptureResult", "Undefined ae state: " + aeState);
                return unknown;
        }
    }

    @Override
    public View getPlatformViewById(int viewId) {
        PlatformViewsController2 viewsManager = (PlatformViewsController2) this.secondary;
        // The second controller is asked first, with a second lookup to return its view. The first
        // controller is consulted only when that lookup is null.
        if (viewsManager.getPlatformViewById(viewId) != null) {
            return viewsManager.getPlatformViewById(viewId);
        }
        return ((PlatformViewsController) this.primary).getPlatformViewById(viewId);
    }

    @Override
    public Cipher createCipherFor(Context context) {
        return null;
    }

    @Override
    public void clearFocus(int viewId) {
        PlatformViewsController2 viewsManager = (PlatformViewsController2) this.secondary;
        if (viewsManager.getPlatformViewById(viewId) != null) {
            viewsManager.channelHandler.clearFocus(viewId);
            return;
        }
        ((PlatformViewsController) this.primary).channelHandler.clearFocus(viewId);
    }

    @Override
    public AwbState getAwbState() {
        // SEARCHING is reported as METERING. A missing key gives UNKNOWN, and an unknown value is
        // logged and gives UNKNOWN.
        Integer awbState = ((CaptureResult) this.secondary).get(CaptureResult.CONTROL_AWB_STATE);
        AwbState unknown = AwbState.UNKNOWN;
        if (awbState == null) {
            return unknown;
        }
        switch (awbState) {
            case CaptureResult.CONTROL_AWB_STATE_INACTIVE:
                return AwbState.INACTIVE;
            case CaptureResult.CONTROL_AWB_STATE_SEARCHING:
                return AwbState.METERING;
            case CaptureResult.CONTROL_AWB_STATE_CONVERGED:
                return AwbState.CONVERGED;
            case CaptureResult.CONTROL_AWB_STATE_LOCKED:
                return AwbState.LOCKED;
            default:
                CameraLog.logError("C2CameraCaptureResult", "Undefined awb state: " + awbState);
                return unknown;
        }
    }

    @Override
    public void onTouch(ViewTouch touch) {
        PlatformViewsController2 viewsManager = (PlatformViewsController2) this.secondary;
        if (viewsManager.getPlatformViewById(touch.viewId) != null) {
            viewsManager.channelHandler.onTouch(touch);
            return;
        }
        ((PlatformViewsController) this.primary).channelHandler.onTouch(touch);
    }

    @Override
    public void detachAccessibilityBridge() {
        ((PlatformViewsController) this.primary).detachAccessibilityBridge();
        ((PlatformViewsController2) this.secondary).detachAccessibilityBridge();
    }

    @Override
    public Key unwrapKey(byte[] encryptedKey) throws Exception {
        // Initialize the KeyStore
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);

        // Retrieve the private key from the KeyStore
        String keyAlias = (String) this.primary;
        Key rsaKey = keyStore.getKey(keyAlias, null);

        if (rsaKey == null) {
            throw new Exception("No key found under alias: " + keyAlias);
        }

        // An entry under the alias that is not a private key ends the call with an exception
        // before any cipher is made.
        if (!(rsaKey instanceof PrivateKey)) {
            throw new Exception("Not an instance of a PrivateKey");
        }

        PrivateKey privateKey = (PrivateKey) rsaKey;

        // Initialize the cipher in UNWRAP_MODE
        Cipher cipher = createRsaCipher();
        cipher.init(Cipher.UNWRAP_MODE, privateKey, getAlgorithmParameters());

        // Unwrap the key
        return cipher.unwrap(encryptedKey, "AES", Cipher.SECRET_KEY);
    }

    @Override
    public CaptureResult getCaptureResult() {
        return (CaptureResult) this.secondary;
    }

    // Short inputs go to the first implementation, longer ones to the second.
    @Override
    public byte[] encryptPayload(int keyHandle, byte[] plaintext) throws GeneralSecurityException {
        // Exactly 64 bytes still take the first path, and 65 bytes take the second.
        if (plaintext.length <= 64) {
            return ((SivCipher) this.primary).encryptPayload(keyHandle, plaintext);
        }
        return ((Reply) this.secondary).encryptPayload(keyHandle, plaintext);
    }

    /**
     * Here secondary comes before primary in the parameter list, the reverse of the four-argument
     * constructor.
     */
    public PluginHelper(int kind, Object secondary, Object primary) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Takes primary first. The boolean only sets this signature apart from the three-argument one
     * and is never read.
     */
    public PluginHelper(Object primary, Object secondary, int kind, boolean unused) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Kind 19 stores the context and the WorkManager instance. Any other kind sets up the key
     * store role and makes sure its RSA key pair exists.
     */
    public PluginHelper(Context context, int kind) {
        this.kind = kind;
        try {
            switch (kind) {
                case 19:
                    primary = context;
                    secondary = WorkManagerImpl.getInstance(context);
                    return;
                default:
                    {
                        // secondary must hold the context before getKeyAlias runs, because the
                        // alias is built from it.
                        this.secondary = context;
                        String keyAlias = getKeyAlias();
                        this.primary = keyAlias;
                        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                        keyStore.load(null);
                        Key key = keyStore.getKey(keyAlias, null);
                        Certificate certificate = keyStore.getCertificate(keyAlias);

                        // Generate the RSA key pair only when it is missing from the key store.
                        if (key == null || certificate == null) {
                            // The default locale is switched to English while the key pair is
                            // generated. The finally block restores it even if generation throws.
                            Locale previousLocale = Locale.getDefault();
                            try {
                                setAppLocale(Locale.ENGLISH);
                                Calendar start = Calendar.getInstance();
                                Calendar end = Calendar.getInstance();
                                // The certificate is valid from now until 25 years later.
                                end.add(Calendar.YEAR, 25);
                                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                                generator.initialize(buildKeyGenSpec(start, end));
                                generator.generateKeyPair();
                            } finally {
                                setAppLocale(previousLocale);
                            }
                        }
                        return;
                    }
            }
        } catch (Exception e) {
            // Checked exceptions from the key store are rethrown unchanged and unchecked, so
            // construction fails with the original exception.
            throw sneakyThrow(e);
        }
    }

    public PluginHelper(ConfigSettings configuration) {
        // Kind 4 keeps the configuration in primary and a new WorkerTracker in secondary.
        kind = 4;
        WorkerTracker tracker = new WorkerTracker();
        primary = configuration;
        secondary = tracker;
    }

    public PluginHelper(DartMessenger messenger, int kind) {
        this.kind = kind;
        // Kind 6 opens the flutter/textinput channel with the JSON codec, and any other kind opens
        // flutter/platform_views_2 with the standard codec. The handler is attached after the
        // channel is stored in primary.
        switch (kind) {
            case 6:
                {
                    ChannelCallbacks handler = new ChannelCallbacks(21, this);
                    CallChannel channel = new CallChannel(messenger, "flutter/textinput", JsonCallCodec.INSTANCE);
                    this.primary = channel;
                    channel.setHandler(handler);
                    return;
                }
            default:
                {
                    ChannelCallbacks handler = new ChannelCallbacks(16, this);
                    CallChannel channel = new CallChannel(messenger, "flutter/platform_views_2", StandardCallCodec.INSTANCE);
                    this.primary = channel;
                    channel.setHandler(handler);
                    return;
                }
        }
    }

    public PluginHelper(CameraCaptureSession session, CaptureSessionInfo sessionInfo) {
        // Kind 18 wraps a capture session and its info for the burst and repeating request
        // methods.
        this.kind = 18;
        this.primary = session;
        this.secondary = sessionInfo;
    }

    public PluginHelper(CameraRegistry registry) {
        kind = 17;
        this.primary = registry;
        MutableLiveData liveState = new MutableLiveData();
        this.secondary = liveState;
        // The LiveData starts at code 5 with no error, and publishCameraState compares against
        // that value on its first call.
        liveState.setValue(new CameraState(5, null));
    }

    public PluginHelper() {
        // Kind 23 starts with an empty event map and an empty min-heap of timestamps for
        // removeMotionEvent.
        kind = 23;
        primary = new LongSparseArray<>();
        secondary = new PriorityQueue<>();
    }

    public PluginHelper(StartStopTokens tokens) {
        this.kind = 12;
        this.primary = tokens;
        // The new Object in secondary serves only as the monitor for the token methods.
        this.secondary = new Object();
    }

    public PluginHelper(ConfigProvider provider) {
        this.kind = 9;
        this.primary = provider;
        // Kind 9 leaves secondary null, and resolveStreamSpecs needs a CombinationRegistry there
        // before it handles any attached or new use case.
        this.secondary = null;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable is thrown unchanged. Callers infer T
        // as RuntimeException, and the declared return type lets them write throw sneakyThrow(e)
        // so the compiler treats the branch as ending.
        throw (T) thrown;
    }
}
