/*
 * Three named states a coroutine step can report, with no behaviour.
 */
package app.coroutine.state

enum class CoroutineState {
    COROUTINE_SUSPENDED,
    UNDECIDED,
    RESUMED
}
