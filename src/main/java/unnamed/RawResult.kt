/*
 * Represents a result as a plain value: a success is the value itself, unwrapped, and a failure is
 * a Failure holding a Throwable. The companion's static functions tell the two apart by a type
 * check alone.
 */
package unnamed

import java.io.Serializable

/**
 * A value here is either the raw result or a Failure wrapping a failure.
 */
class RawResult<out T> : Serializable {

    /**
     * Two Failure boxes are equal when their exceptions are equal.
     */
    class Failure(@JvmField val exception: Throwable) : Serializable {

        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }

    companion object {
        @JvmStatic
        fun <T> of(value: Any?): Any? = value

        @JvmStatic
        fun exceptionOrNull(value: Any?): Throwable? =
            if (value is Failure) value.exception else null

        /**
         * isFailure is true exactly for a failure, isSuccess exactly for a success.
         */
        @JvmStatic
        fun isFailure(value: Any?): Boolean = value is Failure

        @JvmStatic
        fun isSuccess(value: Any?): Boolean = value !is Failure

    }

}
