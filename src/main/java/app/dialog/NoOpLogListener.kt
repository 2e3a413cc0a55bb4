/*
 * Being an object, one stateless instance serves every registration.
 */
package app.dialog

import e.b.a.f_2

/**
 * Hears the rating prompt's rating and does nothing with it.
 */
object NoOpLogListener : f_2.Listener {
    override fun onRating(rating: Float) {}
}
