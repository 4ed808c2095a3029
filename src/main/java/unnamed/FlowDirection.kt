package unnamed

/**
 * Only two values: ordinal 0 is TOP_DOWN and ordinal 1 is BOTTOM_UP.
 */
enum class FlowDirection {
    /** 自上而下流动 (Top to Bottom) */
    TOP_DOWN,

    /** 自下而上流动 (Bottom to Top) */
    BOTTOM_UP
}
