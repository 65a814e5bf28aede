/*
 * Declares one setter through which an implementer receives an alpha value.
 */
package app.bridge

interface AlphaListener {
    fun setAlpha(alpha: Float)
}
