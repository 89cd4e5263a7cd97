package com.aldabex.take.notes.utils

// Creates a ThreadLocalLazy delegate from the initializer
internal fun <T> threadLocalLazy(initializer: () -> T) = ThreadLocalLazy(initializer)
