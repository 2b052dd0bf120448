/*
 * Lets Room store the feature-type set and the enum columns as text. Each enum is written as its
 * constant name and read back with valueOf, and a feature set becomes its names joined by
 * semicolons.
 */
package com.obsatro.pnd.persistance

import androidx.room.TypeConverter
import com.obsatro.pnd.model.ConnectionState
import com.obsatro.pnd.model.NavigationDevice
import com.obsatro.pnd.model.PndFeatureType

class Converters {
    @TypeConverter
    fun fromString(value: String): Set<PndFeatureType> {
        // Parsing never throws: duplicates are dropped and any piece that is not a constant name
        // is skipped, so "VOICE;VOICE" gives {VOICE}.
        val set = HashSet<PndFeatureType>()
        if(!value.isEmpty())  {
            val split = value.split(";")
            val distinct = split.distinct()
            val valid = distinct.filter { isValidFeature(it)}
            val collect = valid.map { PndFeatureType.valueOf(it) }
            set.addAll(collect)
        }
        return set
    }

    /**
     * A caught valueOf exception turns into null, and so into false.
     */
    private fun isValidFeature(s: String): Boolean {
        return try {
            PndFeatureType.valueOf(s)
        } catch (e: Exception) {
            null
        } != null
    }

    @TypeConverter
    fun fromArrayList(list: Set<PndFeatureType>): String {
        return list.map { it.name }.joinToString(separator = ";")
    }

    @TypeConverter
    fun fromString(type: PndFeatureType): String {
        return type.name
    }

    @TypeConverter
    fun fromType(type: String): PndFeatureType {
        return PndFeatureType.valueOf(type)
    }

    @TypeConverter
    fun fromString(type: NavigationDevice.Type): String {
        return type.name
    }

    @TypeConverter
    fun fromDeviceType(type: String): NavigationDevice.Type {
        return NavigationDevice.Type.valueOf(type)
    }

    @TypeConverter
    fun fromString(state: ConnectionState): String {
        return state.name
    }
 
    @TypeConverter
    fun fromConnectionState(state: String): ConnectionState {
        return ConnectionState.valueOf(state)
    }

}
