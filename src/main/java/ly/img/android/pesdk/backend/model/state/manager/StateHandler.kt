package ly.img.android.pesdk.backend.model.state.manager

import kotlin.reflect.KProperty
import ly.img.android.pesdk.backend.operator.rox.RoxGlOperation

/** Holds one instance of each settings class, made on its first request. */
class StateHandler {

    private val states = HashMap<Class<*>, Any>()

    /**
     * Synchronized, so two threads asking for one type at once get the same instance.
     */
    @Synchronized
    operator fun <T : Any> get(type: Class<T>): T =
        type.cast(states.getOrPut(type) { type.getDeclaredConstructor().newInstance() })
}

/** Resolves settings of one type from the state handler bound to an operation, on each call. */
class StateHandlerResolver<T : Any>(private val operation: RoxGlOperation, private val type: Class<T>) : () -> T {

    /**
     * This reads stateHandler on every call, so it throws until the host has bound one.
     */
    override fun invoke(): T = operation.stateHandler[type]

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = invoke()
}

/** Settings of type [T] for this operation, as a property delegate or as the initializer of `lazy`. */
inline fun <reified T : Any> RoxGlOperation.stateHandlerResolve() = StateHandlerResolver(this, T::class.java)
