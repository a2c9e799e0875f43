/*
 * Top-level factories that each return a persistent list, set or map from its own implementation
 * class.
 */
package app.immutable

import e1.PersistentVector
import f1.PersistentOrderedMap
import g1.PersistentOrderedSet

fun <E> persistentListOf(): PersistentList<E> = PersistentVector.b()

fun <E> persistentSetOf(): PersistentSet<E> = PersistentOrderedSet.w.a()

fun <K, V> persistentMapOf(): PersistentMap<K, V> = PersistentOrderedMap.B.a()
