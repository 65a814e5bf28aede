/*
 * Setters for a view's visibility, transparency and hidden flag.
 */
package app.widget

interface VisibilityListener {
    fun setVisible(visible: Boolean)

    fun setTransparency(transparency: Float)

    fun setHidden(hidden: Boolean)
}
