/*
 * Holds a user's routing choices (travel mode, route cost type, traffic, instruction style, thrill
 * intensities, avoid sets and truck and van models) and moves them between an Android Parcel, Gson
 * JSON in preferences and an Itinerary. Car and pedestrian settings are stored under two separate
 * preference keys. Each reader falls back to a freshly stored default when its key is empty or
 * unreadable. There are two AvoidOnRoute sets, one for THRILLING and one shared by every other
 * route type, and both applyToItinerary and fillAvoidOnRouteSelections choose between them by
 * route type.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Mdw;
import com.obsatro.mydrive.commons.models.gor.Metadata;
import com.obsatro.mydrive.commons.models.gor.ThrillingPreferences;
import com.obsatro.mydrive.commons.models.gor.VehicleParameters;
import com.obsatro.mydrive.commons.utils.Preferences;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RouteOptionsModel implements Parcelable {

    private static final String ROUTE_OPTIONS_MODEL_STORAGE_KEY = "route_options_model";
    private static final String PEDESTRIAN_ROUTE_OPTIONS_MODEL_STORAGE_KEY = "pedestrian_route_options_model";
    private static final String SEPARATOR = ",";
    private static final String QUOTE = "\"";

    /**
     * No SerializedName is given, so these field names are the keys in the stored JSON. Renaming a
     * field leaves older stored values without it, and that field then keeps its constructor
     * default.
     */
    private boolean mTraffic;
    private InstructionsType mInstructionsType;
    private Intensity mWindingnessIntensity;
    private Intensity mHillinessIntensity;
    private TravelMode mTravelMode;
    private RouteType mRouteType;
    private boolean mRoundTripEnabled;
    /**
     * Serves every route type except THRILLING, as getAvoidOnRouteSelections shows. It is
     * initialised so callers get a non-null set before any setter runs.
     */
    private AvoidOnRoute mAvoidOnRouteFastest = new AvoidOnRoute();
    private AvoidOnRoute mAvoidOnRouteThrill = new AvoidOnRoute();
    private TruckRouteModel mTruckRouteModel = new TruckRouteModel();
    private VanRouteModel mVanRouteModel = new VanRouteModel();

    /**
     * Defaults are car, fastest, normal intensities, no instruction style, and round trip and
     * traffic both on. Gson uses this no-argument constructor when loading, so fields missing from
     * stored JSON keep these values.
     */
    public RouteOptionsModel() {
        this.mWindingnessIntensity = Intensity.NORMAL;
        this.mHillinessIntensity = Intensity.NORMAL;
        this.mTravelMode = TravelMode.CAR;
        this.mRouteType = RouteType.FASTEST;
        // NONE is only turned into TAGGED when the options are applied to an itinerary.
        this.mInstructionsType = InstructionsType.NONE;
        setRoundTripEnabled(true);
        setTrafficEnabled(true);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field on one
     * side alone shifts every later read.
     */
    protected RouteOptionsModel(Parcel in) {
        this.mTraffic = in.readByte() != 0;
        this.mInstructionsType = InstructionsType.valueOf(in.readInt());
        this.mTravelMode = TravelMode.valueOf(in.readInt());
        this.mRouteType = RouteType.valueOf(in.readInt());
        this.mRoundTripEnabled = in.readByte() != 0;
        // Intensities are restored by indexing values(), so reordering LOW, NORMAL and HIGH
        // changes what a written number means. An index outside 0..2 throws.
        this.mWindingnessIntensity = Intensity.values()[in.readInt()];
        this.mHillinessIntensity = Intensity.values()[in.readInt()];

        this.mAvoidOnRouteFastest = in.readParcelable(AvoidOnRoute.class.getClassLoader());
        this.mAvoidOnRouteThrill = in.readParcelable(AvoidOnRoute.class.getClassLoader());
        this.mTruckRouteModel = in.readParcelable(TruckRouteModel.class.getClassLoader());
        this.mVanRouteModel = in.readParcelable(VanRouteModel.class.getClassLoader());
    }

    public boolean isTrafficEnabled() {
        return mTraffic;
    }

    public void setTrafficEnabled(boolean traffic) {
        this.mTraffic = traffic;
    }

    public void setInstructionsType(InstructionsType instructionsType) {
        this.mInstructionsType = instructionsType;
    }

    /**
     * A stored style of NONE makes this check and the two below it all false.
     */
    public boolean isCoded() {
        return this.mInstructionsType.equals(InstructionsType.CODED);
    }

    public boolean isText() {
        return this.mInstructionsType.equals(InstructionsType.TEXT);
    }

    public boolean isTagged() {
        return this.mInstructionsType.equals(InstructionsType.TAGGED);
    }

    public void setTravelMode(TravelMode travelMode) {
        this.mTravelMode = travelMode;
    }

    public boolean isCar() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.CAR);
    }

    public boolean isMotorbike() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.MOTORCYCLE);
    }

    public boolean isTruck() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.TRUCK);
    }

    /**
     * True for any of three camper-like modes: CAMPER, CAMPER_HEAVY or CAR_WITH_CARAVAN. Each
     * narrower check below matches exactly one of them, and a null mode gives false as in the
     * other mode checks.
     */
    public boolean isCamper() {
        return this.mTravelMode != null
                && (this.mTravelMode.equals(TravelMode.CAMPER)
                        || this.mTravelMode.equals(TravelMode.CAMPER_HEAVY)
                        || this.mTravelMode.equals(TravelMode.CAR_WITH_CARAVAN));
    }

    public boolean isCamperLight() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.CAMPER);
    }

    public boolean isCamperHeavy() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.CAMPER_HEAVY);
    }

    public boolean isCarWithCaravan() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.CAR_WITH_CARAVAN);
    }

    public boolean isPedestrian() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.PEDESTRIAN);
    }

    public boolean isOther() {
        return this.mTravelMode != null && this.mTravelMode.equals(TravelMode.OTHER);
    }

    public void setRouteType(RouteType routeType) {
        this.mRouteType = routeType;
    }

    @SuppressWarnings("unused")
    public RouteType getRouteType() {
        return mRouteType;
    }

    public TravelMode getTravelMode() {
        return mTravelMode;
    }

    /**
     * Unlike the travel mode checks, these call equals on the field directly, so mRouteType must
     * be non-null.
     */
    public boolean isFastest() {
        return this.mRouteType.equals(RouteType.FASTEST);
    }

    public boolean isShortest() {
        return this.mRouteType.equals(RouteType.SHORTEST);
    }

    public boolean isThrill() {
        return this.mRouteType.equals(RouteType.THRILLING);
    }

    public boolean isEco() {
        return this.mRouteType.equals(RouteType.ECO);
    }

    public boolean isExact() {
        return this.mRouteType.equals(RouteType.EXACT);
    }

    public Intensity getWindingnessIntensity() {
        return mWindingnessIntensity;
    }

    public void setWindingnessIntensity(Intensity windingness) {
        this.mWindingnessIntensity = windingness;
    }

    public Intensity getHillinessIntensity() {
        return mHillinessIntensity;
    }

    public void setHillinessIntensity(Intensity hilliness) {
        this.mHillinessIntensity = hilliness;
    }

    public boolean isRoundTripEnabled() {
        return mRoundTripEnabled;
    }

    public void setRoundTripEnabled(boolean roundTripEnabled) {
        this.mRoundTripEnabled = roundTripEnabled;
    }

    public TruckRouteModel getTruckRouteModel() {
        return mTruckRouteModel;
    }

    public void setTruckRouteModel(TruckRouteModel truckRouteModel) {
        this.mTruckRouteModel = truckRouteModel;
    }

    public VanRouteModel getVanRouteModel() {
        return mVanRouteModel;
    }

    public void setVanRouteModel(VanRouteModel vanRouteModel) {
        this.mVanRouteModel = vanRouteModel;
    }

    /**
     * THRILLING returns the thrill set. Any other route type, null included, returns the set
     * shared by fastest, shortest, eco and exact.
     */
    public AvoidOnRoute getAvoidOnRouteSelections(RouteType routeType) {
        return RouteType.THRILLING.equals(routeType) ?
                mAvoidOnRouteThrill : mAvoidOnRouteFastest;
    }

    public void setAvoidOnRouteSelections(AvoidOnRoute avoidOnRouteSelections,
                                          RouteType routeType) {
        // Avoid on route options are set only for fastest and thrill route types
        if (RouteType.THRILLING.equals(routeType)) {
            this.mAvoidOnRouteThrill = avoidOnRouteSelections;
        } else {
            // Any route type other than THRILLING, null included, lands in the fastest slot, which
            // is also the slot those types read from.
            this.mAvoidOnRouteFastest = avoidOnRouteSelections;
        }
    }

    /**
     * Rebuilds the model through the Parcel constructor.
     */
    public static final Creator<RouteOptionsModel> CREATOR = new Creator<RouteOptionsModel>() {
        @Override
        public RouteOptionsModel createFromParcel(Parcel in) {
            return new RouteOptionsModel(in);
        }

        @Override
        public RouteOptionsModel[] newArray(int size) {
            return new RouteOptionsModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0, and each enum as its ordinal. The Parcel
        // constructor reads them back in this same order.
        dest.writeByte((byte) (mTraffic ? 1 : 0));
        dest.writeInt(mInstructionsType.ordinal());
        dest.writeInt(mTravelMode.ordinal());
        dest.writeInt(mRouteType.ordinal());
        dest.writeByte((byte) (mRoundTripEnabled ? 1 : 0));
        dest.writeInt(mWindingnessIntensity.ordinal());
        dest.writeInt(mHillinessIntensity.ordinal());

        // Nested parcelables follow the scalar fields, and each one's own writeToParcel decides
        // its layout.
        dest.writeParcelable(mAvoidOnRouteFastest, flags);
        dest.writeParcelable(mAvoidOnRouteThrill, flags);
        dest.writeParcelable(mTruckRouteModel, flags);
        dest.writeParcelable(mVanRouteModel, flags);
    }

    /**
     * Returns the car model from preferences. When nothing is stored, a default is built and
     * written back so the next call finds it. JSON that Gson cannot read throws a
     * RuntimeException, which clears the key and stores a fresh default instead.
     */
    public static RouteOptionsModel getStoredRouteOptionsModel(Context context) {
        String savedRouteOptionsModel = Preferences
                .getStringPreference(context, ROUTE_OPTIONS_MODEL_STORAGE_KEY, null);
        if (savedRouteOptionsModel == null) {
            return getDefaultRouteOptionsModel(context);
        } else {
            try {
                return new Gson().fromJson(savedRouteOptionsModel, RouteOptionsModel.class);
            } catch (RuntimeException e) {
                Preferences.clearPreference(context, ROUTE_OPTIONS_MODEL_STORAGE_KEY);
                return getDefaultRouteOptionsModel(context);
            }
        }
    }

    /**
     * Follows the same load, reset and default path as the car reader, but under its own key, so
     * pedestrian and car choices are saved apart.
     */
    public static RouteOptionsModel getStoredPedestrianRouteOptionsModel(Context context) {
        String savedRouteOptionsModel = Preferences
                .getStringPreference(context, PEDESTRIAN_ROUTE_OPTIONS_MODEL_STORAGE_KEY, null);
        if (savedRouteOptionsModel == null) {
            return getDefaultPedestrianRouteOptionsModel(context);
        } else {
            try {
                return new Gson().fromJson(savedRouteOptionsModel, RouteOptionsModel.class);
            } catch (RuntimeException e) {
                Preferences.clearPreference(context, PEDESTRIAN_ROUTE_OPTIONS_MODEL_STORAGE_KEY);
                return getDefaultPedestrianRouteOptionsModel(context);
            }
        }
    }

    private static RouteOptionsModel getDefaultRouteOptionsModel(Context context) {
        RouteOptionsModel routeOptionsModel = new RouteOptionsModel();
        storeRouteOptionsModel(context, routeOptionsModel);
        return routeOptionsModel;
    }

    /**
     * Starts from the general defaults and switches only the mode to pedestrian and traffic off.
     * Route type, round trip and the rest stay as the constructor set them.
     */
    private static RouteOptionsModel getDefaultPedestrianRouteOptionsModel(Context context) {
        RouteOptionsModel routeOptionsModel = new RouteOptionsModel();
        routeOptionsModel.setTravelMode(TravelMode.PEDESTRIAN);
        routeOptionsModel.setTrafficEnabled(false);
        storePedestrianRouteOptionsModel(context, routeOptionsModel);
        return routeOptionsModel;
    }

    /**
     * Serializes the whole model, including the nested truck, van and avoid sets, and overwrites
     * any earlier value under the key.
     */
    public static void storeRouteOptionsModel(Context context,
                                              RouteOptionsModel routeOptionsModel) {
        Preferences
                .storeStringPreference(context, ROUTE_OPTIONS_MODEL_STORAGE_KEY,
                        new Gson().toJson(routeOptionsModel));
    }

    public static void storePedestrianRouteOptionsModel(Context context,
                                                        RouteOptionsModel routeOptionsModel) {
        Preferences.storeStringPreference(context,
                PEDESTRIAN_ROUTE_OPTIONS_MODEL_STORAGE_KEY, new Gson().toJson(routeOptionsModel));
    }

    /**
     * Copies these options onto the itinerary in place, and a null itinerary is ignored. Metadata,
     * Mdw and VehicleParameters are created first when missing, so the getters used further down
     * do not return null.
     */
    public void applyToItinerary(Itinerary itinerary) {
        if (itinerary == null) {
            return;
        }
        // When either level is missing, a fresh Metadata holding a new Mdw replaces any existing
        // metadata.
        if (itinerary.getMetadata() == null || itinerary.getMetadata().getMdw() == null) {
            Metadata metadata = new Metadata();
            metadata.setMdw(new Mdw());
            itinerary.setMetadata(metadata);
        }
        if (itinerary.getVehicleParameters() == null) {
            itinerary.setVehicleParameters(new VehicleParameters());
        }

        // Enums go out by name(), so values are upper case, e.g. THRILLING, and not the lower-case
        // form that Intensity.toString gives.
        itinerary.setMainTravelMode(mTravelMode.name());
        itinerary.setCostModel(mRouteType.name());
        itinerary.setRoundTrip(mRoundTripEnabled);
        // Only one avoid set is sent: THRILLING uses its own, and every other type uses the shared
        // fastest set.
        if (RouteType.THRILLING == mRouteType) {
            itinerary.setAvoidOptions(avoidOptionsToStringArrayList(mAvoidOnRouteThrill));
        } else {
            itinerary.setAvoidOptions(avoidOptionsToStringArrayList(mAvoidOnRouteFastest));
        }
        itinerary.setTrafficDelayInSeconds("0");
        itinerary.setThrillingPreferences(new ThrillingPreferences(mHillinessIntensity.name(),
                mWindingnessIntensity.name()));

        // Metadata:MDW
        Mdw mdw = itinerary.getMetadata().getMdw();
        mdw.setTraffic(String.valueOf(mTraffic));
        // NONE is sent as TAGGED, so the itinerary never carries NONE. Any other style passes
        // through unchanged, e.g. CODED stays CODED.
        InstructionsType instructionsType =
                mInstructionsType.equals(InstructionsType.NONE) ? InstructionsType.TAGGED
                                                                : mInstructionsType;
        mdw.setInstructionsType(instructionsType.name());

        // vehicleParameter element
        VehicleParameters vehicleParameters = itinerary.getVehicleParameters();
        // Hazmat options are sent only for a truck that has a hazmat model. In every other case
        // they are set to null, so options from an earlier truck run do not remain on a reused
        // itinerary.
        if (mTravelMode.equals(TravelMode.TRUCK) && mTruckRouteModel != null
                && mTruckRouteModel.getHazmat() != null) {
            vehicleParameters.setHazmatOptions(
                    RouteOptionsItineraryMapper.fromHazmatToMDW(mTruckRouteModel.getHazmat()));
        } else {
            vehicleParameters.setHazmatOptions(null);
        }

        // vehicle Measurements
        if (mTravelMode.equals(TravelMode.TRUCK) && mTruckRouteModel != null
                && mTruckRouteModel.getVehicleMeasurements() != null) {
            // Truck is checked before camper. Both cannot match at once, because isCamper covers
            // only the three camper-like modes.
            VehicleMeasurements truckMeasurements =
                    mTruckRouteModel.getVehicleMeasurements();
            vehicleParameters.setVehicleLength(truckMeasurements.getLength());
            vehicleParameters.setVehicleWidth(truckMeasurements.getWidth());
            vehicleParameters.setVehicleHeight(truckMeasurements.getHeight());
            // The (int) casts narrow weight, axle weight and max speed before they are set.
            vehicleParameters.setVehicleWeight((int) truckMeasurements.getGrossWeight());
            vehicleParameters.setVehicleAxleWeight((int) truckMeasurements.getAxleWeight());
            vehicleParameters.setVehicleMaxSpeed((int) truckMeasurements.getMaxSpeed());
        } else if (isCamper()
                && mVanRouteModel != null && mVanRouteModel.getVehicleMeasurements() != null) {
            VehicleMeasurements camperMeasurements
                    = mVanRouteModel.getVehicleMeasurements();
            vehicleParameters.setVehicleLength(camperMeasurements.getLength());
            vehicleParameters.setVehicleWidth(camperMeasurements.getWidth());
            vehicleParameters.setVehicleHeight(camperMeasurements.getHeight());
            vehicleParameters.setVehicleWeight((int) camperMeasurements.getGrossWeight());
            vehicleParameters.setVehicleAxleWeight((int) camperMeasurements.getAxleWeight());
            vehicleParameters.setVehicleMaxSpeed((int) camperMeasurements.getMaxSpeed());
        } else {
            // Any other mode, or a truck or camper without measurements, resets all six values to
            // zero, so no earlier vehicle size remains on a reused itinerary.
            vehicleParameters.setVehicleLength(0.0);
            vehicleParameters.setVehicleWidth(0.0);
            vehicleParameters.setVehicleHeight(0.0);
            vehicleParameters.setVehicleWeight(0);
            vehicleParameters.setVehicleAxleWeight(0);
            vehicleParameters.setVehicleMaxSpeed(0);
        }
    }

    /**
     * Builds the itinerary's avoid list from enum names. For example, ferries and tolls selected
     * gives [FERRIES, TOLL_ROADS]. The order is fixed as ferries, unpaved, tolls, carpools,
     * motorways, and an empty list rather than null means nothing is avoided.
     */
    private ArrayList<String> avoidOptionsToStringArrayList(AvoidOnRoute avoidOnRoute) {
        ArrayList<String> arrayList = new ArrayList<>();
        if (avoidOnRoute.isAvoidFerries()) {
            arrayList.add(RoutingQueryBuilder.Avoid.FERRIES.name());
        }
        if (avoidOnRoute.isAvoidUnpavedRoads()) {
            arrayList.add(RoutingQueryBuilder.Avoid.UNPAVED_ROADS.name());
        }
        if (avoidOnRoute.isAvoidTollRoads()) {
            arrayList.add(RoutingQueryBuilder.Avoid.TOLL_ROADS.name());
        }
        if (avoidOnRoute.isAvoidCarpoolLanes()) {
            arrayList.add(RoutingQueryBuilder.Avoid.CARPOOLS.name());
        }
        if (avoidOnRoute.isAvoidMotorways()) {
            arrayList.add(RoutingQueryBuilder.Avoid.MOTORWAYS.name());
        }

        return arrayList;
    }

    /**
     * Builds query tags from getValue() rather than name(), and reads the model passed in rather
     * than this one. THRILLING starts the list with the already-used-roads tag, so its list is
     * never empty. Other types return null instead of an empty list when nothing is selected. For
     * example, fastest with only motorways selected gives a one-element list holding the motorways
     * value.
     */
    public List<String> fillAvoidOnRouteSelections(RouteOptionsModel routeOptionsModel) {
        AvoidOnRoute avoidOnRoute;
        List<String> avoidTags = new ArrayList<>();

        if (routeOptionsModel.isThrill()) {
            avoidOnRoute = routeOptionsModel.getAvoidOnRouteSelections(RouteType.THRILLING);
            avoidTags.add(RoutingQueryBuilder.Avoid.ALREADY_USED_ROADS.getValue());
        } else {
            avoidOnRoute = routeOptionsModel.getAvoidOnRouteSelections(RouteType.FASTEST);
        }

        if (avoidOnRoute.isAvoidFerries()) {
            avoidTags.add(RoutingQueryBuilder.Avoid.FERRIES.getValue());
        }
        if (avoidOnRoute.isAvoidUnpavedRoads()) {
            avoidTags.add(RoutingQueryBuilder.Avoid.UNPAVED_ROADS.getValue());
        }
        if (avoidOnRoute.isAvoidTollRoads()) {
            avoidTags.add(RoutingQueryBuilder.Avoid.TOLL_ROADS.getValue());
        }
        if (avoidOnRoute.isAvoidCarpoolLanes()) {
            avoidTags.add(RoutingQueryBuilder.Avoid.CARPOOLS.getValue());
        }
        if (avoidOnRoute.isAvoidMotorways()) {
            avoidTags.add(RoutingQueryBuilder.Avoid.MOTORWAYS.getValue());
        }

        return avoidTags.isEmpty() ? null : avoidTags;
    }

    /**
     * Levels used for hilliness and windingness. The order of the constants matters because the
     * Parcel stores them by ordinal.
     */
    public enum Intensity {
        LOW, NORMAL, HIGH;

        @Override
        public String toString() {
            // Lower-cases with Locale.ROOT, so HIGH gives "high" whatever the device locale.
            // name() stays upper case, and that is what applyToItinerary sends.
            return super.toString().toLowerCase(Locale.ROOT);
        }

    }
}
