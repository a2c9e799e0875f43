/*
 * Runs the sticker panel. On attach it removes leftover custom fragments, fills a horizontal
 * category list from stickerConfig.V0() and a five-column sticker grid, and then clicks the stored
 * category or the first category found. Clicking an ItemListItem loads its stickers into the grid.
 * Clicking a FragmentItem shows a custom sticker fragment in the container, creating it on first
 * use under a tag made of "CUSTOM_STICKERS_FRAGMENT_TAG" plus the item id. Grid picks,
 * image-picker imports and fragment callbacks through onStickerSourceChanged all end in
 * setStickerSource. That method replaces the asset of the image sticker that was active at attach
 * time, or adds a new layer. While attached, the panel listens to the category list and re-clicks
 * the selected category when it changes.
 */
package ly.img.android.pesdk.ui.panels;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.StickerAsset;

import app.context.AppContextHolder;
import common.MediaType;
import common.ToastStrings;

import app.datasource.MediaPickerIntents;

import java.util.List;

import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AbsLayerSettings;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.LayerListSettings;
import ly.img.android.pesdk.backend.model.state.layer.ImageStickerLayerSettings;
import ly.img.android.pesdk.backend.model.state.layer.SpriteLayerSettings;
import ly.img.android.pesdk.backend.model.state.manager.Settings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.ui.adapter.AdapterItem;
import ly.img.android.pesdk.ui.adapter.ItemAdapter;
import ly.img.android.pesdk.ui.model.state.UiConfigSticker;
import ly.img.android.pesdk.ui.model.state.UiStateSticker;
import ly.img.android.pesdk.ui.panels.item.AddStickerItem;
import ly.img.android.pesdk.ui.panels.item.IdItem;
import ly.img.android.pesdk.ui.panels.item.ItemListItem;
import ly.img.android.pesdk.ui.panels.item.FragmentItem;
import ly.img.android.pesdk.ui.panels.item.ImageStickerItem;
import ly.img.android.pesdk.ui.widgets.DraggableExpandView;
import ly.img.android.pesdk.ui.widgets.HorizontalListView;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.ViewAnimatorListener;
import ly.img.android.pesdk.utils.ItemList;

import sticker.source.BaseStickerFragment;
import sticker.source.ImageSourceListener;

import resources.StickerLayoutIds;
import resources.StickerViewIds;

import uiresources.ViewIds;

/**
 * Sticker panel.<br>
 * Stickers are chosen from item lists or from custom sticker fragments.
 */
