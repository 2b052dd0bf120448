/*
 * Checks an itinerary against four publishing rules and returns each rule it fails, in a fixed
 * order, so an empty list means all checks pass.
 */
package com.obsatro.mydrive.gui.utils

import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.commons.models.gor.TagType

object PublishChecker {
    enum class Errors {
        TITLE_TOO_SHORT,
        TAGS_MISSING,
        NO_COVER,
        NO_DESCRIPTION
    }

    fun checkErrorsForPublishing(itinerary: Itinerary): ArrayList<Errors> {
        val errors = arrayListOf<Errors>()

        // A null name, tag list, cover or description counts as failing; the limits are 5 title
        // characters and 30 description characters.
        if ((itinerary.name?.length ?: 0) < 5) {
            errors.add(Errors.TITLE_TOO_SHORT)
        }

        if (itinerary.tags.isNullOrEmpty() || itinerary.tags?.find { it.tagType == TagType.ITINERARY_DESCRIPTION } == null) {
            errors.add(Errors.TAGS_MISSING)
        }

        if (itinerary.coverMedia == null || itinerary.coverMedia.reference.isEmpty()) {
            errors.add(Errors.NO_COVER)
        }

        if ((itinerary.description?.descriptionText?.length ?: 0) < 30) {
            errors.add(Errors.NO_DESCRIPTION)
        }

        return errors
    }
}
