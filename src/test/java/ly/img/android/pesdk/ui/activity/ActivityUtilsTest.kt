/*
 * Drives the editor's base activity under Robolectric through its launch, restore, result and
 * permission paths. A test builds a launch intent with TestBuilder and a settings list, starts the
 * activity from it, and then checks the state handler, the saved state, the themed inflater
 * context, the result callbacks and the started intents. A launch without settings must fail with
 * the builders' message. A recreated activity must take its settings from the saved state, not
 * from the intent. Starting through the builder asks only for the permissions not yet granted, and
 * starts the editor once they are granted.
 */
package ly.img.android.pesdk.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import core.EditorMode
import ly.img.android.pesdk.backend.model.state.ColorAdjustmentSettings
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.backend.model.state.manager.StateHandler
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import permissions.PermissionUtils

@RunWith(RobolectricTestRunner::class)
class ActivityUtilsTest {

    /** The builder surface the editor builders use, for an activity of the test's choosing. */
    class TestBuilder(activity: Activity, activityClass: Class<out Activity>) : ActivityBuilder(activity, activityClass) {
        /**
         * apply returns the builder itself, so a test can chain the settings list straight into
         * launchIntent.
         */
        fun withSettings(list: SettingsList) = apply { putSettingsList(list) }
        fun launchIntent(): Intent = getIntent()
    }

    /**
     * setup() takes a plain Activity through create, start and resume; its shadow records what is
     * started from it.
     */
    private fun host(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Sets gamma to a value a test can recognise, so that reading it back from the editor's state
     * handler shows where that state came from.
     */
    private fun launchIntent(gamma: Float): Intent {
        val list = SettingsList(EditorMode.PESDK)
        list.getSettingsModel(ColorAdjustmentSettings::class.java).gamma = gamma
        return TestBuilder(host(), ActivityUtils::class.java).withSettings(list).launchIntent()
    }

    @Test
    fun anIntentWithoutSettingsIsRefusedWithTheBuildersMessage() {
        // create() has to throw; if it returns, fail ends the test.
        try {
            Robolectric.buildActivity(ActivityUtils::class.java, Intent()).create()
            fail("started without settings")
        } catch (e: RuntimeException) {
            // Robolectric can wrap what onCreate throws, so the sequence follows each cause until
            // it is null and the last one holds the builder's message.
            assertEquals(
                "Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder",
                generateSequence<Throwable>(e) { it.cause }.last().message
            )
        }
    }

    @Test
    fun theStateHandlerComesFromTheLaunchSettingsThenFromTheSavedState() {
        val controller = Robolectric.buildActivity(ActivityUtils::class.java, launchIntent(1.5f)).setup()
        val activity = controller.get()
        val settings = activity.stateHandler.getStateModel(ColorAdjustmentSettings::class.java)
        assertEquals(1.5f, settings.gamma)
        // A null saved state on the first start means the gamma of 1.5 came from the launch
        // intent.
        assertNull(activity.savedState)

        // Views inflated with a themed inflater still reach the editor and its state.
        val themed = ActivityUtils.createInflater(activity, android.R.attr.alertDialogTheme).context
        // The themed context is a wrapper, not the activity, yet through EditorContext it still
        // leads back to the same activity and state handler.
        assertNotSame(activity, themed)
        assertSame(activity, (themed as EditorContext).getActivityUtils())
        assertSame(activity.stateHandler, StateHandler.findInViewContext(themed))

        // A recreated editor keeps the edits made so far, not the launch values.
        settings.gamma = 0.5f
        // recreate() saves the instance state and builds a new instance; the gamma of 0.5 must win
        // over the 1.5 in the intent.
        controller.recreate()
        val recreated = controller.get()
        assertTrue(recreated.savedState != null)
        assertEquals(0.5f, recreated.stateHandler.getStateModel(ColorAdjustmentSettings::class.java).gamma)
    }

    @Test
    fun startForResultHandsTheResultToItsCallbackOnce() {
        val activity = Robolectric.buildActivity(ActivityUtils::class.java, launchIntent(1f)).setup().get()
        val results = ArrayList<Pair<Int, Intent?>>()
        val pick = Intent(Intent.ACTION_PICK)
        activity.startForResult(pick) { resultCode, data -> results += resultCode to data }

        // peek reads the start without removing it from the shadow's queue.
        val started = shadowOf(activity).peekNextStartedActivityForResult()
        assertSame(pick, started.intent)
        val data = Intent().putExtra("picked", 3)
        // receiveResult answers with the request code the activity gave this intent, so the
        // callback registered for it runs.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, data)
        assertEquals(listOf(Activity.RESULT_OK to data), results)

        // A second answer to the same request code is not the callback's any more.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null)
        // The count stays at 1, so the callback is dropped after its first answer.
        assertEquals(1, results.size)
    }

    @Test
    fun onlyPermissionsNotGrantedYetAreAskedForBeforeStarting() {
        val host = host()
        // With CAMERA granted, RECORD_AUDIO is the only permission still missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val builder = TestBuilder(host, ActivityUtils::class.java)

        builder.startActivity(host, 7, arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO))
        // Null means that no recorded start so far targets ActivityUtils.
        assertNull("started although a permission is missing", nextEditorStart(host))
        val request = shadowOf(host).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions)

        // Granting it starts the editor with the request code of the caller.
        PermissionUtils.onResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // The grant starts the editor with the code 7 given at the call, not with the permission
        // request's own code.
        assertEquals(7, nextEditorStart(host)?.requestCode)

        // With everything granted it starts at once.
        builder.startActivity(host, 8, arrayOf(Manifest.permission.CAMERA))
        // With nothing missing, no permission request is recorded before the start with code 8.
        assertEquals(8, nextEditorStart(host)?.requestCode)
    }

    /** The next start of the editor; Robolectric records permission requests as starts as well. */
    private fun nextEditorStart(host: Activity) =
        generateSequence { shadowOf(host).nextStartedActivityForResult }
            .firstOrNull { it.intent.component?.className == ActivityUtils::class.java.name }
}
