/*
 * Adapts one stored target object to several listener and presenter interfaces, and each method
 * casts that target to the type it needs, so a method works only on an instance built around that
 * kind of object and otherwise throws ClassCastException. The text input methods drive a
 * TextInputPlugin: startInput swaps in a fresh editing state, updateEditableBounds computes its
 * on-screen rectangle, and updateEditingState pushes new state and restarts the input method when
 * needed. The remaining methods forward to a token store, view properties, a menu host or a cipher
 * factory, or give fixed single-entry answers.
 */
package app.bridge

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.widget.EditText
import app.crypto.CipherFactory
import app.crypto.DetachListener
import app.events.TokenStore
import app.geometry.BoundsAccumulator
import app.input.EditTextWrapper
import app.input.EditingState
import app.input.InputState
import app.maps.ViewProperties
import app.menu.MenuNode
import app.menu.MenuPresenter
import app.sdk.SdkEnvironment
import app.sdk.SdkGate
import app.task.InputType
import app.text.SelectionListener
import app.ui.MenuHost
import app.util.Checks
import app.widget.VisibilityListener
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.internal.Preconditions
import io.flutter.plugin.editing.ListenableEditingState
import io.flutter.plugin.editing.TextInputPlugin
import java.security.NoSuchAlgorithmException
import javax.crypto.NoSuchPaddingException

/**
 * target is the one object every method casts, and which constructor ran decides which methods can
 * succeed.
 */
class ViewBridge(@JvmField val target: Any) : AlphaListener, MenuPresenter, VisibilityListener, DetachListener, SelectionListener {

    constructor(activity: SignInHubActivity) : this(activity as Any)

    // Kind 9 wraps the access token preferences; any other kind wraps fresh view properties.
    constructor(kind: Int) : this(
        when (kind) {
            9 -> SdkEnvironment.getApplicationContext()
                .getSharedPreferences("com.facebook.AccessTokenManager.SharedPreferences", Context.MODE_PRIVATE)
            else -> ViewProperties()
        }
    )

    constructor(context: Context) : this(TokenStore(context, null))

    constructor(context: Context, name: String?) : this(TokenStore(context, name))

    constructor(text: EditText) : this(EditTextWrapper(text))

    /**
     * The plugin is removed as listener from the old handler before the handler is replaced and
     * added to the new one only at the end, so the old state stops calling back and the new one
     * holds a single registration; restartPending makes the next updateEditingState restart the
     * input method.
     */
    fun startInput(inputType: Int, inputState: InputState) {
        val plugin = target as TextInputPlugin
        plugin.notifyViewExited()
        plugin.inputState = inputState
        plugin.inputType = InputType(2, inputType, 3)

        plugin.handler.removeListener(plugin)

        plugin.handler = ListenableEditingState(inputState.details?.editingState, plugin.view)
        plugin.updateAutofill(inputState)

        plugin.restartPending = true

        if (plugin.inputType.type == 3) {
            plugin.p = false
        }
        // Cleared so bounds from the previous input client are not used until updateEditableBounds
        // runs again.
        plugin.editableBounds = null
        plugin.handler.addListener(plugin)
    }

    fun updateEditableBounds(
        width: Double,
        height: Double,
        transform: DoubleArray
    ) {
        val plugin = target as TextInputPlugin
        val points = DoubleArray(4)

        // Elements 12, 13 and 15 are read as x translation, y translation and w; the matrix counts
        // as affine when 3 and 7 are zero and 15 is one.
        val isAffine = transform[3] == 0.0 && transform[7] == 0.0 && transform[15] == 1.0
        val tx = transform[12]
        val ty = transform[13]
        val w = transform[15]
        points[1] = tx / w
        // The Rect below reads points as minX, maxX, minY, maxY, each seeded from the transformed
        // origin before the other three corners are added.
        points[0] = points[1]
        points[3] = ty / w
        points[2] = points[3]

        val boundsAccumulator = BoundsAccumulator().apply {
            affine = isAffine
            matrix = transform
            bounds = points
            addPoint(width, 0.0)
            addPoint(width, height)
            addPoint(0.0, height)
        }

        // Left and top are truncated and right and bottom rounded up, so fractional edges stay
        // covered; for example points 10, 110, 20, 70 at density 2 give Rect(20, 40, 220, 140).
        val density = plugin.view.context.resources.displayMetrics.density.toDouble()
        plugin.editableBounds = Rect(
            (points[0] * density).toInt(),
            (points[2] * density).toInt(),
            Math.ceil(points[1] * density).toInt(),
            Math.ceil(points[3] * density).toInt()
        )
    }

