package unnamed

class Boxing private constructor() {
    companion object {
        /**
         * Box a int as Integer.
         *
         * @param rawD the int to be boxed
         * @return Integer
         */
        @JvmStatic
        fun boxInt(rawD: Int): java.lang.Integer {
            // The constructor makes a new object on each call, so identity comparisons between
            // results fail.
            return java.lang.Integer(rawD)
        }

        /**
         * Box a boolean as Boolean.
         *
         * @param rawB the boolean to be boxed
         * @return Boolean
         */
        @JvmStatic
        fun boxBoolean(rawB: Boolean): Boolean? {
            // Kotlin autoboxing returns the shared TRUE or FALSE instance.
            return rawB
        }
    }
}
