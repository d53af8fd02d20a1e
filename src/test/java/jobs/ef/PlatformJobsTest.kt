/*
 * Tests platform-facing helpers against a Robolectric application. It covers platform tags built
 * from application info and the package manager, and a cross-process lock file. It also covers
 * building the plugin from a binding, inset and biometric helpers, locale changes, and dispatchers
 * that hand stored objects to callbacks. Each case calls CallbackDispatcher, PluginHelper or
 * ChannelCodecHandler with a kind number, then checks what reached the application state or the
 * collected list.
 */
package jobs.ef

import android.content.Context
import android.content.Intent
import android.graphics.Insets
import android.hardware.biometrics.BiometricManager
import app.channel.ChannelCodecHandler
import app.plugin.bridge.CallbackDispatcher
import app.plugin.bridge.FutureHolder
import app.plugin.bridge.Info
import app.plugin.core.BindingAdapter
import app.plugin.core.PluginHelper
import binding.PluginBinding
import camera.ResultDeliverer
import components.ComponentSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrace
import platform.Tag
import signals.Signal
import signals.SignalSink
import signals.SignalState
import store.IntentHandler
import store.Store
import support.FutureHolderAlt
import tasks.PendingTask
import tracing.TraceHolder
import java.io.File
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PlatformJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun f1_platformTag() {
        val source = ComponentSource(mapOf(Context::class.java to app))
        // Builds the tag named "t" for a given kind and returns only its value.
        fun tag(kind: Int) = (CallbackDispatcher(5, "t", Info(kind)).getPlatformTag(source) as Tag).value
        app.applicationInfo.targetSdkVersion = 33
        app.applicationInfo.minSdkVersion = 24
        // Kind 17 gives the target SDK and kind 18 the minimum SDK. Kinds 19 and 0 are empty while
        // no watch feature or installer is set.
        assertEquals(listOf("33", "24", "", ""), listOf(tag(17), tag(18), tag(19), tag(0)))
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.watch", true)
        app.packageManager.setInstallerPackageName(app.packageName, "my store/x")
        // The installer name has its space and slash replaced by underscores.
        assertEquals(listOf("watch", "my_store_x"), listOf(tag(19), tag(0)))
        // The outer kind 0 opens a trace section named "sec" around the inner dispatcher and
        // returns the inner tag unchanged.
        val traced = CallbackDispatcher(0, "sec", TraceHolder(CallbackDispatcher(5, "t", Info(17))))
        assertEquals(Tag("t", "33"), traced.getPlatformTag(source))
        assertEquals(listOf("sec"), ShadowTrace.getPreviousSections().toList())
    }

    @Test
    fun f2_crossProcessLock() {
        // Creates the lock file in filesDir, and keeps the channel as primary and the lock as
        // secondary.
        val held = PluginHelper.acquireLock(app)!!
        assertTrue(File(app.filesDir, "generatefid.lock").exists())
        assertTrue((held.secondary as FileLock).isValid)
        // This process already holds it.
        assertNull(PluginHelper.acquireLock(app))
        held.releaseLock()
        // Releasing closes the channel, after which the lock can be taken again.
        assertFalse((held.primary as FileChannel).isOpen)
        PluginHelper.acquireLock(app)!!.releaseLock()
    }

    @Test
    fun f3_bindingAndHelpers() {
        val binding = PluginBinding(app)
        // The binding is kept as secondary, and its context is wrapped in a BindingAdapter as
        // primary.
        val plugin = PluginHelper.fromBinding(binding)
        assertSame(binding, plugin.secondary)
        assertSame(app, (plugin.primary as BindingAdapter).context)
        val insets = Insets.of(1, 2, 3, 4)
        ChannelCodecHandler.run {
            assertEquals(listOf(1, 2, 3, 4), listOf(leftInset(insets), topInset(insets), rightInset(insets), bottomInset(insets)))
            val manager = app.getSystemService(BiometricManager::class.java)
            assertSame(manager, asBiometricManager(manager))
            assertEquals(BiometricManager::class.java, biometricManagerClass())
            // Null passes through as null, and a wrong type throws ClassCastException, so these
            // are plain casts.
            assertNull(asBiometricManager(null))
            assertNull(asAuthenticationResult(null))
            assertThrows(ClassCastException::class.java) { asBiometricManager("x") }
        }
        val helper = PluginHelper(0, app, null)
        // The same alias the secure-storage test expects for wrapping keys.
        assertEquals(app.packageName + ".FlutterSecureStoragePluginKey", helper.keyAlias)
        val previous = Locale.getDefault()
        // Changes both the JVM default locale and the application's resource configuration.
        helper.setAppLocale(Locale.FRENCH)
        assertEquals(Locale.FRENCH, Locale.getDefault())
        assertEquals(Locale.FRENCH, app.resources.configuration.locales[0])
        Locale.setDefault(previous)
    }

    @Test
    fun f4_storedCallbacks() {
        val got = ArrayList<Any>()
        val deliverer = ResultDeliverer { got.add(it) }
        val holder = FutureHolder()
        val alt = FutureHolderAlt()
        // Kind 1 delivers the object stored in the dispatcher, not the argument.
        CallbackDispatcher(1, holder, deliverer).deliver(alt)
        // Kind 0 also delivers the stored object, here the alt holder.
        CallbackDispatcher(0, alt, deliverer).deliver(holder)
        val intent = Intent("x")
        CallbackDispatcher(0, IntentHandler { got.add(it) }, intent).onIntent(PendingTask())
        val state = SignalState().apply { active = true }
        val signal = Signal()
        // The sink sees active already false, so the state is cleared before the signal is passed
        // on.
        CallbackDispatcher(0, state, SignalSink { got.add(state.active); got.add(it) }).onSignal(signal)
        assertEquals(listOf(holder, alt, intent, false, signal), got)
        val store = Store()
        val task = PendingTask()
        store.pending["k"] = task
        store.pending["j"] = 1
        // Removes only key "k" from pending and returns the task it was given.
        assertSame(task, CallbackDispatcher(0, store, "k").removeKey(task))
        assertEquals(setOf("j"), store.pending.keys)
    }
}
