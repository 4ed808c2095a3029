/*
 * Holds a flat float buffer sized by the product of the shape's dimensions; reshape replaces the
 * shape and reallocates the buffer.
 */
package unnamed

class FloatTensor(var shape: IntArray) {
    var data = FloatArray(product(shape))
    var size = product(shape)

    val rank: Int
        get() = shape.size

    fun getDimension(i: Int): Int {
        return shape[i]
    }

    fun reshape(shape: IntArray) {
        this.shape = shape
        val newData = FloatArray(product(shape))
        // Copies only the overlapping prefix: going from [2,3] to [4] keeps the first 4 of 6
        // values, and going from [2] to [2,2] keeps 2 and leaves the rest zero.
        System.arraycopy(data, 0, newData, 0, minOf(size, newData.size))
        data = newData
        size = data.size
    }

    companion object {
        /**
         * Multiplies all dimensions, so [2,3,4] gives 24; an empty shape throws instead of
         * returning 1.
         */
        fun product(shape: IntArray): Int {
            if (shape.isEmpty()) {
                throw UnsupportedOperationException("Empty array can't be reduced.")
            }
            var result = shape[0]
            for (i in 1 until shape.size) {
                result *= shape[i]
            }
            return result
        }
    }
}
