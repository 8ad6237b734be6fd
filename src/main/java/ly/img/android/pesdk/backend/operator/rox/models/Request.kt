package ly.img.android.pesdk.backend.operator.rox.models

/** A request to the operation before, taken from a small pool and given back with [recycle]. */
class Request private constructor() : Requested(0, 0) {

    fun recycle() {
        synchronized(pool) {
            // At most 8 requests are kept, and any beyond that are dropped. A recycled request
            // must not be used again, because it may be handed out with a new size.
            if (pool.size < POOL_SIZE) pool.addLast(this)
        }
    }

    companion object {
        private const val POOL_SIZE = 8
        private val pool = ArrayDeque<Request>()

        /** A request for the source of an operation asked for [requested], of the same size. */
        @JvmStatic
        fun generateSourceRequest(requested: Requested): Request {
            // The pool is shared across threads, so both taking and giving back happen under its
            // lock.
            val request = synchronized(pool) { pool.removeLastOrNull() } ?: Request()
            request.width = requested.width
            request.height = requested.height
            return request
        }
    }
}
