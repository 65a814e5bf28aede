/*
 * A serializable pair of integer coordinates, so it can pass through MessageCodec.
 */
package app.bridge

import java.io.Serializable

data class TileImage(val x: Int, val y: Int) : Serializable
