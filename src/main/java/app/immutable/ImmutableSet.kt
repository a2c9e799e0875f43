/*
 * Read-only set that also counts as an immutable collection.
 */
package app.immutable

interface ImmutableSet<out E> : Set<E>, ImmutableCollection<E>
