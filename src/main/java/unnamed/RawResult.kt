package unnamed

import java.io.Serializable

/**
 * A value here is either the raw result or a GLVG5V5 wrapping a failure.
 */
class gLVVL<out T> : Serializable {

    class GLVG5V5(@JvmField val GLAV5V: Throwable) : Serializable {

        override fun equals(other: Any?): Boolean = other is GLVG5V5 && GLAV5V == other.GLAV5V
        override fun hashCode(): Int = GLAV5V.hashCode()
        override fun toString(): String = "Failure($GLAV5V)"
    }

    companion object {
        @JvmStatic
        fun <T> GgGAVAGA(value: Any?): Any? = value

        @JvmStatic
        fun GLVG5V5(value: Any?): Throwable? =
            if (value is GLVG5V5) value.GLAV5V else null

        /**
         * L5g is true exactly for a failure, Lg exactly for a success.
         */
        @JvmStatic
        fun L5g(value: Any?): Boolean = value is GLVG5V5

        @JvmStatic
        fun Lg(value: Any?): Boolean = value !is GLVG5V5

    }

}
