package com.aldabex.take.notes.utils

import kotlin.reflect.KProperty

/*
Lazy object that ensures only one object is initialized per thread
 return the initialized object
*/
internal class ThreadLocalLazy<T>(val initializer: () -> T) {
    private val threadLocal = object : ThreadLocal<T>() {
        override fun initialValue(): T = initializer()
    }

    /**
     * Each thread runs initializer on its first read, then keeps getting its own instance.
     */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = threadLocal.get()!!
}
