/*
 * The unused type parameters are Nothing, and covariance lets each subclass stand for any
 * ExportOutcome<R, P, E>.
 */
package outcome

/**
 * One emission of an export flow: progress while it runs, then either the result or the error.
 */
sealed class ExportOutcome<out R, out P, out E>

class OutcomeProgress<out P>(val value: P?) : ExportOutcome<Nothing, P, Nothing>()

class OutcomeSuccess<out R>(val value: R) : ExportOutcome<R, Nothing, Nothing>()

class OutcomeFailure<out E>(val error: E?) : ExportOutcome<Nothing, Nothing, E>()
