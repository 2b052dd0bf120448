/*
 * Holds one itinerary's data as a Gson-mapped model and moves it three ways: through Gson (either
 * every field or only the @Expose ones), through an Android Parcel, and through getJsonForSaving.
 * getJsonForSaving merges the current field values onto the JSON the itinerary was loaded from.
 * That raw JSON, set with setInitialJson, is the base of the merge, so keys this class does not
 * model survive a save. When no base is set, the first save serializes the object and keeps the
 * result as the base. The Parcel constructor and writeToParcel must handle fields in the same
 * order. Helper methods derive published, public and GPX status, and a bounding box, from tags,
 * visibility, the two numeric totals and segment coordinates.
 */
package com.obsatro.mydrive.commons.models.gor;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Itinerary implements Comparable<Itinerary>, Parcelable
{
    /**
     * Compared case-sensitively in isPublic, where only this exact value marks an itinerary as not
     * public.
     */
    public static final String PRIVATE = "PRIVATE";

    private static final String ALREADY_TRAVELLED = "alreadyTravelled";

    private static final String CONTENT_ITEMS = "contentItems";

    private static final String COVER_MEDIA = "coverMedia";

    private static final String ID = "id";

    private static final String BASED_ON_ID = "basedOnId";

    private static final String NAME = "name";

    private static final String DESCRIPTION = "description";

    private static final String MAIN_TRAVEL_MODE = "mainTravelMode";

    private static final String COST_MODEL = "costModel";

    private static final String LENGTH_IN_METERS = "lengthInMeters";

    private static final String DURATION_IN_SECONDS = "durationInSeconds";

    private static final String TRAFFIC_DELAY_IN_SECONDS = "trafficDelayInSeconds";

    private static final String VISIBILITY = "visibility";

    private static final String ROUND_TRIP = "roundTrip";

    private static final String METADATA = "metadata";

    private static final String MDW = "mdw";

    private static final String SEGMENTS = "segments";

    private static final String SYNCHRONIZE_NAV_CLOUD = "synchronizeNavCloud";
    
    private static final String AVOID_OPTIONS = "avoidOptions";

    private static final String TYPE_INFO = "typeInfo";

    private static final String CREATED_BY = "createdBy";

    private static final String PUBLISHED_URL = "publishedUrl";

    private static final String PLANNING_SUMMARY = "planningSummary";

    private static final String THRILLING_PREFERENCES = "thrilllingPreferences";

    private static final String VEHICLE_PARAMETERS = "vehicleParameters";

    private static final String TAGS = "tags";

    private static final String ACTUAL_DEPARTURE_TIME = "actualDepartureTime";

    private static final String ACTUAL_ARRIVAL_TIME = "actualArrivalTime";

    private static final String PLANNED_DEPARTURE_TIME = "plannedDepartureTime";

    private static final String PLANNED_ARRIVAL_TIME = "plannedArrivalTime";

    /**
     * Rebuilds instances from a Parcel through the protected constructor, which reads fields in
     * the order writeToParcel writes them.
     */
    public static final Creator<Itinerary> CREATOR = new Creator<Itinerary>()
    {
        public Itinerary createFromParcel(final Parcel source)
        {
            return new Itinerary(source);
        }


        public Itinerary[] newArray(final int size)
        {
            return new Itinerary[size];
        }
    };

    /**
     * Wrapper types let an absent value stay null, and getJsonForSaving then leaves the matching
     * key in the base JSON untouched.
     */
    @Expose
    @SerializedName(ALREADY_TRAVELLED)
    private Boolean alreadyTravelled;

    @Expose
    @SerializedName(ACTUAL_ARRIVAL_TIME)
    private Long actualArrivalTime;

    @Expose
    @SerializedName(ACTUAL_DEPARTURE_TIME)
    private Long actualDepartureTime;

    @Expose
    @SerializedName(PLANNED_DEPARTURE_TIME)
    private Long plannedDepartureTime;

    @Expose
    @SerializedName(PLANNED_ARRIVAL_TIME)
    private Long plannedArrivalTime;

    @Expose
    @SerializedName(COVER_MEDIA)
    private Media coverMedia;

    @Expose
    @SerializedName(ID)
    private String id;

    @Expose
    @SerializedName(BASED_ON_ID)
    private String basedOnId;

    @Expose
    @SerializedName(NAME)
    private String name;

    @Expose
    @SerializedName(DESCRIPTION)
    private ItineraryInformation description;

    @Expose
    @SerializedName(MAIN_TRAVEL_MODE)
    private String mainTravelMode;

    @Expose
    @SerializedName(COST_MODEL)
    private String costModel;

    /**
     * A primitive, so a missing JSON value reads as 0. isGPX depends on that zero together with
     * durationInSeconds.
     */
    @Expose
    @SerializedName(LENGTH_IN_METERS)
    private int lengthInMeters;

    @Expose
    @SerializedName(DURATION_IN_SECONDS)
    private int durationInSeconds;

    @Expose
    @SerializedName(TRAFFIC_DELAY_IN_SECONDS)
    private String trafficDelayInSeconds;

    @Expose
    @SerializedName(AVOID_OPTIONS)
    private ArrayList<String> avoidOptions;

    @Expose
    @SerializedName(ROUND_TRIP)
    private boolean roundTrip;

    @Expose
    @SerializedName(VISIBILITY)
    private String visibility;

    @Expose
    @SerializedName(TYPE_INFO)
    private String typeInfo;

    @Expose
    @SerializedName(CREATED_BY)
    private String createdBy;

    @Expose
    @SerializedName(PUBLISHED_URL)
    private String publishedUrl;

    @Expose
    @SerializedName(PLANNING_SUMMARY)
    private Summary summary;

    @Expose
    @SerializedName(METADATA)
    private Metadata metadata;

    @SerializedName(SEGMENTS)
    private ArrayList<Segment> segments;

    @Expose
    @SerializedName(SYNCHRONIZE_NAV_CLOUD)
    private boolean synchronizeNavCloud;

    @Expose
    @SerializedName(CONTENT_ITEMS)
    private ArrayList<Media> contentItems;

    @Expose
    @SerializedName(TAGS)
    private ArrayList<Tag> tags;

    @Expose
    @SerializedName(THRILLING_PREFERENCES)
    private ThrillingPreferences thrillingPreferences;

    @Expose
    @SerializedName(VEHICLE_PARAMETERS)
    private VehicleParameters vehicleParameters;

    /**
     * Stores itineraryType as costModel. itineraryLength is unboxed into an int field, so a
     * non-null value must be passed.
     */
    public Itinerary(final String routeName, final String itineraryType,
                     final Integer itineraryLength)
    {
        this.name = routeName;
        costModel = itineraryType;
        lengthInMeters = itineraryLength;
    }

    public Itinerary()
    {
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Adding, removing or moving a
     * field in only one of the two methods shifts every later read onto the wrong data.
     */
    protected Itinerary(Parcel in)
    {
        typeInfo = in.readString();
        basedOnId = in.readString();
        id = in.readString();
        name = in.readString();
        mainTravelMode = in.readString();
        costModel = in.readString();
        lengthInMeters = in.readInt();
        durationInSeconds = in.readInt();
        visibility = in.readString();
        createdBy = in.readString();
        metadata = in.readParcelable(Metadata.class.getClassLoader());
        segments = in.createTypedArrayList(Segment.CREATOR);
        synchronizeNavCloud = in.readByte() != 0;
        summary = in.readParcelable(Summary.class.getClassLoader());

        // readList adds to a list it is given rather than returning one, so an empty list is
        // created first.
        contentItems = new ArrayList();
        in.readList(contentItems, Media.class.getClassLoader());

        // mRoutePath and mInitialJson are transient for Gson but still travel through the parcel,
        // so route geometry and the merge base survive being passed between components.
        mRoutePath = in.createTypedArrayList(GorCoordinates.CREATOR);
        tags = in.createTypedArrayList(Tag.CREATOR);
        // readValue gives back null when null was written, so these fields keep "unset" distinct
        // from 0 or false.
        actualDepartureTime = (Long)in.readValue(Long.class.getClassLoader());
        actualArrivalTime = (Long)in.readValue(Long.class.getClassLoader());
        plannedDepartureTime = (Long)in.readValue(Long.class.getClassLoader());
        plannedArrivalTime = (Long)in.readValue(Long.class.getClassLoader());
        alreadyTravelled = (Boolean)in.readValue(Boolean.class.getClassLoader());

        mInitialJson = in.readString();

        trafficDelayInSeconds = in.readString();
        avoidOptions = in.createStringArrayList();
        // Turns the text written by writeToParcel back into a boolean. Only "true", in any letter
        // case, gives true, and null gives false.
        roundTrip = Boolean.parseBoolean(in.readString());
        thrillingPreferences = in.readParcelable(ThrillingPreferences.class.getClassLoader());
        vehicleParameters = in.readParcelable(VehicleParameters.class.getClassLoader());
    }

    /**
     * Builds two fixed sample itineraries, in this order: "id-1" at 100 m with cost model EXACT,
     * and "id-2" at 1000 m with FASTEST.
     */
    public static List<Itinerary> getTestList()
    {
        Itinerary destination1 = new Itinerary("A route to another route", "EXACT", 100);
        destination1.setId("id-1");

        Itinerary destination2 = new Itinerary("A route to another route 2", "FASTEST", 1000);
        destination2.setId("id-2");

        List<Itinerary> favourites = new ArrayList<Itinerary>();
        favourites.add(destination1);
        favourites.add(destination2);

        return favourites;
    }

    public String getPublishedUrl()
    {
        return publishedUrl;
    }

    public ArrayList<Media> getContentItems()
    {
        return contentItems;
    }

    public void setContentItems(final ArrayList<Media> contentItems)
    {
        this.contentItems = contentItems;
    }

    public Media getCoverMedia()
    {
        return coverMedia;
    }

    public void setCoverMedia(Media coverMedia)
    {
        this.coverMedia = coverMedia;
    }

    public void setDescription(final ItineraryInformation description)
    {
        this.description = description;
    }

    public ItineraryInformation getDescription()
    {
        return description;
    }

    public String getTypeInfo()
    {
        return typeInfo;
    }

    public void setTypeInfo(String typeInfo)
    {
        this.typeInfo = typeInfo;
    }

    public String getBasedOnId()
    {
        return basedOnId;
    }

    public void setBasedOnId(String basedOnId)
    {
        this.basedOnId = basedOnId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(final String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getMainTravelMode()
    {
        return mainTravelMode;
    }

    public void setMainTravelMode(final String mainTravelMode)
    {
        this.mainTravelMode = mainTravelMode;
    }

    public String getCostModel()
    {
        return costModel;
    }

    public void setCostModel(final String costModel)
    {
        this.costModel = costModel;
    }

    public int getLengthInMeters()
    {
        return lengthInMeters;
    }

    public void setLengthInMeters(final int lengthInMeters)
    {
        this.lengthInMeters = lengthInMeters;
    }

    public int getDurationInSeconds()
    {
        return durationInSeconds;
    }

    public void setDurationInSeconds(final int durationInSeconds)
    {
        this.durationInSeconds = durationInSeconds;
    }

    public String getVisibility()
    {
        return visibility;
    }

    public void setVisibility(final String visibility)
    {
        this.visibility = visibility;
    }

    public Metadata getMetadata()
    {
        return metadata;
    }

    public void setMetadata(final Metadata metadata)
    {
        this.metadata = metadata;
    }

    public ArrayList<Segment> getSegments()
    {
        return segments;
    }

    public void setSegments(final ArrayList<Segment> segments)
    {
        this.segments = segments;
    }

    public boolean isSynchronizeNavCloud()
    {
        return synchronizeNavCloud;
    }

    public void setSynchronizeNavCloud(final boolean synchronizeNavCloud)
    {
        this.synchronizeNavCloud = synchronizeNavCloud;
    }

    public Summary getSummary()
    {
        return summary;
    }

    public void setSummary(final Summary summary)
    {
        this.summary = summary;
    }

    public Long getActualArrivalTime()
    {
        return actualArrivalTime;
    }

    public void setActualArrivalTime(final Long actualArrivalTime)
    {
        this.actualArrivalTime = actualArrivalTime;
    }

    public Long getActualDepartureTime()
    {
        return actualDepartureTime;
    }

    public void setActualDepartureTime(final Long actualDepartureTime)
    {
        this.actualDepartureTime = actualDepartureTime;
    }

    public Long getPlannedDepartureTime()
    {
        return plannedDepartureTime;
    }

    public void setPlannedDepartureTime(final Long plannedDepartureTime)
    {
        this.plannedDepartureTime = plannedDepartureTime;
    }

    public Long getPlannedArrivalTime()
    {
        return plannedArrivalTime;
    }

    public void setPlannedArrivalTime(final Long plannedArrivalTime)
    {
        this.plannedArrivalTime = plannedArrivalTime;
    }

    public Boolean getAlreadyTravelled()
    {
        return alreadyTravelled;
    }

    public void setAlreadyTravelled(final Boolean alreadyTravelled)
    {
        this.alreadyTravelled = alreadyTravelled;
    }

    public String getTrafficDelayInSeconds()
    {
        return trafficDelayInSeconds;
    }

    public void setTrafficDelayInSeconds(String trafficDelayInSeconds)
    {
        this.trafficDelayInSeconds = trafficDelayInSeconds;
    }
    
    public ArrayList<String> getAvoidOptions()
    {
        return avoidOptions;
    }

    public void setAvoidOptions(final ArrayList<String> avoidOptions)
    {
        this.avoidOptions = avoidOptions;
    }

    public boolean isRoundTripEnabled()
    {
        return roundTrip;
    }

    public void setRoundTrip(final boolean roundTrip)
    {
        this.roundTrip = roundTrip;
    }

    public ArrayList<Tag> getTags()
    {
        return tags;
    }

    public void setTags(ArrayList<Tag> tags)
    {
        this.tags = tags;
    }

    /**
     * Returns true at the first tag whose type is one of the three collection tag types checked. A
     * null or empty tag list gives false.
     */
    public boolean isPublished()
    {
        if (this.tags == null)
        {
            return false;
        }
        for (Tag tag : this.tags)
        {
            if (tag.getTagType().equals(TagType.TOMTOM_ITINERARY_COLLECTION) || tag.getTagType().equals(TagType.TOMTOM_PREMIUM_ITINERARY_COLLECTION) || tag.getTagType().equals(TagType.COMMUNITY_ITINERARY_COLLECTION))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats zero length and zero duration together as the GPX marker. For example, length 500
     * with duration 0 is not GPX. An instance that never had these set is GPX, because both
     * primitives start at 0.
     */
    public boolean isGPX()
    {
        return lengthInMeters == 0 && durationInSeconds == 0;
    }

    /**
     * Transient, so Gson never reads or writes it. It is filled only through setRoutePath or from
     * a Parcel.
     */
    private transient ArrayList<GorCoordinates> mRoutePath;

    public ArrayList<GorCoordinates> getRoutePath()
    {
        return mRoutePath;
    }

    public void setRoutePath(ArrayList<GorCoordinates> routePath)
    {
        this.mRoutePath = routePath;
    }

    /**
     * Null or empty visibility counts as not public. Any other value except the exact "PRIVATE"
     * counts as public, so lower-case "private" gives true.
     */
    public boolean isPublic()
    {
        return (!TextUtils.isEmpty(visibility) && !visibility.equals(PRIVATE));
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    // Applies the local field values onto the initially loaded JSON so unknown keys are preserved
    public String getJsonForSaving()
    {
        // Any exception during the merge falls to the catch, such as an unparsable base JSON or a
        // planningSummary that is not an object (getJSONObject throws). The catch returns plain
        // Gson output of the whole object and leaves mInitialJson as it was.
        try
        {
            Gson gson = new Gson();
            // With no base JSON, the plain Gson output becomes the base. That output includes
            // segments and skips the transient fields. The next call then merges onto this
            // snapshot instead of serializing from scratch.
            if (mInitialJson == null)
            {
                mInitialJson = gson.toJson(this);
                return mInitialJson;
            }
            JSONObject json = new JSONObject(mInitialJson);
            // Most fields are written only when non-null, so a field cleared locally keeps its
            // earlier value from the base JSON.
            if (typeInfo != null)
            {
                json.put(TYPE_INFO, typeInfo);
            }
            // id is put even when null. Android's JSONObject.put removes the key for a null value,
            // so a null id drops the key from the output.
            json.put(ID, id);
            if (basedOnId != null)
            {
                json.put(BASED_ON_ID, basedOnId);
            }
            if (name != null)
            {
                json.put(NAME, name);
            }
            if (mainTravelMode != null)
            {
                json.put(MAIN_TRAVEL_MODE, mainTravelMode);
            }
            if (costModel != null)
            {
                json.put(COST_MODEL, costModel);
            }
            // Primitive fields always overwrite the base, 0 and false included.
            json.put(LENGTH_IN_METERS, lengthInMeters);
            json.put(DURATION_IN_SECONDS, durationInSeconds);
            if (visibility != null)
            {
                json.put(VISIBILITY, visibility);
            }
            // mdw is merged rather than replaced. A missing metadata object is created holding an
            // empty mdw. The value returned by applyLocalChanges on the existing mdw object is
            // stored back, and other keys inside metadata are kept.
            if (metadata != null && metadata.getMdw() != null)
            {
                if (!json.has(METADATA))
                {
                    JSONObject metadataJson = new JSONObject();
                    metadataJson.put(MDW, new JSONObject());
                    json.put(METADATA, metadataJson);
                }
                // optJSONObject gives null when mdw is absent or not an object, and an empty
                // object is used as the base instead.
                JSONObject initialMDW = json.getJSONObject(METADATA).optJSONObject(MDW);
                if (initialMDW == null)
                {
                    initialMDW = new JSONObject();
                }
                json.getJSONObject(METADATA).put(MDW, this.metadata.getMdw().applyLocalChanges(initialMDW));
            }
            // Segments are not merged. The whole array is replaced with the current list when one
            // is set.
            if (segments != null)
            {
                json.put(SEGMENTS, new JSONArray(gson.toJson(segments)));
            }
            json.put(SYNCHRONIZE_NAV_CLOUD, synchronizeNavCloud);
            if (actualDepartureTime != null)
            {
                json.put(ACTUAL_DEPARTURE_TIME, actualDepartureTime);
            }
            if (actualArrivalTime != null)
            {
                json.put(ACTUAL_ARRIVAL_TIME, actualArrivalTime);
            }
            if (plannedDepartureTime != null)
            {
                json.put(PLANNED_DEPARTURE_TIME, plannedDepartureTime);
            }

            if (plannedArrivalTime != null)
            {
                json.put(PLANNED_ARRIVAL_TIME, plannedArrivalTime);
            }
            if (alreadyTravelled != null)
            {
                json.put(ALREADY_TRAVELLED, alreadyTravelled);
            }
            
            // planningSummary is merged the same way as mdw: an empty object is added if the key
            // is absent, then the result of Summary.applyLocalChanges is stored back under the
            // key.
            if (summary != null)
            {
                if (!json.has(PLANNING_SUMMARY))
                {
                    json.put(PLANNING_SUMMARY, new JSONObject());

                }
                JSONObject planningSummaryJson = json.getJSONObject(PLANNING_SUMMARY);
                json.put(PLANNING_SUMMARY, summary.applyLocalChanges(planningSummaryJson));
            }

            if (trafficDelayInSeconds != null)
            {
                json.put(TRAFFIC_DELAY_IN_SECONDS, trafficDelayInSeconds);
            }
            
            if (avoidOptions != null)
            {
                // The string list becomes a JSON array that replaces any stored one.
                json.put(AVOID_OPTIONS, new JSONArray(avoidOptions));
            }

            // From here on, each non-null nested value is serialized by plain Gson and replaces
            // its stored counterpart whole. Keys in the base JSON that these classes do not map
            // are therefore lost for these values.
            if (coverMedia != null)
            {
                json.put(COVER_MEDIA, new JSONObject(gson.toJson(coverMedia)));
            }
            if (description != null)
            {
                json.put(DESCRIPTION, new JSONObject(gson.toJson(description)));
            }
            if (contentItems != null)
            {
                json.put(CONTENT_ITEMS, new JSONArray(gson.toJson(contentItems)));
            }
            if (tags != null)
            {
                json.put(TAGS, new JSONArray(gson.toJson(tags)));
            }
            if (thrillingPreferences != null)
            {
                json.put(THRILLING_PREFERENCES, new JSONObject(gson.toJson(thrillingPreferences)));
            }
            if (vehicleParameters != null)
            {
                json.put(VEHICLE_PARAMETERS, new JSONObject(gson.toJson(vehicleParameters)));
            }

            // The value is always written, as the string "true" or "false".
            json.put(ROUND_TRIP, String.valueOf(roundTrip));

            return json.toString();

        } catch (Exception e)
        {
            Gson gson = new Gson();
            return gson.toJson(this);
        }
    }

    /**
     * Raw JSON the itinerary was loaded from, kept away from Gson by transient. getJsonForSaving
     * merges onto it and fills it on its first call when it is null.
     */
    private transient String mInitialJson;

    public String getInitialJson()
    {
        return mInitialJson;
    }

    public void setInitialJson(String json)
    {
        mInitialJson = json;
    }

    public String getJsonWithoutSegments()
    {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.toJson(this);
    }

    public ThrillingPreferences getThrillingPreferences()
    {
        return thrillingPreferences;
    }

    public void setThrillingPreferences(ThrillingPreferences thrillingPreferences)
    {
        this.thrillingPreferences = thrillingPreferences;
    }

    public VehicleParameters getVehicleParameters()
    {
        return vehicleParameters;
    }

    public void setVehicleParameters(VehicleParameters vehicleParameters)
    {
        this.vehicleParameters = vehicleParameters;
    }

    /**
     * Orders by name with a Collator for the default locale, so sorting follows that locale's text
     * rules rather than the char-code order of String.compareTo.
     */
    public int compareTo(final Itinerary other)
    {
        return Collator.getInstance().compare(this.getName(), other.getName());
    }

    public int describeContents()
    {
        return 0;
    }

    /**
     * The write order here is the read order of the protected constructor, so any change here
     * needs the same change there.
     */
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(typeInfo);
        dest.writeString(basedOnId);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(mainTravelMode);
        dest.writeString(costModel);
        dest.writeInt(lengthInMeters);
        dest.writeInt(durationInSeconds);
        dest.writeString(visibility);
        dest.writeString(createdBy);

        dest.writeParcelable(metadata, flags);
        dest.writeTypedList(segments);

        // The boolean travels as one byte, 1 or 0, and is read back by comparing with 0.
        dest.writeByte((byte)(synchronizeNavCloud ? 1 : 0));
        dest.writeParcelable(summary, flags);

        // contentItems uses writeList rather than writeTypedList, to match the readList on the
        // reading side.
        dest.writeList(contentItems);
        dest.writeTypedList(mRoutePath);
        dest.writeTypedList(tags);

        // Written as values so the reading constructor's readValue calls match, nulls included
        dest.writeValue(actualDepartureTime);
        dest.writeValue(actualArrivalTime);
        dest.writeValue(plannedDepartureTime);
        dest.writeValue(plannedArrivalTime);
        dest.writeValue(alreadyTravelled);

        dest.writeString(mInitialJson);

        dest.writeString(trafficDelayInSeconds);
        dest.writeStringList(avoidOptions);
        // roundTrip travels as its String.valueOf text and is turned back by Boolean.parseBoolean.
        dest.writeString(String.valueOf(roundTrip));
        dest.writeParcelable(thrillingPreferences, flags);
        dest.writeParcelable(vehicleParameters, flags);
    }

    /**
     * Returns two corners: first (max latitude, min longitude), then (min latitude, max
     * longitude). For example, points (10, 20) and (12, 18) give (12, 18) then (10, 20). With no
     * segments or no coordinates, the corners keep the starting extremes, Double.MAX_VALUE and its
     * negative.
     */
    public GorCoordinates[] calculateBoundingBox()
    {
        // Each value starts at the opposite extreme, so the first coordinate seen replaces all
        // four.
        Double minLatitude = Double.MAX_VALUE;
        Double minLongitude = Double.MAX_VALUE;
        Double maxLatitude = -Double.MAX_VALUE;
        Double maxLongitude = -Double.MAX_VALUE;
        if (segments != null)
        {
            for (Segment currentSegment : segments)
            {
                List<GorCoordinates> currentSegmentCoords = currentSegment.getCoordinates();
                for (GorCoordinates currentCoordinates : currentSegmentCoords)
                {
                    minLatitude = Math.min(minLatitude, currentCoordinates.getLatitude());
                    maxLatitude = Math.max(maxLatitude, currentCoordinates.getLatitude());
                    minLongitude = Math.min(minLongitude, currentCoordinates.getLongitude());
                    maxLongitude = Math.max(maxLongitude, currentCoordinates.getLongitude());
                }
            }
        }
        return new GorCoordinates[] {new GorCoordinates(maxLatitude, minLongitude), new GorCoordinates(minLatitude, maxLongitude)};
    }

    /**
     * Returns the JSON key name, not this instance's id. The same holds for getNAME below.
     */
    public static String getID()
    {
        return ID;
    }

    public static String getNAME()
    {
        return NAME;
    }

}
