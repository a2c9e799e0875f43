/*
 * Read-only collection marker that the immutable list and set interfaces extend.
 */
package app.immutable

interface ImmutableCollection<out E> : Collection<E>
