package unnamed

private class NodeWalker(private val owner: NodeOwner) {
    // Yields the owner of every Marker node reachable from the current state.
    fun children(): Sequence<NodeOwner> = sequence {
        val head = owner.state()
        if (head is Marker) {
            yield(head.owner)
        } else if (head is Removed) {
            head.list()?.let { listHead ->
                var n = listHead.rawNext() as LinkedNode
                while (n != listHead) {
                    if (n is Marker) {
                        yield(n.owner)
                    }
                    n = n.next()
                }
            }
        }
    }
}
