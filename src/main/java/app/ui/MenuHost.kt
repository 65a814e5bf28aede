/*
 * Menu state bound to a window: an array of items indexed by id, plus attached and dismissing
 * flags.
 */
package app.ui

import android.view.Window
import app.menu.MenuNode

class MenuHost(val window: Window) {
    var isAttached = false
    var isDismissing = false
    var menuItems = arrayOfNulls<Item>(0)

    fun replaceItem(id: Int, item: Item, node: MenuNode) {
        item.node = node
        // The id must lie within menuItems, which starts empty; otherwise this throws
        // ArrayIndexOutOfBoundsException.
        menuItems[id] = item
    }

    fun setItemVisible(item: Item, visible: Boolean) {
        item.visible = visible
    }

    class Item(val id: Int, var node: MenuNode?, var visible: Boolean = false)
}