    fun updateEditingState(inputState: EditingState) {
        val plugin = target as TextInputPlugin

        if (!plugin.restartPending) {
            val oldValue = plugin.lastEditingState
            // Only a previous state with a non-empty composing span can cancel a restart; if the
            // span is compared and found identical, for example the same two characters at a
            // shifted position, restartPending becomes false.
            if (oldValue != null && oldValue.composingStart >= 0 && oldValue.composingEnd > oldValue.composingStart) {
                val composingLength = oldValue.composingEnd - oldValue.composingStart
                // A restart is needed unless the composing text is unchanged.
                var replaced = true
                if (composingLength == inputState.composingEnd - inputState.composingStart) {
                    replaced = false
                    for (i in 0 until composingLength) {
                        if (oldValue.text[oldValue.composingStart + i] != inputState.text[inputState.composingStart + i]) {
                            replaced = true
                            break
                        }
                    }
                }
                // An unchanged composing span keeps restartPending false, so the input method is
                // not restarted while composing.
                plugin.restartPending = replaced
            }
        }

        plugin.lastEditingState = inputState
        // The handler gets the new state before any restart, and restartPending is then cleared so
        // one request causes one restart.
        plugin.handler.setEditingState(inputState)

        if (plugin.restartPending) {
            plugin.inputMethodManager.restartInput(plugin.view)
            plugin.restartPending = false
        }
    }

    fun logEvent(name: String, params: Bundle?) {
        // When SdkGate is disabled the event is dropped.
        if (SdkGate.isEnabled()) {
            (target as TokenStore).record(name, params)
        }
    }

    override fun setVisible(visible: Boolean) {
        with(target as ViewProperties) { this.visible = visible }
    }

    override fun setTransparency(transparency: Float) {
        val props = target as ViewProperties
        // The range is inclusive, so 0 and 1 pass and 1.5 throws IllegalArgumentException.
        Preconditions.checkArgument(transparency >= 0f && transparency <= 1f, "Transparency must be in the range [0..1]")
        props.transparency = transparency
    }

    override fun setHidden(hidden: Boolean) {
        with(target as ViewProperties) { this.hidden = hidden }
    }

    override fun setAlpha(alpha: Float) {
        with(target as ViewProperties) { this.alpha = alpha }
    }

    /**
     * These methods describe a single entry at offset 0: only index 0 is accepted, any
     * non-negative offset resolves to 0 and returns the target list, and a negative one yields -1
     * or an empty list.
     */
    override fun getCount(): Int {
        return 1
    }

    override fun getOffsetAt(index: Int): Long {
        Checks.checkArgument(index == 0)
        return 0
    }

    override fun getEntries(offset: Long): List<*> {
        return if (offset >= 0) target as List<*> else emptyList<Any>()
    }

    override fun onSelected(index: Int) {
    }

    override fun resolveOffset(offset: Long): Int {
        return if (offset >= 0) 0 else -1
    }

    override fun updateMenuItem(node: MenuNode, visible: Boolean) {
        var newNode = node
        val rootNode = newNode.rootNode

        var isNewNode = false
        // A node that is not its own root stands for a submenu, so the lookup uses the root, the
        // item is replaced with that root and forced visible; without a matching item nothing
        // happens.
        if (rootNode !== newNode) {
            newNode = rootNode
            isNewNode = true
        }

        val host = target as MenuHost
        val item = host.menuItems?.firstOrNull { it?.node === newNode }

        if (item != null) {
            if (isNewNode) {
                host.replaceItem(item.id, item, rootNode)
                host.setItemVisible(item, true)
            } else {
                host.setItemVisible(item, visible)
            }
        }
    }

    override fun onSubMenuOpened(node: MenuNode): Boolean {
        // Only a root node reaches the window callback, and only while attached and not
        // dismissing; true is returned either way.
        if (node === node.rootNode) {
            val menuHost = target as MenuHost
            if (menuHost.isAttached) {
                val callback = menuHost.window.callback
                if (callback != null && !menuHost.isDismissing) {
                    callback.onMenuOpened(108, node)
                }
            }
        }
        return true
    }

    override fun onDetach(id: Int) {
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun createCipher(transformation: String): Any? {
        // The second argument is always null, and the declared exceptions from the factory
        // propagate to the caller.
        return (target as CipherFactory).create(transformation, null)
    }
}
