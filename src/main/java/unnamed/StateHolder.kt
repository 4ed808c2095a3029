package unnamed

/**
 * Per-screen state holder that HomeIndexActivity keeps; it holds nothing yet.
 */
class StateHolder
