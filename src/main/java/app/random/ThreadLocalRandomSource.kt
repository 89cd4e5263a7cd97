/*
 * Supplies each calling thread its own java.util.Random from c(), created on that thread's first
 * call and reused afterwards.
 */
package app.random

import java.util.Random

class ThreadLocalRandomSource internal constructor() : tc.a_2() {

    private val implStorage = ImplStorage()

    override fun c(): java.util.Random = implStorage.get()

    /**
     * Holds one [Random] per thread.
     */
    private class ImplStorage : ThreadLocal<Random>() {
        override fun initialValue(): Random = Random()
    }

}
