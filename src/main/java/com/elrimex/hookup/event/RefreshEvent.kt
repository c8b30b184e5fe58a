/*
 * Has no fields, so receivers can tell it apart only by type.
 */
package com.elrimex.hookup.event

class RefreshEvent
