package ly.img.android.pesdk.ui.activity

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import editor.EditorResult
import permissions.PermissionUtils
import permissions.PermissionUtils.PermissionCallback
import ly.img.android.pesdk.backend.model.state.manager.SettingsList

/**
 * The launch Intent is this builder's only state. writeToParcel and CREATOR carry just that
 * Intent, so anything a subclass adds must be kept in Intent extras to survive parcelling.
 */
@Suppress("unused")
abstract class ActivityBuilder protected constructor(private val intent: Intent) : Parcelable {

  open fun getBroadcastName(): String? = intent.getStringExtra("BROADCAST_NAME")
  open fun getBroadcastPermission(): String? = intent.getStringExtra("BROADCAST_PERMISSION")

  protected fun getIntent(): Intent = intent

  override fun describeContents(): Int = 0

  protected constructor(activity: Activity, activityClass: Class<out Activity>)
      : this(Intent(activity, activityClass))

  /**
   * Reads back the Intent written by writeToParcel. The !! throws if the parcel held a null
   * Intent.
   */
  protected constructor(parcel: Parcel)
      : this(parcel.readParcelable(Intent::class.java.classLoader)!!)

  protected enum class ExtraKey {
    SETTINGS_LIST,
  }

  protected open fun getSettingsList(): SettingsList {
    val bundle = intent.getBundleExtra(ExtraKey.SETTINGS_LIST.name)
    val state = getSettingsFromBundle(bundle)

    // Thrown when putSettingsList was never called on this Intent, or the bundle has no "BUNDLE"
    // entry.
    return state ?: throw RuntimeException("Editor Started without Intent, please use CameraPreviewBuilder or PhotoEditorBuilder")
  }

  protected open fun putSettingsList(state: SettingsList): ActivityBuilder =
      apply {
        with(intent) {
          // Each call replaces any earlier settings bundle under the same key, so only the latest
          // settings are launched.
          removeExtra(ExtraKey.SETTINGS_LIST.name)
          putExtra(ExtraKey.SETTINGS_LIST.name, wrapSettingsInBundle(state))
        }
      }

  /**
   * Call this to start the activity.
   * @param context The activity from which the activity is started
   * @param requestCode the request code to identify the onActivityResult event.
   * @param permissions the permissions to check before starting.
   */
  open fun startActivity(context: Activity, requestCode: Int, permissions: Array<String>) =
      internalStartActivity(ActivityDelegator(context), requestCode, permissions)

  /**
   * Starts at once when hasPermissions passes. Otherwise it starts from ActivityPermissionCallback
   * after the grant, and does not start on denial.
   */
  protected fun internalStartActivity(delegator: ActivityDelegator, requestCode: Int, permissions: Array<String>) {
    val neededPermissions = filterNeededPermissions(delegator.getContext(), permissions)
    if (PermissionUtils.hasPermissions(delegator.getContext(), neededPermissions)) {
      delegator.startActivityForResult(intent, requestCode)
    } else {
      PermissionUtils.requestPermissions(
          delegator,
          neededPermissions,
          ActivityPermissionCallback(delegator, this, requestCode)
      )
    }
  }

  class ActivityDelegator {

    private val activity: Activity?
    private val fragment: Fragment?
    private val supportFragment: androidx.fragment.app.Fragment?

    private val permissionCallback: PermissionCallback?

    constructor(activity: Activity) {
      this.activity = activity
      this.fragment = null
      this.supportFragment = null

      // The caller gets denial and grant notices only if its activity implements
      // PermissionCallback. Otherwise they are dropped.
      this.permissionCallback = if (activity is PermissionCallback) activity else null
    }

    /**
     * For fragments this falls back to the host activity. The !! throws when none is available,
     * such as a detached fragment.
     */
    @Suppress("DEPRECATION")
    fun getContext(): Context = (activity ?: fragment?.activity ?: supportFragment?.activity)!!

    fun notifyPermissionDenied() = permissionCallback?.onPermissionDenied()

    fun notifyPermissionGranted() = permissionCallback?.onPermissionGranted()

    fun requestPermissions(permissions: Array<String>, requestCode: Int) {
      @Suppress("DEPRECATION")
      when {
        activity != null -> activity.requestPermissions(permissions, requestCode)

        fragment != null -> fragment.requestPermissions(permissions, requestCode)

        else -> supportFragment!!.requestPermissions(permissions, requestCode)
      }
    }

    @Suppress("DEPRECATION")
    fun startActivityForResult(intent: Intent?, requestCode: Int) = when {
      activity != null -> activity.startActivityForResult(intent, requestCode)

      fragment != null -> fragment.startActivityForResult(intent, requestCode)

      else -> supportFragment!!.startActivityForResult(intent, requestCode)
    }
  }

  private class ActivityPermissionCallback(
      private val delegator: ActivityDelegator,
      private val builder: ActivityBuilder,
      private val requestCode: Int
  ) : PermissionCallback {

    override fun onPermissionDenied() {
      delegator.notifyPermissionDenied()
    }

    /**
     * Launches with the builder's current Intent, so settings changed while the permission request
     * was pending are still used.
     */
    override fun onPermissionGranted() {
      delegator.notifyPermissionGranted()
      delegator.startActivityForResult(builder.getIntent(), requestCode)
    }
  }

  /**
   * The "BUNDLE" key must match wrapSettingsInBundle. A null bundle or a missing entry gives null.
   */
  protected open fun getSettingsFromBundle(bundle: Bundle?): SettingsList? {
    return bundle?.getParcelable("BUNDLE")
  }

  protected open fun wrapSettingsInBundle(parcelable: Parcelable): Bundle {
    val bundle = Bundle()
    bundle.putParcelable("BUNDLE", parcelable)
    return bundle
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeParcelable(intent, flags)
  }

  /**
   * Concrete class behind fromIntent and CREATOR. A parcelled subclass comes back as this type,
   * with only its Intent restored.
   */
  private class ParcelBuilderImpl : ActivityBuilder {
    constructor(intent: Intent) : super(intent)
    constructor(parcel: Parcel) : super(parcel)
  }

  companion object ActivityBuilderCompanion {
    @JvmField
    val BROADCAST_NAME: String = EditorResult.ExtraNames.settingsListName

    @JvmField
    val BROADCAST_PERMISSION: String = EditorResult.ExtraNames.sourceUriName

    @JvmField
    val BROADCAST_EXTRA: String = EditorResult.ExtraNames.resultUriName

    /**
     * Recreates a builder from an intent.
     *
     * @param intent the intent to recreate it from
     * @return the builder with the properties of the intent
     */
    @JvmStatic
    fun fromIntent(intent: Intent): ActivityBuilder = ParcelBuilderImpl(intent)

    /**
     * Keeps the permissions for which hasPermission returns true, in input order.
     */
    private fun filterNeededPermissions(context: Context, permissions: Array<String>): Array<String> =
        permissions.fold(ArrayList(permissions.size)) { result: ArrayList<String>, permission: String ->
          if (PermissionUtils.hasPermission(context, permission)) {
            result.add(permission)
          }
          result
        }.toTypedArray()

    @JvmField
    val CREATOR = object : Parcelable.Creator<ActivityBuilder> {
      override fun createFromParcel(source: Parcel): ActivityBuilder = ParcelBuilderImpl(source)

      override fun newArray(size: Int): Array<ActivityBuilder?> = arrayOfNulls(size)

    }
  }
}