public class StickerToolPanel extends AbstractToolPanel
  implements ItemAdapter.ItemClickListener<IdItem>, ItemList.Listener,
  ImageSourceListener {

  /**
   * Layout id handed out by getLayoutResource.
   */
  private static final int layoutResId = StickerLayoutIds.sticker_panel;
  /**
   * One static intent shared by all instances; onAttached sets its data, type and mime extra on
   * each attach, and launchImagePicker starts a copy of it.
   */
  public static Intent imagePickerIntent = MediaPickerIntents.createImagePickIntent(false);

  private AssetConfig assetConfig;

  private LayerListSettings layerListSettings;
  private UiConfigSticker stickerConfig;
  private UiStateSticker stickerState;

  private HorizontalListView categoryList;
  private DraggableExpandView expandView;
  private RecyclerView stickerList;
  private ItemAdapter stickerListAdapter;
  private ItemAdapter categoryAdapter;
  private FragmentContainerView fragmentContainer;
  /**
   * Holds the active layer at attach time if it was an image sticker, else null; setStickerSource
   * uses it to choose between replacing and adding. It is set only in onAttached, so while it is
   * null every pick adds a new layer.
   */
  private ImageStickerLayerSettings imageStickerSettings;
  private boolean imageImportPending = false;


  @Keep
  public StickerToolPanel(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    assetConfig = stateHandler.E0(AssetConfig.class);
    layerListSettings = stateHandler.E0(LayerListSettings.class);
    stickerConfig = stateHandler.E0(UiConfigSticker.class);
    stickerState = stateHandler.o(UiStateSticker.class);
  }

  @Override
  protected int getLayoutResource() {
    return layoutResId;
  }

  /**
   * Calls {@link BaseStickerFragment#onReset()} on every {@link BaseStickerFragment}.
   */
  private void hideCustomStickerFragments() {
    FragmentManager fm = getSupportFragmentManager();
    List<Fragment> fragments = fm.getFragments();
    for (Fragment fragment : fragments) {
      if (fragment instanceof BaseStickerFragment) {
        ((BaseStickerFragment) fragment).onReset();
      }
    }
  }

  /**
   * Remove all custom sticker fragments, except the given one.
   *
   * @param activeFragment the fragment to keep, may be null
   */
  private void removeCustomFragmentsExcept(Fragment activeFragment) {
    // Fragments are matched by a tag that contains the marker, and they are hidden rather than
    // removed, so findCustomFragment can show them again. A transaction is begun only on the first
    // match, so nothing is committed when no fragment matches. Passing null hides every marked
    // fragment.
    FragmentManager fm = getSupportFragmentManager();
    List<Fragment> fragments = fm.getFragments();
    FragmentTransaction transaction = null;
    for (Fragment fragment : fragments) {
      if (fragment != activeFragment
        && fragment.getTag() != null
        && fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")) {
        if (transaction == null) {
          transaction = fm.beginTransaction();
        }
        transaction.hide(fragment);
      }
    }
    if (transaction != null) {
      transaction.commit();
    }
  }

  /**
   * Remove all custom sticker fragments.
   */
  private void removeAllCustomFragments() {
    // Unlike the hide variant, this drops the fragments and their state. commitNow applies the
    // removal before returning, so later lookups by tag no longer find them.
    FragmentManager fm = getSupportFragmentManager();
    List<Fragment> fragments = fm.getFragments();
    FragmentTransaction transaction = null;
    for (Fragment fragment : fragments) {
      // A null activeFragment excludes nothing here as well. This variant builds its transaction
      // with other calls (remove and commitNow instead of hide and commit).
      if (fragment.getTag() != null
        && fragment.getTag().contains("CUSTOM_STICKERS_FRAGMENT_TAG")) {
        if (transaction == null) {
          transaction = getSupportFragmentManager().beginTransaction();
        }
        transaction.remove(fragment);
      }
    }
    if (transaction != null) {
      transaction.commitNow();
    }
  }

  /**
   * Find a {@link BaseStickerFragment} for the Identifier.
   *
   * @param fragmentId The identifier of the fragment
   * @return the fragment itself or null if no fragment could be found
   */
  private BaseStickerFragment findCustomFragment(String fragmentId) {
    // Builds the tag the same way as the add in onItemClick; for example, id "emoji" gives
    // "CUSTOM_STICKERS_FRAGMENT_TAG" followed by "emoji".
    fragmentId = "CUSTOM_STICKERS_FRAGMENT_TAG" + fragmentId;

    FragmentManager supportFragmentManager = getSupportFragmentManager();
    Fragment fragment = supportFragmentManager.findFragmentByTag(fragmentId);
    return fragment == null ? null : (BaseStickerFragment) fragment;
  }

  private ImageStickerLayerSettings getSelectedImageSticker() {
    AbsLayerSettings active = layerListSettings.getActiveLayer();
    if (active instanceof ImageStickerLayerSettings) {
      return (ImageStickerLayerSettings) active;
    }
    return null;
  }

  private void refreshSelectedSticker(int index) {
    // Acts only when the changed index is the selected category; clicking it again reloads that
    // category's grid or fragment.
    if (stickerState.getSelectedCategory() == index) {
      categoryAdapter.performClick(index);
      categoryAdapter.setSelectedIndex(index);
    }
  }

  private void refreshStickersInRange(int positionStart, int positionEnd) {
    // The range is half-open: start 2 and end 5 refresh a selected category of 2, 3 or 4, but not
    // 5.
    if (stickerState.getSelectedCategory() >= positionStart
      && stickerState.getSelectedCategory() < positionEnd) {
      categoryAdapter.performClick(stickerState.getSelectedCategory());
      categoryAdapter.setSelectedIndex(stickerState.getSelectedCategory());
    }
  }

  @Override
  public void onItemAdded(List list, int index) {

  }

  @Override
  public void onItemRemoved(List list, int index) {

  }

  @Override
  public void onItemRangeChanged(List list, int positionStart, int positionEnd) {
    // The refresh is posted on the category view with a 100 ms delay instead of running inside the
    // list callback.
    categoryList.postDelayed(() -> refreshStickersInRange(positionStart, positionEnd), 100);
  }

  @Override
  public void onListChanged(List list) {

  }

  @Override
  public void onItemChanged(List list, int index) {
    // Same delayed refresh, limited to the single changed index.
    categoryList.postDelayed(() -> refreshSelectedSticker(index), 100);
  }

  @Override
  public void onItemRangeRemoving(List list, int index, int count) {

  }

  @Override
  public void onItemRemoving(List list, int fromIndex) {

  }

  @Override
  public void onItemMoved(List list, int fromIndex, int toIndex) {

  }

  @Override
  public void onStickerSourceChanged(@NonNull final ImageSource source) {
    // The asset is registered in AssetConfig at once. Applying it is moved to the main thread
    // because setStickerSource changes layers and collapses the expand view.
    final StickerAsset asset = StickerAsset.createFromSource(source);
    getStateHandler().j(AssetConfig.class).addAsset(true, asset);
    ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
      @Override
      public void run() {
        setStickerSource(asset);
      }
    });
  }

  @Override
  public void onItemClick(@NonNull IdItem clickedItem) {
    // While an import is pending, an ImageStickerItem click does not set a source. The flag is cleared in
    // setStickerSource and in onDetached.
    if (imageImportPending == false && clickedItem instanceof ImageStickerItem) {
      imageImportPending = true;
      // The item is resolved against the map of registered StickerAssets to get the asset to
      // apply.
      setStickerSource(((ImageStickerItem) clickedItem).resolve(assetConfig
        .getAssetMap(StickerAsset.class)));
    } else if (clickedItem instanceof AddStickerItem) {

      launchImagePicker();

    } else if (clickedItem instanceof ItemListItem) {

      // For a list category, the grid replaces the fragment container, and every marked fragment
      // is hidden. The category index is stored, the grid jumps to the top and is filled with this
      // category's items, and the panel expands on a later message.
      stickerList.setVisibility(View.VISIBLE);
      fragmentContainer.setVisibility(View.GONE);

      removeCustomFragmentsExcept(null);

      int index = categoryAdapter.indexOf(clickedItem);
      stickerState.setSelectedCategory(index);

      stickerList.scrollToPosition(0);
      stickerListAdapter.setData(((ItemListItem) clickedItem).getItems());

      if (expandView != null) {
        expandView.post(new Runnable() {
          @Override
          public void run() {
            expandPanel();
          }
        });
      }

    } else if (clickedItem instanceof FragmentItem) {

      // Looks for a fragment created by an earlier click on the same category id.
      BaseStickerFragment fragment = findCustomFragment(clickedItem.getId());

      stickerList.setVisibility(View.GONE);
      fragmentContainer.setVisibility(View.VISIBLE);

      int index = categoryAdapter.indexOf(clickedItem);
      stickerState.setSelectedCategory(index);

      if (fragment == null) {

        Class<? extends BaseStickerFragment> fragmentClass = ((FragmentItem) clickedItem)
          .getFragmentClass();

        try {
          // newInstance needs a public no-argument constructor. Any exception is printed and
          // fragment stays null; the later call with null then hides every marked fragment.
          fragment = fragmentClass.newInstance();
          fragment.setListener(this);

          // commitAllowingStateLoss lets the add proceed even after the activity has saved its
          // state.
          getSupportFragmentManager().beginTransaction()
            .add(StickerViewIds.fragmentContainer,
              fragment,
              "CUSTOM_STICKERS_FRAGMENT_TAG" + clickedItem.getId()).commitAllowingStateLoss();

        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // An existing fragment is shown again rather than recreated, keeping its state.
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
      }

      // Hides every other marked fragment, so only the chosen one shows in the container.
      removeCustomFragmentsExcept(fragment);

      if (expandView != null) {
        expandView.post(new Runnable() {
          @Override
          public void run() {
            // Fragment categories collapse the panel, whereas list categories expand it.
            collapsePanel();
          }
        });
      }
    }
  }

  /**
   * Add a new sticker layer with the given asset and make it the active layer.
   *
   * @param asset of the new sticker
   */
  public void addStickerLayer(StickerAsset asset) {
    // The new layer is added, made active, and then recorded with saveLocalState so the addition
    // enters this panel's history.
    SpriteLayerSettings layerSettings = getStateHandler()
      .f(ImageStickerLayerSettings.class, asset);
    layerListSettings.addLayer(layerSettings);
    layerListSettings.setActiveLayer(layerSettings);
    saveLocalState();
  }

  /**
   * Set the asset of the selected sticker, or add a new sticker layer if none is selected.
   *
   * @param asset the new sticker asset
   */
  public void setStickerSource(StickerAsset asset) {
    // With no image sticker active at attach time, each call adds a layer. Otherwise the existing
    // sticker's asset is swapped, and an asset with NO_OPTIONS also resets the solid and colorize
    // colors to 0.
    if (imageStickerSettings == null) {
      addStickerLayer(asset);
    } else {
      imageStickerSettings.setStickerSource(asset);
      if (StickerAsset.StickerOptions.NO_OPTIONS.equals(asset.getOptions())) {
        imageStickerSettings.setSolidColor(0);
        imageStickerSettings.setColorizeColor(0);
      }
    }
    // Clearing the flag here lets the next ImageStickerItem click apply again.
    imageImportPending = false;
    if (expandView != null) {
      expandView.collapse();
    }
  }

  @Override
  public void onDetach() {
    // Fragments are reset first and then removed, so each one gets onReset before it is dropped.
    hideCustomStickerFragments();
    removeAllCustomFragments();
  }

  @Override
  protected int onBeforeDetach(@NonNull View view, boolean removeModal) {

    // When the modal is removed, the active layer is cleared so no sticker stays selected after
    // the panel closes.
    if (removeModal) {
      layerListSettings.setActiveLayer(null);
    }

    return super.onBeforeDetach(view, removeModal);
  }

  @Override
  protected void onDetached() {
    imageImportPending = false;
    // Unregisters the listener added in onAttached, so category changes stop reaching a detached
    // panel.
    stickerConfig.V0().removeListener(this);
  }

  @Override
  protected void onAttached(Context context, @NonNull View view) {
    super.onAttached(context, view);

    // Clears marked fragments left from an earlier attach before new ones can be added under the
    // same tags.
    removeAllCustomFragments();

    // The shared intent is reset on each attach to pick images from external media with an image
    // mime type.
    imagePickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    imagePickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});

    // Captured once per attach; later layer changes do not update it.
    imageStickerSettings = getSelectedImageSticker();

    stickerList = view.findViewById(StickerViewIds.stickerList);
    categoryList = view.findViewById(ViewIds.horizontalList);
    expandView = view.findViewById(StickerViewIds.expandView);
    fragmentContainer = view.findViewById(StickerViewIds.fragmentContainer);

    ItemList items = stickerConfig.V0();

    // Registers this panel as listener on the category list; that registration drives the range and item
    // callbacks above.
    items.addListener(this);

    if (categoryList != null) {
      categoryAdapter = new ItemAdapter();
      categoryAdapter.setData(items);
      categoryAdapter.setItemClickListener(this);
      categoryList.setAdapter(categoryAdapter);
    }

    if (stickerList != null) {
      stickerListAdapter = new ItemAdapter();
      stickerListAdapter.setItemClickListener(this);
      // The sticker grid shows five items per row.
      stickerList.setLayoutManager(new GridLayoutManager(context, 5));
      stickerList.setAdapter(stickerListAdapter);
    }

    // Starts at the stored index, then scans from 0 for the first ItemListItem or FragmentItem. The item count
    // bounds the scan. If stored index 3 holds neither type, items 0, 1, 2 and onward are checked.
    AdapterItem item = categoryAdapter.getItem(stickerState.getSelectedCategory());
    int index = 0;
    while (item != null
      && !(item instanceof ItemListItem)
      && !(item instanceof FragmentItem)
      && index < categoryAdapter.getItemCount()) {
      item = categoryAdapter.getItem(index++);
    }

    // performClick runs onItemClick for the found item, which fills the grid or shows its
    // fragment; setSelection then highlights it in the category list.
    if (item != null) {
      categoryAdapter.performClick(item);
      categoryAdapter.setSelection(item);
    }
  }

  @Override
  @NonNull
  protected Animator createShowAnimator(@NonNull View view) {
    AnimatorSet set = new AnimatorSet();

    // The category list slides up by its full height and the expand view by half of its own
    // height, both fading in over 300 ms; a 600 px expand view starts 300 px down.
    int height = categoryList.getHeight();

    set.playTogether(ObjectAnimator.ofFloat(categoryList, "alpha", 0, 1),
      ObjectAnimator.ofFloat(expandView, "alpha", 0, 1),
      ObjectAnimator.ofFloat(categoryList, "translationY", height, 0),
      ObjectAnimator.ofFloat(expandView, "translationY", expandView.getHeight() / 2f, 0)
    );

    set.addListener(new ViewAnimatorListener(categoryList, expandView));
    set.setDuration(300);
    return set;
  }

  @NonNull
  @Override
  protected Animator createExitAnimator(@NonNull View view) {
    AnimatorSet set = new AnimatorSet();

    // The slide distance comes from the category list's height, but the whole panel view is the
    // one that moves.
    int height = categoryList.getHeight();

    set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 1, 0),
      ObjectAnimator.ofFloat(view, "translationY", 0, height));

    set.addListener(new ViewAnimatorListener(view));

    set.setDuration(300);
    return set;
  }

  @Override
  protected Class<? extends Settings>[] getHistorySettings() {
    // Only LayerListSettings takes part in this panel's history.
    return new Class[]{LayerListSettings.class};
  }

  private void collapsePanel() {
    expandView.collapse();
  }

  private void expandPanel() {
    expandView.expand();
  }


  private void onImagePicked(int resultCode, Intent data) {
    // A result other than RESULT_OK, or one that carries no picked Uri, is ignored; a picked file
    // that is not an image only shows a toast.
    if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
      // The picked Uri must be an image media type; any other type only shows a toast.
      if (MediaType.fromUri(data.getData()) == MediaType.IMAGE) {
        final StickerAsset asset = StickerAsset.createFromUri(data.getData());
        StateHandler stateHandler = getStateHandler();
        AssetConfig stickerConfig = stateHandler.j(AssetConfig.class);
        // The asset is registered in AssetConfig first, so setStickerSource can later refer to it.
        stickerConfig.addAsset(true, asset);
        // The picked asset is also added to the sticker config items, wrapped by ImageStickerItem.c.
        stateHandler.j(UiConfigSticker.class)
          .D0(ImageStickerItem.c(asset));
        // Applying the asset is moved to the main thread, as in onStickerSourceChanged.
        ThreadUtils.runOnMainThread(new ThreadUtils.RunnableTask() {
          @Override
          public void run() {
            setStickerSource(asset);
          }
        });
      } else {
        Toast.makeText(
          AppContextHolder.getAppContext(),
          ToastStrings.imageOnly,
          Toast.LENGTH_LONG
        ).show();
      }
    }
  }

  protected void launchImagePicker() {
    ly.img.android.pesdk.ui.activity.ActivityUtils activity = getActivity();
    // A copy is started so the shared static intent itself is never passed on. The result callback
    // goes to onImagePicked, and a missing picker app shows a toast instead.
    Intent intent = new Intent(imagePickerIntent);
    try {
      activity.startForResult(intent, (resultCode, data) -> onImagePicked(resultCode, data));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(AppContextHolder.getAppContext(), ToastStrings.noImageApp, Toast.LENGTH_LONG).show();
    }
  }

}
