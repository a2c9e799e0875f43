package app.immutable

import e1.l_2
import f1.d_2
import g1.b_2

/**
 * Factories expose only the interfaces, keeping implementation types out of callers' signatures.
 */
fun <E> persistentListOf(): PersistentList<E> = l_2.b()

fun <E> persistentSetOf(): PersistentSet<E> = b_2.w.a()

fun <K, V> persistentMapOf(): PersistentMap<K, V> = d_2.B.a()
