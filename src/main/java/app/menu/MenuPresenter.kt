/*
 * Callbacks that update an item's visibility for a menu node and respond when a submenu opens.
 */
package app.menu

interface MenuPresenter {
    fun updateMenuItem(node: MenuNode, visible: Boolean)

    fun onSubMenuOpened(node: MenuNode): Boolean
}
