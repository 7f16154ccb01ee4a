package unnamed

/** Owns a chain of nodes; state() is its current head. */
interface NodeOwner {
    fun state(): Any?
}
