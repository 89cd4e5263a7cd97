package app.random

import java.io.Serializable

abstract class RandomSource 
{
  abstract fun nextBits(): Int

  /**
   * Shared [RandomSource] that delegates to the platform-provided instance.
   */
  companion object Default : RandomSource(), Serializable {
    /**
     * Resolved once at companion initialization; nextBits always forwards here.
     */
    private val implementation: RandomSource = lc.b_2.a.b()

    override fun nextBits(): Int {
      return implementation.nextBits()
    }

  }
}
