/*
 * Grows a 2D bounding box with points mapped through a 4x4 column-major matrix. When affine is
 * false, it applies perspective division.
 */
package app.geometry

class BoundsAccumulator {
    var affine = true
    var matrix = DoubleArray(16)
    /**
     * The order is minX, maxX, minY, maxY. Because the array starts at zeros, the box includes the
     * origin unless the caller presets it.
     */
    var bounds = DoubleArray(4)

    fun addPoint(x: Double, y: Double) {
        // For example, with matrix[0] = 2, matrix[4] = 0, matrix[12] = 5.2 and x = 10, px is 25.2.
        var px = matrix[0] * x + matrix[4] * y + matrix[12]
        var py = matrix[1] * x + matrix[5] * y + matrix[13]
        if (!affine) {
            // w is the homogeneous coordinate. With matrix[3] = 0.01 and matrix[15] = 1, the point
            // x = 100 is divided by 2.
            val w = matrix[3] * x + matrix[7] * y + matrix[15]
            px /= w
            py /= w
        }
        bounds[0] = minOf(bounds[0], px)
        bounds[1] = maxOf(bounds[1], px)
        bounds[2] = minOf(bounds[2], py)
        bounds[3] = maxOf(bounds[3], py)
    }
}
