/*
 * Tests ViewBridge under Robolectric, built from different arguments: a text input plugin, a
 * context with an optional app id, an integer kind, a list, a menu host or a cipher factory. Each
 * test checks the matching listener method. A shadow InputMethodManager records restartInput calls
 * so that restarts can be counted. After each test, shared event state and the SDK gate are reset.
 */
package app.bridge

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.PopupMenu
import app.crypto.CipherFactory
import app.events.AccessTokenAppId
import app.events.FlushManager
import app.input.EditingState
import app.input.InputState
import app.maps.ViewProperties
import app.menu.MenuNode
import app.resetEvents
import app.sdk.FacebookSdk
import app.sdk.SdkGate
import app.ui.MenuHost
import io.flutter.plugin.editing.TextInputPlugin
import java.security.NoSuchAlgorithmException
import javax.crypto.Cipher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/**
 * Installs RestartRecorder as the shadow for InputMethodManager in every test here.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ViewBridgeTest.RestartRecorder::class])
class ViewBridgeTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @After
    fun reset() {
        resetEvents()
        // Turning the gate back on keeps a test that disables it from silencing logging in later
        // tests.
        SdkGate.enabled = true
    }

    @Test
    fun startInputMovesThePluginToANewHandler() {
        val plugin = TextInputPlugin(View(context))
        // Keeps the handler from before startInput, to check that the plugin has left its
        // listeners.
        val oldHandler = plugin.handler
        plugin.p = true
        val editing = EditingState("abc", 0, 1)
        val state = InputState(InputState.Details(editing))

        // Afterwards the test expects all of the following: the plugin has a new handler holding
        // the editing state with only itself as listener; the input type fields read 2, 7 and 3,
        // with 7 being the client id passed here; the state is stored; a restart is pending; and
        // the editable bounds are null.
        ViewBridge(plugin).startInput(7, state)

        assertFalse(plugin in oldHandler.listeners)
        assertSame(editing, plugin.handler.state)
        assertEquals(listOf(plugin), plugin.handler.listeners)
        assertEquals(listOf(2, 7, 3), listOf(plugin.inputType.type, plugin.inputType.id, plugin.inputType.kind))
        assertSame(state, plugin.inputState)
        assertTrue(plugin.restartPending)
        assertNull(plugin.editableBounds)
        assertTrue(plugin.p)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun updateEditableBoundsMapsTheBoxToPixels() {
        val plugin = TextInputPlugin(View(context))
        val bridge = ViewBridge(plugin)
        // A column-major identity matrix. The calls below change its scale, translation or
        // perspective row.
        val identity = DoubleArray(16).apply { this[0] = 1.0; this[5] = 1.0; this[10] = 1.0; this[15] = 1.0 }

        // At xhdpi density 2, a 10.2 by 5.3 box spans 20.4 by 10.6 pixels. Rect(0, 0, 21, 11)
        // shows the right and bottom edges rounded up.
        bridge.updateEditableBounds(10.2, 5.3, identity)
        assertEquals(Rect(0, 0, 21, 11), plugin.editableBounds)

        // Scale 2 and offset (5.2, 3.1) map the box to x 5.2..25.2 and y 3.1..13.1. Doubled, that
        // is 10.4..50.4 and 6.2..26.2. Left and top round down and right and bottom round up,
        // giving Rect(10, 6, 51, 27).
        bridge.updateEditableBounds(10.0, 5.0, identity.clone().apply { this[0] = 2.0; this[5] = 2.0; this[12] = 5.2; this[13] = 3.1 })
        assertEquals(Rect(10, 6, 51, 27), plugin.editableBounds)

        // Read as BoundsAccumulator reads it, matrix[3] = 0.01 makes the divisor 0.01x + 1. The
        // corners then map to (0, 0), (50, 0), (0, 50) and (50, 25). The 50 by 50 box, doubled, is
        // 100 by 100.
        bridge.updateEditableBounds(100.0, 50.0, identity.clone().apply { this[3] = 0.01 })
        assertEquals(Rect(0, 0, 100, 100), plugin.editableBounds)
    }

    @Test
    fun updateEditingStateRestartsOnlyForAChangedComposingRegion() {
        val plugin = TextInputPlugin(View(context))
        val bridge = ViewBridge(plugin)
        // The recorder list is shared across tests, so it is cleared before counting.
        RestartRecorder.restarted.clear()
        plugin.lastEditingState = EditingState("hello", 1, 3)

        val same = EditingState("hello", 1, 3)
        // Same text and same composing region: no restart, but both the plugin and its handler
        // still take the new state.
        bridge.updateEditingState(same)
        assertEquals(emptyList<View>(), RestartRecorder.restarted)
        assertSame(same, plugin.lastEditingState)
        assertSame(same, plugin.handler.state)

        // Changed text with region 1..3, then a changed region 1..4: each call restarts input
        // once, for two recorded restarts.
        bridge.updateEditingState(EditingState("hxllo", 1, 3))
        bridge.updateEditingState(EditingState("hxllo", 1, 4))
        assertEquals(listOf(plugin.view, plugin.view), RestartRecorder.restarted)
        // No restart remains pending after these restarts.
        assertFalse(plugin.restartPending)
    }

    @Test
    fun logEventRecordsUnderTheAppIdWhileTheGateIsOn() {
        FacebookSdk.sdkInitialize(context, "bridge-app")
        // A bridge built from only a context logs under the id given to sdkInitialize. No token is
        // current, so the keys below hold null.
        ViewBridge(context).logEvent("first", null)
        // An explicit app id overrides the SDK's id.
        ViewBridge(context, "named-app").logEvent("second", null)
        SdkGate.enabled = false
        // With the gate off nothing is recorded, so no session exists for gated-app.
        ViewBridge(context, "gated-app").logEvent("third", null)

        val sessions = FlushManager.store.sessions
        assertEquals(listOf("first"), sessions[AccessTokenAppId("bridge-app", null)]!!.events.map { it.name })
        assertEquals(listOf("second"), sessions[AccessTokenAppId("named-app", null)]!!.events.map { it.name })
        assertNull(sessions[AccessTokenAppId("gated-app", null)])
    }

    @Test
    fun viewPropertiesKeepTheirValuesAndRejectATransparencyOutOfRange() {
        // Kind 0 wraps a ViewProperties, which is reachable through target.
        val bridge = ViewBridge(0)
        val properties = bridge.target as ViewProperties
        bridge.setVisible(false)
        bridge.setHidden(true)
        bridge.setAlpha(0.5f)
        bridge.setTransparency(0.25f)
        assertEquals(listOf(false, true, 0.5f, 0.25f), listOf(properties.visible, properties.hidden, properties.alpha, properties.transparency))

        // 1.5 is outside 0..1. It is rejected with the message below, and the earlier 0.25 is
        // kept.
        val error = assertThrows(IllegalArgumentException::class.java) { bridge.setTransparency(1.5f) }
        assertEquals("Transparency must be in the range [0..1]", error.message)
        assertEquals(0.25f, properties.transparency)
    }

    @Test
    fun theSingleEntryListAnswersOnlyForItsEntry() {
        val list = listOf("only")
        val bridge = ViewBridge(list)
        assertEquals(1, bridge.getCount())
        // Index 0 has offset 0. Index 1 lies past the single entry and throws.
        assertEquals(0L, bridge.getOffsetAt(0))
        assertThrows(IllegalArgumentException::class.java) { bridge.getOffsetAt(1) }
        assertSame(list, bridge.getEntries(0))
        // Offset 0 yields the whole list; offset -1 yields an empty list.
        assertEquals(emptyList<Any>(), bridge.getEntries(-1))
        // Offset 3 resolves to index 0, and offset -1 resolves to -1.
        assertEquals(listOf(0, -1), listOf(bridge.resolveOffset(3), bridge.resolveOffset(-1)))
    }

    @Test
    fun updateMenuItemShowsTheItemOfTheRootNode() {
        val menu = PopupMenu(context, View(context)).menu
        val root = MenuNode(menu, null)
        val item = MenuHost.Item(0, root)
        val host = MenuHost(Robolectric.buildActivity(Activity::class.java).get().window).apply { menuItems = arrayOf(item) }
        val bridge = ViewBridge(host)

        // A node that is the item's own node sets the item's visibility to the flag: first true,
        // then false.
        bridge.updateMenuItem(root, true)
        assertTrue(item.visible)
        bridge.updateMenuItem(root, false)
        assertFalse(item.visible)
        // A child whose root is the item's node leaves the item shown even when passed false, and
        // the item keeps the root as its node.
        bridge.updateMenuItem(MenuNode(menu, root), false)
        assertTrue(item.visible)
        assertSame(root, item.node)
        // A separate root matches no item, so the item stays as it was.
        bridge.updateMenuItem(MenuNode(menu, null), false)
        assertTrue(item.visible)
    }

    @Test
    fun onSubMenuOpenedReportsOnlyARootMenuOfAnAttachedHost() {
        val activity = Robolectric.buildActivity(MenuActivity::class.java).get()
        val host = MenuHost(activity.window)
        val bridge = ViewBridge(host)
        val root = MenuNode(PopupMenu(context, View(context)).menu, null)

        // Detached host: returns true and opens nothing.
        assertTrue(bridge.onSubMenuOpened(root))
        host.isAttached = true
        // Attached host given a non-root node: true again, and still nothing opened.
        assertTrue(bridge.onSubMenuOpened(MenuNode(root, root)))
        host.isDismissing = true
        // Dismissing host: true, and nothing opened.
        assertTrue(bridge.onSubMenuOpened(root))
        assertEquals(emptyList<Any>(), activity.opened)

        host.isDismissing = false
        // Attached, not dismissing, with a root node: the activity's onMenuOpened receives feature
        // 108 and the root menu.
        assertTrue(bridge.onSubMenuOpened(root))
        assertEquals(listOf(108 to root), activity.opened)
    }

    @Test
    fun createCipherMakesTheNamedCipher() {
        val bridge = ViewBridge(CipherFactory())
        // A known transformation resolves to a Cipher with that algorithm name.
        assertEquals("AES/GCM/NoPadding", (bridge.createCipher("AES/GCM/NoPadding") as Cipher).algorithm)
        // An unknown transformation makes createCipher throw NoSuchAlgorithmException.
        assertThrows(NoSuchAlgorithmException::class.java) { bridge.createCipher("NoSuch/ECB/NoPadding") }
    }

    @Test
    fun kindNineWrapsTheAccessTokenPreferences() {
        // The SDK must be initialized, because the wrapped preferences are read back from this
        // same context below.
        FacebookSdk.sdkInitialize(context, "bridge-app")
        val preferences = ViewBridge(9).target as android.content.SharedPreferences
        // commit writes synchronously, so the value can be read back at once.
        preferences.edit().putString("written", "through the bridge").commit()
        val stored = context.getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)
        assertEquals("through the bridge", stored.getString("written", null))
    }

    /**
     * Records every onMenuOpened call instead of showing a menu.
     */
    class MenuActivity : Activity() {
        val opened = mutableListOf<Pair<Int, Menu>>()

        override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
            opened.add(featureId to menu)
            return true
        }
    }

    /**
     * A shadow that records each view passed to restartInput instead of restarting input. Its
     * companion list outlives single tests, so tests clear it first.
     */
    @Implements(InputMethodManager::class)
    class RestartRecorder : ShadowInputMethodManager() {

        @Implementation
        override fun restartInput(view: View) {
            restarted.add(view)
        }

        companion object {
            val restarted = mutableListOf<View>()
        }
    }
}
