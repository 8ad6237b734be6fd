package ly.img.android.pesdk.backend.operator.rox.models

/** The size of a result that an operation is asked for. */
open class Requested(width: Int, height: Int) {

    var width = width
        /**
         * Only subclasses may change the size. Request does so each time it is reused.
         */
        protected set

    var height = height
        protected set
}
