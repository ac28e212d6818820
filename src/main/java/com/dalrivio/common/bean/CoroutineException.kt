package com.dalrivio.common.bean

/**
 * Failure handed back through a coroutine continuation, its message shown to the user.
 */
class CoroutineException(message: String) : Exception(message)
