package unnamed

/** A node of a circular linked list. */
interface LinkedNode {
    fun rawNext(): Any

    fun next(): LinkedNode
}
