/*
 * A callback for a detached id that can also create a cipher from a transformation name.
 */
package app.crypto

interface DetachListener {
    fun onDetach(id: Int)

    fun createCipher(transformation: String): Any?
}
