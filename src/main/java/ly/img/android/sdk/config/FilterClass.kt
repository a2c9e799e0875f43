/*
 * Builds the filter tool's list from configured categories and items, merged with the filters of
 * the filter pack. applyOn loads the pack twice, once with folders and once flattened; a list
 * stays empty if its classes cannot be loaded. Without categories, one of these lists replaces the
 * UI filters. Otherwise the UI list is cleared, and each category is matched by id in the foldered
 * pack. Each item is matched in the flattened pack or built as a new LUT or gradient asset
 * registered in the asset config. flattenCategories decides whether items go in directly or inside
 * one folder per category.
 */
package ly.img.android.sdk.config

import android.util.Log
import assets.FilterDefaults
import qs.FilterPack as FilterPacks
import common.DefaultImages
import app.datasource.DataSourceIdItemList
import filters.FilterAsset
import filters.GradientFilterModel
import filters.LutFilterModel
import ly.img.android.pesdk.backend.decoder.ImageSource
import ly.img.android.pesdk.backend.model.state.manager.SettingsList
import ly.img.android.pesdk.ui.model.state.UiConfigFilter
import ly.img.android.pesdk.ui.panels.item.IdItem as FilterListItem
import ly.img.android.pesdk.ui.panels.item.FolderItem
import ly.img.android.pesdk.ui.panels.item.IdItem
import ly.img.android.pesdk.ui.panels.item.ImageFilterItem

class FilterClass {

  /**
   * an array of Category type objects
   */
  var categories: Array<FilterCategoryClass>? = null

  /**
   * Add the filters of the categories to a single list without folders.
   */
  var flattenCategories: Boolean? = null

  /**
   * Apply current config to SettingsList.
   *
   * @param settingsList target
   */
  fun applyOn(settingsList: SettingsList) {
    // If the pack classes are missing, the NoClassDefFoundError is swallowed and this list stays
    // empty.
    @Suppress("UNCHECKED_CAST")
    val dataAssetFilerList: DataSourceIdItemList<IdItem> = DataSourceIdItemList<IdItem>().apply{
      try {
        addAll(FilterPacks.a())
      } catch (ignore: NoClassDefFoundError) {
      }
    }

    @Suppress("UNCHECKED_CAST")
    val dataAssetFilerListFlattened = DataSourceIdItemList<IdItem>().apply {
      try {
        addAll(FilterPacks.getFilterPackWithoutFolders())
      } catch (ignore: NoClassDefFoundError) {
      }
    }

    @Suppress("UNCHECKED_CAST")
    try {
      settingsList.getSettingsModel(UiConfigFilter::class.java)
          .also { uiConfigFilter: UiConfigFilter ->
            // no categories:
            if (categories == null) {
              // we have a flattened/default list
              uiConfigFilter.setFilters(if (flattenCategories == true) dataAssetFilerListFlattened else dataAssetFilerList)
              // Returning here ends applyOn, so the configured-category path below never runs.
              return
            }

            val config = settingsList.getAssetConfig()

            // The UI's own list is cleared and refilled in place, always starting with the 'none'
            // filter.
            val filterList = uiConfigFilter.filters.apply {
              clear()
              add(ImageFilterItem("imgly_filter_none", FilterDefaults.NONE_THUMBNAIL))
            }

            for (fcc: FilterCategoryClass in categories ?: emptyArray()) {
              // A category without an id throws a RuntimeException that the NoClassDefFoundError
              // catch does not stop, and the UI list is left only partly rebuilt.
              val identifier: String = fcc.identifier
                  ?: throw RuntimeException("Filter category must have an id")

              // we try to find the category if not we create it manually
              val filterCategory: IdItem? = dataAssetFilerList.findByIdRecursive(identifier, true)
              val categoryItems = fcc.items

              // this might be null
              if (categoryItems == null) {
                // the parsed category has also no items so we just try to find the category in the
                // dataSource
                if (filterCategory != null) {

                  // we have a flattened category
                  if (flattenCategories == true && filterCategory is FolderItem<*>) {
                    // Flattening a found folder appends its children and skips the thumbnail and
                    // name overrides below.
                    val items = filterCategory.items
                    filterList.addAll(items)
                    continue
                  }

                  // allow to override thumb / name
                  fcc.thumbnailURI?.uri?.let { filterCategory.thumbnailSource = ImageSource.create(it) }
                  // These overrides change the pack's item object itself before it is added.
                  fcc.name?.let { filterCategory.name = it }
                  filterList.add(filterCategory)
                } else {
                  // A category with neither items nor a pack match is logged and left out.
                  Log.i("ConfigLoader", "Does not found filter category with id $identifier")
                }
                continue
              }

              val innerFilterItems: List<FilterListItem> = categoryItems.map { configFilterItem ->

                val filterItemIdentifier = configFilterItem.identifier
                    ?: throw RuntimeException("The identifier of a filter is NOT optional")

                // Items are looked up by id in the flattened pack. A match keeps its own asset and
                // thumbnail and only takes the configured name, if any.
                var returnType: FilterListItem? = dataAssetFilerListFlattened.findById(filterItemIdentifier) as FilterListItem?
                if (returnType != null) {
                  // overwrite name if existing
                  configFilterItem.name?.let { returnType.name = it }
                }

                if (returnType == null) {
                  // create the new assets
                  val lutUri = configFilterItem.lutURI?.uri
                  // A LUT URI wins over colors. A light color requires a dark color too, since
                  // both are unwrapped with !!, and the LUT URI must yield an image source.
                  val asset: FilterAsset = when {
                    lutUri != null -> LutFilterModel(
                        filterItemIdentifier,
                        ImageSource.create(lutUri)!!,
                        configFilterItem.verticalTileCount,
                        configFilterItem.horizontalTileCount
                    )
                    configFilterItem.lightColor != null -> GradientFilterModel(
                        filterItemIdentifier,
                        configFilterItem.lightColor!!.value,
                        configFilterItem.darkColor!!.value
                    )
                    else -> {
                      // With no pack match and neither a LUT nor colors, FilterAsset.NONE is
                      // registered and an item is still created under this id.
                      Log.e("ConfigLoader", "Did not found filter item with id $filterItemIdentifier")
                      FilterAsset.NONE
                    }
                  }

                  // register the new asset
                  config.addAsset(true, asset)

                  returnType = ImageFilterItem(
                      filterItemIdentifier,
                      configFilterItem.name
                  )
                }

                returnType
              }

              // Inside a folder, the name falls back from the configured name to the pack
              // category's name to an empty string. The thumbnail falls back from the configured
              // URI to the pack's thumbnail to a placeholder.
              if (flattenCategories == true) {
                filterList.addAll(innerFilterItems)
              } else {
                filterList.add(
                    FolderItem(
                        identifier,
                        fcc.name ?: filterCategory?.name ?: "",
                        // category thumbnail
                        fcc.thumbnailURI?.uri?.let { ImageSource.create(it) }
                            ?: filterCategory?.thumbnailSource
                            ?: ImageSource.create(DefaultImages.PLACEHOLDER),
                        innerFilterItems
                    )
                )
              }
            }
          }
    } catch (ignore: NoClassDefFoundError) {
    }
  }
}
