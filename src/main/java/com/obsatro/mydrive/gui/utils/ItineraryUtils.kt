/*
 * Derives display text, icons, tag lists, media links and a filtered waypoint list from an
 * Itinerary. Every function in the companion object is stateless and reads only its arguments, so
 * they can be called in any order. getCoverUrl builds on getCoverMedia,
 * composeTravelMonthsInterval passes month tags to monthsSpansString, and getWayPoints asks
 * areStartAndEndPointsTheSame whether to keep repeated points.
 */
package com.obsatro.mydrive.gui.utils

import android.content.Context
import android.text.TextUtils
import com.obsatro.lbs.sdk.geolocation.ReverseGeocodeData
import com.obsatro.mydrive.R
import com.obsatro.mydrive.commons.UnitFormatHelper
import com.obsatro.mydrive.commons.format.TimeOffsetFormatter
import com.obsatro.mydrive.commons.models.TravelMode
import com.obsatro.mydrive.commons.models.gor.GorWayPoint
import com.obsatro.mydrive.commons.models.gor.Itinerary
import com.obsatro.mydrive.commons.models.gor.Media
import com.obsatro.mydrive.commons.models.gor.Tag
import com.obsatro.mydrive.commons.models.gor.TagType
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ItineraryUtils {
    companion object {
        fun composeItineraryDetails(context: Context, itinerary: Itinerary): String {
            val distanceStr = UnitFormatHelper.getDistanceForLocale(itinerary.lengthInMeters, context)
            val durationStr = TimeOffsetFormatter.formatTimeOffset(context, itinerary.durationInSeconds).toString()
            // Joins the locale-formatted distance and the formatted duration with a bullet
            // character between them.
            return "$distanceStr \u2022 $durationStr"
        }

        fun composeTravelPeriod(itinerary: Itinerary): CharSequence {
            val sdf = SimpleDateFormat("MMMM dd, yyy", Locale.getDefault())

            // A missing time becomes an empty string so the branches below can pick whichever date
            // exists; with neither time set, the result is empty.
            val dateStart = itinerary.actualDepartureTime?.let {
                sdf.format(Date(it))
            } ?: ""

            val dateEnd = itinerary.actualArrivalTime?.let {
                sdf.format(Date(it))
            } ?: ""

            return if (dateStart.isNotEmpty() && dateEnd.isNotEmpty()) {
                "$dateStart - $dateEnd"
            } else if (dateStart.isNotEmpty()) {
                dateStart
            } else {
                dateEnd
            }
        }

        @Suppress("ComplexMethod")
        fun getWayPoints(itinerary: Itinerary): List<GorWayPoint> {
            val resultWayPoints = mutableListOf<GorWayPoint>()
            // When the first and last hard points are equal, duplicates are kept so the shared
            // start and end point appears at both ends; otherwise a point equal to one already
            // added is skipped, keeping first-seen order.
            val isStartAndEndAreTheSame = areStartAndEndPointsTheSame(itinerary)
            itinerary.segments.forEach { segment ->
                for (wayPoint in segment.wayPoints) {
                    // Only hard or soft points are kept; any other waypoint is dropped.
                    if (wayPoint.isHard || wayPoint.isSoft) {
                        if (isStartAndEndAreTheSame || resultWayPoints.isEmpty() || !resultWayPoints.contains(wayPoint)) {
                            resultWayPoints.add(wayPoint)
                        }
                    }
                }
            }
            return resultWayPoints
        }

        private fun areStartAndEndPointsTheSame(itinerary: Itinerary): Boolean {
            val hardPoints = itinerary.segments.flatMap { segment ->
                segment.wayPoints.filter { wayPoint -> wayPoint.isHard }
            }
            // An itinerary with no hard points counts as not having matching start and end points.
            return hardPoints.isNotEmpty() && hardPoints.first() == hardPoints.last()
        }

        fun hasMedia(itinerary: Itinerary): Boolean {
            // True when a cover is set or any content item has type "MEDIA"; a null content list
            // counts as having none.
            return itinerary.coverMedia != null || itinerary.contentItems?.any { it.type == "MEDIA" } == true
        }

        fun getItineraryTags(itinerary: Itinerary): List<Tag> {
            val tags = itinerary.tags ?: return arrayListOf()

            return tags.asSequence().filter {
                // Keeps only these four tag types, in their original order; a null tag list yields
                // an empty list.
                it.tagType in listOf(
                    TagType.COMMUNITY_ITINERARY_COLLECTION,
                    TagType.ITINERARY_DESCRIPTION,
                    TagType.TOMTOM_ITINERARY_COLLECTION,
                    TagType.TOMTOM_PREMIUM_ITINERARY_COLLECTION
                )
            }.toList()
        }

        fun getTravelModeDrawable(itinerary: Itinerary): Int {
            // mainTravelMode is compared against lowercase enum names; both camper modes share one
            // icon, and any unmatched mode returns 0, meaning no drawable.
            return when (itinerary.mainTravelMode) {
                TravelMode.CAR.nameLowerCase() -> R.drawable.ic_car_small
                TravelMode.CAMPER.nameLowerCase(), TravelMode.CAMPER_HEAVY.nameLowerCase() -> R.drawable.ic_camper_small
                TravelMode.MOTORCYCLE.nameLowerCase() -> R.drawable.ic_motorcycle_small
                else -> 0
            }
        }

        fun composeTravelMonthsInterval(itinerary: Itinerary): List<String> {
            val tags = itinerary.tags?.filter { it.tagType == TagType.PREFERRED_TRAVEL_MONTH } ?: arrayListOf()
            // Short month names for the default locale, looked up by orderIndexWithinType in
            // monthsSpansString.
            val months = DateFormatSymbols().shortMonths.toList()
            return monthsSpansString(tags, months)
        }

        // Groups consecutive month tags into ranges such as "Jan - Mar".
        fun monthsSpansString(monthTags: List<Tag>, localizedNames: List<String>): List<String> {
            val monthsRanges = arrayListOf<ArrayList<Tag>>()

            monthTags.forEach {
                val index = it.orderIndexWithinType
                // Expects tags sorted by orderIndexWithinType: a tag joins the current range only
                // if its index is exactly one above that range's last tag. For example, indices 0,
                // 1, 2, 5 give the ranges [0, 1, 2] and [5].
                val semiResult = monthsRanges.lastOrNull() ?: arrayListOf()
                val last = semiResult.lastOrNull()

                if (last != null && index - 1 == last.orderIndexWithinType) {
                    semiResult.add(it)
                } else {
                    monthsRanges.add(arrayListOf(it))
                }
            }

            return monthsRanges.map { items ->
                items.map { it ->
                    if (localizedNames.size > it.orderIndexWithinType) {
                        localizedNames[it.orderIndexWithinType]
                    } else {
                        it.localizedName ?: it.name
                    }
                }
            }.map {
                // A range of several months shows only its first and last names, so with English
                // short names [0, 1, 2] becomes "Jan - Mar" and [5] becomes "Jun".
                if (it.size > 1) "${it[0]} - ${it[it.size - 1]}" else it[0]
            }
        }

        fun getPhotoUrls(itinerary: Itinerary): List<String> {
            val photos = itinerary.contentItems ?: return arrayListOf()
            // Returns the reference of each "MEDIA" content item, keeping their order.
            return photos.asSequence()
                .filter { it.type == "MEDIA" }
                .map { it.reference }
                .toList()
        }

        fun getItineraryTitleFromReverseGeocodeData(itinerary: Itinerary, startPoint: ReverseGeocodeData, endPoint: ReverseGeocodeData): String {
            var from = ""
            var to = ""

            // Municipality names are used only when both exist and differ, since equal towns would
            // give "X - X"; otherwise both streets are used if present, else the raw positions.
            if (startPoint.municipality != null && endPoint.municipality != null && startPoint.municipality != endPoint.municipality) {
                from = startPoint.municipality!!
                to = endPoint.municipality!!
            } else if (startPoint.street != null && endPoint.street != null) {
                from = startPoint.street!!
                to = endPoint.street!!
            } else {
                from = startPoint.position
                to = endPoint.position
            }

            // Requires at least one segment with non-empty point lists, as first() and last()
            // throw on empty lists; the end point comes from the last segment's round-trip list.
            val firstPoint = itinerary.segments.first().wayPoints.first()
            val lastPoint = itinerary.segments.last().wayPointsRoundTrip.last()

            // A non-empty POI name at either end replaces the geocoded text for that side only.
            if (!TextUtils.isEmpty(firstPoint.locationInfo.poiName)) {
                from = firstPoint.locationInfo.poiName!!
            }
            if (!TextUtils.isEmpty(lastPoint.locationInfo.poiName)) {
                to = lastPoint.locationInfo.poiName!!
            }

            return "$from - $to"
        }

        fun getCoverUrl(itinerary: Itinerary): String {
            val coverMedia = getCoverMedia(itinerary)
            // Prefers metadata over reference and returns an empty string when there is no cover
            // media.
            return coverMedia?.metadata ?: coverMedia?.reference ?: ""
        }

        fun getCoverMedia(itinerary: Itinerary): Media? {
            // Falls back to the first content item flagged as cover when no explicit cover media
            // is set.
            return itinerary.coverMedia ?: itinerary.contentItems?.find { it.cover }
        }
    }
}
