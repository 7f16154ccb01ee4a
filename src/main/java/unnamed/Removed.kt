package unnamed

/** A state whose nodes were moved to a list; list() is that list's head. */
interface Removed {
    fun list(): LinkedNode?
}
