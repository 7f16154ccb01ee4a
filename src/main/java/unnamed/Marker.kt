package unnamed

/** A list node that marks its owner. */
interface Marker : LinkedNode {
    val owner: NodeOwner
}
