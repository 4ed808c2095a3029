/*
 * A growable ring-buffer FIFO queue: addLast writes at tail and doubles the array once tail
 * catches head, and removeFirst reads at head and nulls the slot.
 */
package unnamed

internal open class ArrayQueue<T : Any> {

    var elements: Array<T?> = arrayOfNulls<Any?>(16) as Array<T?>
    var head = 0
    var tail = 0

    fun isEmpty(): Boolean = head == tail

    /**
     * Adds element at the end of the queue.
     */
    fun addLast(element: T) {
        elements[tail] = element
        // Masking with size minus one wraps the index, which relies on the size staying a power of
        // two: 16, then doubled.
        tail = (tail + 1) and (elements.size - 1)
        if (tail == head) ensureCapacity()
    }

    fun ensureCapacity() {
        val currentSize = elements.size
        val newElements = arrayOfNulls<Any?>(currentSize shl 1) as Array<T?>

        val headIndex = head
        elements.copyInto(newElements, 0, headIndex, currentSize)
        // For example, with size 16 and head 5, slots 5 to 15 move to 0 to 10 and slots 0 to 4
        // move to 11 to 15, so order is kept and tail becomes 16.
        elements.copyInto(newElements, currentSize - headIndex, 0, headIndex)

        elements = newElements
        head = 0
        tail = currentSize
    }

    /**
     * Removes first element from the queue.
     */
    fun removeFirst(): T? {
        if (head == tail) return null
        val element = elements[head]
        elements[head] = null
        head = (head + 1) and (elements.size - 1)
        return element
    }
}
