/*
 * Hosts the photo and video editor screen: it builds its view from state models held by
 * stateHandler, routes back presses and tool navigation through UiStateMenu, and ends editing
 * either with a cancel result or with an export. The export path starts in startTrimCheck, which
 * queues ExportStateCheckTask on the worker thread; that calls handleStateReady, which either
 * reports the source unchanged or saves through EditorSaveState. Both branches end in
 * ExportResultTask, which builds the EditorResult and posts ProgressFinishAction to hide progress
 * and, if onExportResult agreed, send the result and finish. Results leave as a broadcast when
 * broadcastName is set, otherwise through setResult.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import broadcast.BroadcastUtils
import permissions.PermissionUtils as PermissionHelper
import editor.CodecFlags
import editor.EditorResult
import constant.OutputMode as ExportMode
import ly.img.android.pesdk.backend.model.state.EditorSaveState
import ly.img.android.pesdk.backend.model.state.EditorShowState
import ly.img.android.pesdk.backend.model.state.LayerListSettings
import ly.img.android.pesdk.backend.model.state.LoadSettings
import ly.img.android.pesdk.backend.model.state.LoadState
import ly.img.android.pesdk.backend.model.state.ProgressState
import ly.img.android.pesdk.backend.model.state.SaveSettings
import ly.img.android.pesdk.backend.model.state.SmartStickerConfig
import ly.img.android.pesdk.backend.model.state.TransformSettings
import ly.img.android.pesdk.backend.model.state.TrimSettings
import ly.img.android.pesdk.backend.model.state.VideoState
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import ly.img.android.pesdk.backend.operator.rox.RoxSaveOperation
import ly.img.android.pesdk.ui.model.state.UIConfigScreenOrientation
import ly.img.android.pesdk.ui.model.state.UiConfigAspect
import ly.img.android.pesdk.ui.model.state.UiConfigComposition
import ly.img.android.pesdk.ui.model.state.UiConfigMainMenu
import ly.img.android.pesdk.ui.model.state.UiConfigTheme
import ly.img.android.pesdk.ui.model.state.UiStateMenu
import ly.img.android.pesdk.ui.widgets.ConfirmOverlay
import ly.img.android.pesdk.ui.widgets.MessageOverlay
import ly.img.android.pesdk.utils.ImageCacheManager
import ly.img.android.pesdk.utils.ThreadUtils
import ly.img.android.pesdk.utils.TimeFormatter
import resources.LayoutIds
import resources.StringIds
import resources.ViewIds
import core.EditorMode
import core.Feature
import java.util.concurrent.TimeUnit

open class EditorActivity : ActivityUtils() {

    /**
     * Tools that showNextMenu opens one after another, in this order: the trim or composition
     * tool, the transform tool, then any trailing custom tool. The list is built once, on first
     * use, so later changes to trim or aspect state do not alter it. Each feature block catches
     * NoClassDefFoundError, so an editor built without that module just skips its entry.
     */
    private val toolList by lazy {
        ArrayList<String>().also { tools ->
            // Get all enabled tool menu item IDs
            try {
                if (stateHandler.isFeatureEnabled(Feature.TRIM)) {
                    // With composition enabled, the composition item is preferred when the main
                    // menu holds it, then the trim item; if neither is found, the composition id
                    // is still used. Without composition the id is always the trim id.
                    val trimToolId by lazy {
                        val toolItems = stateHandler[UiConfigMainMenu::class].toolList
                        if (stateHandler.isFeatureEnabled(Feature.COMPOSITION)) {
                            toolItems.findById("imgly_tool_composition")?.id
                                ?: toolItems.findById("imgly_tool_trim")?.id
                                ?: "imgly_tool_composition"
                        } else {
                            "imgly_tool_trim"
                        }
                    }
                    val trimSettings = stateHandler[TrimSettings::class]
                    when (trimSettings.trimMode) {
                        TrimSettings.TrimMode.ALWAYS -> {
                            // Trim mode always show the trim panel
                            tools.add(trimToolId)
                        }
                        TrimSettings.TrimMode.IF_NEEDED -> {
                            // In trim mode only if needed, check if the video has to be trimmed first
                            if (trimSettings.maxDuration >= 0L && stateHandler[VideoState::class].duration > trimSettings.maxDuration) {
                                tools.add(trimToolId)
                            }
                        }
                        else -> {
                        }
                    }
                }
            } catch (_: NoClassDefFoundError) {
                // Ignore if lib is missing
            }
            try {
                if (stateHandler.isFeatureEnabled(Feature.TRANSFORM)) {
                    when (stateHandler[UiConfigAspect::class].toolVisibility) {
                        UiConfigAspect.ToolVisibility.SHOW_TOOL_ALWAYS -> tools.add(UiConfigMainMenu.getTransformToolId())
                        // In this mode transform is listed only when TransformSettings reports
                        // isAspectModified.
                        UiConfigAspect.ToolVisibility.SHOW_TOOL_WHEN_CROP_UNMATCHED -> {
                            if (stateHandler.getStateModel(TransformSettings::class.java).isAspectModified) {
                                tools.add(UiConfigMainMenu.getTransformToolId())
                            }
                        }
                        else -> {
                        }
                    }
                }
            } catch (_: NoClassDefFoundError) {
                // Ignore
            }
            // Get additional custom tool items
            stateHandler[UiConfigMainMenu::class].getTrailingToolId()?.apply {
                tools.add(this)
            }
        }
    }
    /**
     * Index into toolList of the next tool showNextMenu opens; it only grows, so each tool is
     * opened at most once per activity instance.
     */
    private var menuItemIndex = 0
    private lateinit var rootView: View

    protected open val contentLayoutId: Int = LayoutIds.editorLayout
    private lateinit var menuState: UiStateMenu
    /**
     * A single task instance is reused for every export request; it stops early while
     * EditorSaveState is still exporting.
     */
    private var exportTask: ThreadUtils.Task = ExportStateCheckTask("startExport${System.identityHashCode(null)}", this)

    /**
     * Use this method to setup the activity view
     */
    open fun setupView() {
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(stateHandler[UiConfigTheme::class].theme)

        stateHandler[LayerListSettings::class].prepareForEditor()

        // Show the layout with the matching layout id
        setContentView(contentLayoutId)

        // Falls back to the window's decor view when the layout has no root view id; every overlay
        // in this class is shown on rootView.
        rootView = findViewById<View>(ViewIds.rootView)
            ?: window.decorView
        menuState = stateHandler[UiStateMenu::class]
        // Registers this activity for state callbacks; onDestroy unregisters it.
        stateHandler.registerCallback(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // State is restored and the orientation applied before super.onCreate, so
        // applyScreenOrientation reads requestedOrientation before the activity is set up.
        restoreState(savedInstanceState)
        applyScreenOrientation()
        super.onCreate(savedInstanceState)
        setupView()

        // Only a fresh start marks the editor ready; after a recreation markReady is not called
        // again.
        if (savedState == null) {
            stateHandler[EditorShowState::class].markReady()
        }
    }

    override fun onResume() {
        super.onResume()
        RoxSaveOperation.onEditorResumed()
        // Errors from the optional smart sticker module, missing classes included, are swallowed
        // so they do not stop onResume; onPause treats stopProvider the same way.
        try {
            stateHandler[SmartStickerConfig::class].startProvider()
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            stateHandler[SmartStickerConfig::class].stopProvider()
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
        RoxSaveOperation.onEditorPaused()
        // Releases the shared image cache whenever the editor leaves the foreground.
        ImageCacheManager.instance().release()
    }

    override fun onDestroy() {
        stateHandler.unregisterCallback(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // A back press goes first to ConfirmOverlay.dismissFrom; only when it returns false does
        // the menu act: close when currentToolData.id equals currentToolId, cancel when the panel
        // is cancelable, otherwise accept.
        if (!ConfirmOverlay.dismissFrom(rootView)) {
            when {
                menuState.currentToolData.id == menuState.currentToolId -> menuState.onCloseClicked()
                menuState.currentPanel.isCancelable -> menuState.onCancelClicked()
                else -> menuState.onAcceptClicked()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results are also passed to PermissionHelper, which handleStateReady uses to request
        // storage access.
        PermissionHelper.onResult(requestCode, permissions, grantResults)
    }

    protected open fun hideMenu() {
        menuState.leaveTool(false)
    }

    protected open fun showMenu() {
        menuState.leaveTool(true)
    }

    /**
     * Asks for confirmation if there are changes, then cancels the editor.
     */
    protected open fun handleDone() {
        val handler = stateHandler
        // The flag checked is 1 when reverting is allowed and 0 otherwise; when it is set the user
        // must confirm the discard before cancelAndFinish runs.
        if (handler.isFlagSet(if (handler[UiConfigMainMenu::class].isRevertAllowed) 1 else 0)) {
            ConfirmOverlay(this)
                .setResultListener { result: Boolean -> if (result) cancelAndFinish() }
                .show(
                    rootView,
                    message = getString(
                        if (editorMode === EditorMode.VESDK) StringIds.discardVideoChangesMessage else StringIds.discardPhotoChangesMessage
                    )
                )
        } else {
            cancelAndFinish()
        }
    }

    /**
     * Resets the visible layer unless reverting is allowed.
     */
    protected open fun hideLayerList(layerListSettings: LayerListSettings) {
        // When reverting is allowed the active layer is kept; otherwise setting activeLayer to
        // null leaves no layer selected.
        if (stateHandler[UiConfigMainMenu::class].isRevertAllowed) {
            return
        }
        layerListSettings.let {
            it.activeLayer = null
        }
    }

    /**
     * Tells the editor, if the result have to be shown
     *
     * @param result with the information about the export
     * @return returns if the result should be shown
     */
    open fun onExportResult(result: EditorResult): Boolean {
        // Returning false keeps the editor open: ExportResultTask then skips markLoaded, and
        // ProgressFinishAction only hides the progress.
        return true
    }

    /**
     * finish the Editor
     */
    protected open fun finishEditing() {
        finish()
    }

    /**
     * Called before the export mode is evaluated, does nothing by default.
     */
    open fun onBeforeExport(stateHandler: StateHandler) {
    }

    /**
     * Builds the editor result in a task and reports it.
     */
    open fun startExportTask(sourceUri: Uri?, resultUri: Uri?, editorFinished: Boolean) {
        // editorFinished becomes the result status: true gives EXPORT_DONE, false gives
        // DONE_WITHOUT_EXPORT.
        ExportResultTask(
            "OnResultSaving" + System.identityHashCode(null),
            editorFinished,
            this,
            sourceUri,
            resultUri
        ).start()
    }

    /**
     * Checks if the videolength matches the min-/maximum video-length and shows
     * a alert if it does not.
     *
     * @return true if its (in the defined bounds) or false if it's not
     */
    private fun checkTrimDuration(): Boolean {
        val loadState = stateHandler[LoadState::class]
        // Only video sources are checked; any other source passes.
        if (loadState.getSourceType() === LoadState.SourceType.VIDEO) {
            val trimSettings = stateHandler[TrimSettings::class]
            // Durations are in nanoseconds, as passed to TimeFormatter, and a negative maxDuration
            // disables the upper bound.
            if (trimSettings.maxDuration >= 0L && trimSettings.duration > trimSettings.maxDuration) {
                // When showShortVideoAlert has already shown its message, the too-long dialog is
                // not stacked on top; the export is blocked in both cases because false is
                // returned.
                if (!showShortVideoAlert(false)) {
                    ConfirmOverlay(this)
                        .setResultListener { result: Boolean ->
                            if (result) {
                                // Confirming the too-long dialog opens the composition tool.
                                menuState.selectToolById(
                                    "imgly_tool_composition"
                                )
                            }
                        }
                        .show(
                            rootView,
                            getString(StringIds.videoTooLongTitle),
                            getString(
                                StringIds.videoTooLongMessage,
                                TimeFormatter.format(
                                    trimSettings.maxDuration, TimeUnit.NANOSECONDS
                                )
                            ),
                            getString(StringIds.videoTooLongConfirm), getString(
                                StringIds.videoTooLongCancel
                            )
                        )
                }
                return false
            }
        }
        return true
    }

    protected open fun startTrimCheck() {
        try {
            if (checkTrimDuration()) {
                // Orientation stays locked while the export runs; requestStoragePermission
                // restores the configured value through applyScreenOrientation.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                // The save-state check and the export decision run on the worker thread through
                // the shared exportTask.
                ThreadUtils.getWorkerThread().addTask(exportTask)
            }
        } catch (_: NoClassDefFoundError) {
            // Ignored if the video classes are missing
        }
    }

    private fun cancelAndFinish() {
        val handler = stateHandler
        val loadSettings = handler[LoadSettings::class]
        // The product, source and settings dump are captured before clearStates is called, so the
        // result reflects the edit.
        val resultData = EditorResult.Builder(EditorResult.ResultStatus.CANCELED)
        resultData.setProduct(handler.product)
        resultData.setSourceUri(loadSettings.source)
        resultData.setSettingsList(handler.createSettingsListDump())
        handler.clearStates()

        // sendResult either broadcasts or sets the activity result before finish closes the
        // editor.
        sendResult(resultData)
        finish()
    }

    /**
     * Informs the user that the storage permission has to be granted manually.
     */
    protected open fun requestStoragePermission() {
        // Re-applies the configured orientation, lifting the lock set in startTrimCheck.
        applyScreenOrientation()
        // If Android wants a rationale shown, a toast explains the need; otherwise a dialog offers
        // to open this app's details page in system settings.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            Toast.makeText(this, getString(StringIds.storagePermissionRationale), Toast.LENGTH_LONG).show()
        } else {
            ConfirmOverlay(this)
                .setResultListener { result: Boolean ->
                    if (result) {
                        val intent = Intent()
                        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                        intent.data = Uri.fromParts("package", packageName, null)
                        startActivity(intent)
                    }
                }
                .show(
                    rootView,
                    getString(StringIds.permissionSettingsTitle),
                    getString(StringIds.permissionSettingsMessage),
                    getString(StringIds.permissionSettingsConfirm), getString(
                        StringIds.permissionSettingsCancel
                    )
                )
        }
    }

    protected open fun showNextMenu() {
        // With reverting allowed, no tool is opened automatically.
        if (stateHandler[UiConfigMainMenu::class].isRevertAllowed) {
            return
        }
        // Past the end of toolList the call does nothing, so extra calls have no effect.
        toolList.getOrNull(menuItemIndex)?.also {
            menuState.selectToolById(it)
            menuItemIndex++
        }
    }

    open fun sendResult(resultData: EditorResult.Builder) {
        // With a broadcast name set, the result goes out as a broadcast guarded by
        // broadcastPermission, and setResult is not called.
        if (broadcastName != null) {
            val intent = resultData.toIntent()
            intent.action = broadcastName
            sendBroadcast(intent, broadcastPermission)
            return
        }
        // Both finished statuses map to RESULT_OK and CANCELED maps to RESULT_CANCELED; any other
        // status returns without setting a result.
        when (resultData.status) {
            EditorResult.ResultStatus.EXPORT_DONE -> (Activity.RESULT_OK)
            EditorResult.ResultStatus.DONE_WITHOUT_EXPORT -> (Activity.RESULT_OK)
            EditorResult.ResultStatus.CANCELED -> (Activity.RESULT_CANCELED)
            else -> return
        }.also {
            setResult(it, resultData.toIntent())
        }
    }

    protected open fun applyScreenOrientation() {
        val orientation = stateHandler[UIConfigScreenOrientation::class]
        val screen = orientation.mode
        with(orientation) {
            // manifestValue is captured only while it is still null; since onCreate calls this
            // before super.onCreate, the value read is the orientation requested at launch.
            if (manifestValue == null) {
                manifestValue = requestedOrientation
                // A manifest orientation that conflicts with a non-MANIFEST mode is rejected.
                // Example: manifest portrait with mode landscape throws; an unspecified manifest
                // value, mode MANIFEST, or equal values all pass.
                if (manifestValue != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                    && screen != UIConfigScreenOrientation.Mode.MANIFEST
                    && screen.value != manifestValue
                ) {
                    throw RuntimeException("You have specified an orientation in the manifest, that differs the value in the settings. Please remove the orientation from the manifest")
                }
            }

            val orientationType = when (screen) {
                // MANIFEST mode reuses the captured value, or the current request when none was
                // captured.
                UIConfigScreenOrientation.Mode.MANIFEST -> manifestValue
                    ?: requestedOrientation
                else -> screen.value
            }
            // requestedOrientation is assigned only when the value differs from the current one.
            if (orientationType != requestedOrientation) {
                requestedOrientation = orientationType
            }
        }
    }

    open fun checkVideoLength() {
        showShortVideoAlert(true)
    }

    /**
     * Shows an alert if the video is too short and no clips can be added.
     *
     * @return true if the alert was shown
     */
    open fun showShortVideoAlert(triggerCallback: Boolean): Boolean {
        // Only the video editor checks, and only while LoadState reports the source as not known.
        if (editorMode === EditorMode.VESDK
            && !stateHandler[LoadState::class].isSourceKnown
        ) {
            val trimSettings = stateHandler[TrimSettings::class]
            val videoDuration = stateHandler[VideoState::class].duration

            // Example: with minDuration 2 s and a 1 s video the check fails; if composition is
            // enabled and adding clips is allowed, no alert is shown and false is returned.
            if (videoDuration < trimSettings.minDuration) {
                var hadCompositionAccess = false
                try {
                    val composition = stateHandler[UiConfigComposition::class]
                    hadCompositionAccess = stateHandler.isFeatureEnabled(Feature.COMPOSITION)
                            && composition.allowAddVideoClips
                } catch (_: NoClassDefFoundError) {
                    // Without the composition classes the alert is shown
                }
                // Confirming the message cancels the editor through cancelAndFinish.
                if (!hadCompositionAccess) {
                    MessageOverlay(this@EditorActivity)
                        .setListener { result: Boolean ->
                            if (result) {
                                cancelAndFinish()
                            }
                        }.show(
                            getString(StringIds.videoTooShortTitle),
                            getString(
                                StringIds.videoTooShortMessage,
                                TimeFormatter.format(trimSettings.minDuration, TimeUnit.NANOSECONDS)
                            ), rootView
                        )
                    return true
                }
            }
        }
        return false
    }

    /**
     * Notify if there is a critical error in the image/video
     */
    open fun showErrorAlert() {
        // Confirming the alert cancels the editor with a CANCELED result.
        MessageOverlay(this@EditorActivity)
            .setListener { result: Boolean ->
                if (result) {
                    cancelAndFinish()
                }
            }
            .show(
                getString(StringIds.somethingWentWrongTitle), getString(StringIds.somethingWentWrongMessage),
                rootView
            )
    }

    /**
     * Runs from ExportStateCheckTask once no export is in progress, and decides how the editor
     * finishes.
     */
    private fun handleStateReady(stateHandler: StateHandler) {
        var exportWithoutConfirmation = false
        val editorSaveState = stateHandler[EditorSaveState::class]

        if (broadcastName == null) {
            onBeforeExport(stateHandler)

            val saveSettings = stateHandler[SaveSettings::class]
            // EXPORT_ALWAYS exports, EXPORT_ONLY_SETTINGS_LIST never does, and EXPORT_IF_NECESSARY
            // exports only when hasEditedSettings reports edits.
            exportWithoutConfirmation = when (saveSettings.outputMode) {
                ExportMode.EXPORT_ALWAYS -> true
                ExportMode.EXPORT_ONLY_SETTINGS_LIST -> false
                ExportMode.EXPORT_IF_NECESSARY -> editorSaveState.hasEditedSettings(
                    false
                )
            }

            // Without an export the source URI doubles as the result URI, and the result is
            // reported as DONE_WITHOUT_EXPORT.
            if (!exportWithoutConfirmation) {
                val source = stateHandler[LoadSettings::class].source
                startExportTask(source, source, false)
            }
        }

        // In broadcast mode save runs even when exportWithoutConfirmation is false. The first
        // callback passed to save calls requestStoragePermission; the trailing one continues to
        // the export.
        if (broadcastName != null || exportWithoutConfirmation) {
            editorSaveState.save(this, { requestStoragePermission() }) {
                // On Android 13 and later with encoding enabled, storage access is requested
                // first; the export continues whether it is granted or denied.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && CodecFlags.isEncodeEnabled()) {
                    PermissionHelper.requestStorage(ActivityBuilder.ActivityDelegator(this@EditorActivity), PermissionHelper.STORAGE_PERMISSIONS, object : PermissionHelper.Callback {
                        override fun onGranted() {
                            exportWithState(editorSaveState, exportWithoutConfirmation)
                        }

                        override fun onDenied() {
                            exportWithState(editorSaveState, exportWithoutConfirmation)
                        }
                    })
                } else {
                    exportWithState(
                        editorSaveState,
                        exportWithoutConfirmation
                    )
                }
            }
        }
    }

    private fun exportWithState(editorSaveState: EditorSaveState, exportWithoutDialog: Boolean) {
        val handler = this.stateHandler
        // dispatchBroadcast is called before any export decision, including when nothing is
        // exported afterwards.
        BroadcastUtils.dispatchBroadcast(this, handler, broadcastName, broadcastPermission)

        // Runs the saving thread and updates the result object
        if (exportWithoutDialog) {
            // Only when exportWithoutDialog is set is anything exported; the callback hands the
            // source and saved URIs to startExportTask with editorFinished true.
            stateHandler[ProgressState::class].show()
            // Progress is shown before the export. It is hidden again by ProgressFinishAction once
            // the result task has run, or on EditorSaveState.EXPORT_ERROR when the export fails.
            editorSaveState.exportWithCallback(this@EditorActivity) { _, source: Uri?, result: Uri? ->
                this@EditorActivity.startExportTask(
                    source,
                    result,
                    true
                )
            }
        }
    }

    /**
     * Worker-thread entry of the export flow, queued by startTrimCheck.
     */
    private class ExportStateCheckTask(name: String, activity: EditorActivity) :
        ThreadUtils.Task(name) {
        private val activity: EditorActivity = activity

        override fun run() {
            val stateHandler = activity.stateHandler
            val saveState = stateHandler[EditorSaveState::class]

            // A request that arrives while EditorSaveState is still exporting is dropped with a
            // log entry instead of starting a second save.
            if (saveState.isExporting) {
                Log.e("EditorSDK", "Still in export")
                return
            }
            activity.handleStateReady(stateHandler)
        }
    }

    /**
     * Builds the export result and hands it to the activity.
     */
    protected class ExportResultTask(
        name: String,
        private val editorFinished: Boolean,
        private val activity: EditorActivity,
        private val sourceUri: Uri?,
        private val resultUri: Uri?
    ) : ThreadUtils.Task(name) {

        override fun run() {
            val resultData = EditorResult.Builder(
                if (editorFinished) EditorResult.ResultStatus.EXPORT_DONE else EditorResult.ResultStatus.DONE_WITHOUT_EXPORT
            )
            // The settings dump is taken when the task runs, not when it is created.
            resultData.setSettingsList(activity.stateHandler.createSettingsListDump())
            resultData.setSourceUri(sourceUri)
            resultData.setResultUri(resultUri)

            // Let the listener handle the resultData
            val finishSave = activity.onExportResult(resultData.build())

            // Only an accepted result marks the editor as loaded.
            if (finishSave) {
                activity.stateHandler[EditorShowState::class].markLoaded()
            }

            // Hiding the progress, sendResult and finish are posted to the main thread through
            // runOnMainThread.
            ThreadUtils.runOnMainThread(
                ProgressFinishAction(
                    activity, finishSave, resultData
                )
            )
        }
    }

    /**
     * Hides the progress and finishes the editor if requested.
     */
    protected class ProgressFinishAction(
        activity: EditorActivity, finish: Boolean,
        result: EditorResult.Builder
    ) : () -> Unit {
        private val activity: EditorActivity = activity
        private val finish: Boolean = finish
        private val result: EditorResult.Builder = result

        /**
         * The progress is hidden in every case; the result is sent and the activity finished only
         * when onExportResult returned true.
         */
        override fun invoke() {
            activity.stateHandler[ProgressState::class].hide()

            if (finish) {
                activity.sendResult(result)
                activity.finish()
            }
        }
    }
}
