/*
 * Looks up an audio asset by class and id, and throws RuntimeException instead of returning null
 * when it is missing.
 */
package app.util

import app.audio.AudioAsset
import kotlin.reflect.KClass
import ly.img.android.pesdk.backend.model.state.AssetConfig

@Suppress("UNCHECKED_CAST")
fun <T : AudioAsset> AssetConfig.requireAsset(classRef: KClass<T>, id: String) =
    (this.getAssetById(classRef.java, id)
        ?: throw RuntimeException("Does not found required Asset of type \"${classRef.java.simpleName}\" with id \"$id\" ")) as T
