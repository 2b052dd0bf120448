/*
 * Maps a Tag to a Category row, using the tag's media reference as the cover and stamping the
 * current time for deletion by age.
 */
package com.obsatro.mydrive.cache.categories

import com.obsatro.mydrive.commons.models.gor.Tag

object TagConverter {

    fun convertToCategory(tag: Tag): Category {
        return Category(
                name = tag.name,
                localizedName = tag.localizedName,
                cover = tag.media.reference,
                timestamp = System.currentTimeMillis()
        )
    }

}
