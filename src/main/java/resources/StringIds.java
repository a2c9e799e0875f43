/*
 * Gathers sixteen message and dialog string ids as static int fields.
 */
package resources;

/**
 * String resource ids, each one an R field.
 */
public final class StringIds {
    private StringIds() {
    }

    public static final int composition_option_label = R.string.composition_option_label;
    /**
     * Photo and video discards each have their own message.
     */
    public static final int discardPhotoChangesMessage = R.string.discardPhotoChangesMessage;
    public static final int discardVideoChangesMessage = R.string.discardVideoChangesMessage;
    /**
     * The permission settings dialog has four strings here: a title, a message, a confirm and a
     * cancel.
     */
    public static final int permissionSettingsCancel = R.string.permissionSettingsCancel;
    public static final int permissionSettingsConfirm = R.string.permissionSettingsConfirm;
    public static final int permissionSettingsMessage = R.string.permissionSettingsMessage;
    public static final int permissionSettingsTitle = R.string.permissionSettingsTitle;
    public static final int somethingWentWrongMessage = R.string.somethingWentWrongMessage;
    public static final int somethingWentWrongTitle = R.string.somethingWentWrongTitle;
    public static final int storagePermissionRationale = R.string.storagePermissionRationale;
    /**
     * Videos that are too long have title, message, confirm and cancel strings, while the
     * too-short set below has only a title and a message.
     */
    public static final int videoTooLongCancel = R.string.videoTooLongCancel;
    public static final int videoTooLongConfirm = R.string.videoTooLongConfirm;
    public static final int videoTooLongMessage = R.string.videoTooLongMessage;
    public static final int videoTooLongTitle = R.string.videoTooLongTitle;
    public static final int videoTooShortMessage = R.string.videoTooShortMessage;
    public static final int videoTooShortTitle = R.string.videoTooShortTitle;
}
