package unnamed

class ValueHolder(@JvmField val value: Value)
