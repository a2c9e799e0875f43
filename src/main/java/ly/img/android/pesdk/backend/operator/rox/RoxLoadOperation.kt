package ly.img.android.pesdk.backend.operator.rox

import android.net.Uri
import android.opengl.GLES20.GL_LINEAR
import app.geometry.MultiRect
import app.render.FrameTexture
import app.render.GlTexture
import app.render.TiledImageTexture
import ly.img.android.opengl.canvas.GlObject
import ly.img.android.opengl.canvas.GlRect
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import requests.RenderRequest
import resources.R
import kotlin.math.min
import kotlin.math.roundToInt

/** the image loader render operation, provides the shared preview texture */
open class RoxLoadOperation : RoxGlOperation() {

	companion object {
		/** the provider for the shared preview texture */
		private val sharedPreviewTexture = GlObject.Holder { null as FrameTexture? }

		/** the shared preview texture, null if not set */
		var previewTexture: FrameTexture? by sharedPreviewTexture
	}

	// helpers
	/** is the operation released */
	private var released = false

	/** is the image source fully loaded */
	private var imageLoaded = false

	/** was the last request served from the cached source texture */
	private var sourceTextureReady = false

	/** is the first successful render still to be reported to the [LoadState] */
	private var pendingLoad = true

	/** the last seen source, compare to decide if the [sourceTileTexture] need refresh */
	private var lastSourceUri: Uri? = null

	/** the source tile texture */
	private lateinit var sourceTileTexture: TiledImageTexture

	/** the memory estimation factor */
	private val estimatedMemoryFactor = 1f

	/** the preview shape, created on setup */
	private val previewShape by SetupInit { GlRect() }

	// states
	private val loadState by lazy { stateHandler.getStateModel(LoadState::class.java) }
	private val saveState by lazy { stateHandler.getStateModel(EditorSaveState::class.java) }
	private val loadSettings by lazy { stateHandler.getStateModel(LoadSettings::class.java) }

	/** do the operation */
	override fun doOperation(requested: RenderRequest): GlTexture {
		val sourceTexture = sourceTextureAsRequestedOrNull(requested)
		if (sourceTexture != null) {
			sourceTextureReady = true
			// When a cached texture serves a preview, the thumbnail is filled from it with a
			// square region whose side is the shorter edge, e.g. 1080x720 gives 720x720.
			if (requested.isPreviewMode) previewTexture?.apply {
				val bounds = MultiRect.obtainWithInts(0, 0, requested.width, requested.height)
				val minSize = min(bounds.width, bounds.height)
				bounds.setEdgeBounds(minSize, minSize, null)
				copyFrom(sourceTexture, bounds, requested.width, requested.height)
				bounds.releaseToPool()
			}
			return sourceTexture
		}

		//if last load failed retry now
		if (!requested.isPreviewMode && !imageLoaded) flagAsIncomplete()
		//if texture was updated
		if (sourceTextureReady) {
			sourceTextureReady = false
			// The first render after a cached request re-checks the load state; only a fully
			// loaded image (not video or broken) counts as loaded.
			imageLoaded = sourceTileTexture.isLoaded() && loadState.getSourceType() === LoadState.SourceType.IMAGE
		}

		if (!requested.isPreviewMode) {
			if (!sourceTileTexture.isLoaded()) updateSource()
		} else if (released) {
			released = false
		}

		val texture = FrameTexture.createTemp(requested.width, requested.height).apply {
			setFilter(GL_LINEAR)
		}

		// A failed region render is flagged for retry; only the first success after a source
		// change calls markPreloaded.
		if (!sourceTileTexture.renderRegion(requested.region, texture, !requested.isPreviewMode)) {
			flagAsIncomplete()
		} else if (pendingLoad) {
			pendingLoad = false
			loadState.markPreloaded()
		}

		if (requested.isPreviewMode) previewTexture?.apply {
			val bounds = MultiRect.obtainCopy(requested.region)
			val minSize = min(bounds.width, bounds.height)
			bounds.setEdgeBounds(minSize, minSize, null)
			sourceTileTexture.renderRegion(bounds, this, false)
			bounds.releaseToPool()
		}

		// Without caching, the operation stays dirty and renders again next time.
		if (!getCanCache()) flagAsDirty()
		return texture
	}


	open fun updateSource() {
		if (::sourceTileTexture.isInitialized) {
			val sourcePath = loadSettings.source
			if (lastSourceUri != sourcePath) {
				when (loadState.getSourceType()) {
					LoadState.SourceType.BROKEN -> {
						val source = ImageSource.create(R.drawable.imgly_broken_or_missing_file)
						sourceTileTexture.setImageSource(source, false)
					}
					// Video sources get no image source here and never count as loaded.
					LoadState.SourceType.VIDEO -> imageLoaded = false
					else -> {
						imageLoaded = true
						val source = ImageSource.create(loadSettings.source)
						sourceTileTexture.setImageSource(source, saveState.isExporting)
						setCanCache(true)
					}
				}
				// The next successful render reports the preload again.
				pendingLoad = true
				lastSourceUri = sourcePath
			}
		}
	}

	/** the memory estimation factor */
	override fun getEstimatedMemoryConsumptionFactor(): Float = estimatedMemoryFactor

	override fun glSetup(): Boolean {
		if (!::sourceTileTexture.isInitialized) {
			sourceTileTexture = TiledImageTexture().apply {
				setUpdateCallback {
					// Tile updates during an export do not trigger a re-render.
					if (!saveState.isExporting) flagAsDirty()
				}
			}

			// The thumbnail is 72 units square scaled by density, e.g. density 2 gives 144x144.
			previewTexture = FrameTexture((uiDensity * 72f).roundToInt(), (72f * uiDensity).roundToInt()).apply {
				setFilter(GL_LINEAR)
			}
		}
		// Setup reports failure until the source is known.
		return if (loadState.isSourceKnown) {
			updateSource()
			true
		} else false
	}

	override fun onRelease() {
		super.onRelease()
		released = true
	}
}
