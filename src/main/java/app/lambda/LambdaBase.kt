package app.lambda

import java.io.Serializable

// The arity is accepted but not kept.
abstract class LambdaBase(arity: Int) : Serializable {
    override fun toString(): String {
        var result = this::class.java.genericInterfaces[0].toString()
        if (result.startsWith("kotlin.jvm.functions."))
            // 21 is the length of "kotlin.jvm.functions.", so
            // "kotlin.jvm.functions.Function1<...>" becomes "Function1<...>".
            result = result.substring(21)
        return result
    }
}
