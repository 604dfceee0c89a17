/*
 * Vector arithmetic operators for PointF. Each returns a new PointF and leaves the receiver
 * unchanged.
 */
package fr.zenberel.modules.common.extensions

import android.graphics.PointF

operator fun PointF.times(value: Float) = PointF(x*value, y*value)
operator fun PointF.unaryMinus() = PointF(-x, -y)
operator fun PointF.div(value: Float) = PointF(x/value, y/value)
operator fun PointF.minus(other: PointF) = PointF(x - other.x, y - other.y)
operator fun PointF.plus(other: PointF) = PointF(x + other.x, y + other.y)
/**
 * Example: (3,4) has length 5, giving (0.6,0.8). A zero-length point yields NaN components.
 */
val PointF.normalize get() = PointF(x/length(), y/length())
