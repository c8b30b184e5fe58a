/*
 * Carries one Type value; as a plain class, instances compare by reference.
 */
package com.elrimex.hookup.event

class HintEvent(val type: Type) {
    enum class Type {
        CLOSE_MESSAGE, CLOSE_VISITOR, OPEN_MESSAGE, OPEN_VISITOR, INCOMING_MESSAGE, INCOMING_VISITOR
    }
}
