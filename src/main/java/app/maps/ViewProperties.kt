/*
 * Mutable visibility, hidden flag, transparency and alpha. The defaults describe a shown, fully
 * opaque view.
 */
package app.maps

class ViewProperties {
    var visible = true
    var hidden = false
    var transparency = 0f
    var alpha = 1f
}
