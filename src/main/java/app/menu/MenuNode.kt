/*
 * A Menu delegate linked to its parent. rootNode walks up the parents to the node that has none.
 */
package app.menu

import android.view.Menu

class MenuNode(menu: Menu, val parent: MenuNode?) : Menu by menu {
    val rootNode: MenuNode
        get() = parent?.rootNode ?: this
}
