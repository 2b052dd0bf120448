/*
 * Converts a stored Itinerary into a RouteOptionsModel, and turns hazmat flags back into the
 * string array form kept in MDW metadata. fromItinerary reads the Mdw metadata, the travel and
 * cost strings, the thrilling preferences and the avoid list, then hands off to the helper mappers
 * for avoid flags, hazmat flags and vehicle measurements. Enum-backed values travel as constant
 * names, so each mapping matches strings exactly against MetadataHazmatOptions,
 * RoutingQueryBuilder.Avoid or the routing enums. Vehicle measurements come from the route options
 * stored for the given Context rather than from the itinerary.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.routing;

import android.content.Context;
import android.text.TextUtils;

import com.obsatro.mydrive.commons.models.TravelMode;
import com.obsatro.mydrive.commons.models.gor.Itinerary;
import com.obsatro.mydrive.commons.models.gor.Mdw;
import com.obsatro.mydrive.commons.models.gor.ThrillingPreferences;
import com.obsatro.mydrive.commons.models.gor.VehicleParameters;
import com.obsatro.mydrive.ttcloud.navkitworker.RoutingQueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Mapper between RouteOptionsModel and Itinerary.
 */
public class RouteOptionsItineraryMapper {

    /**
     * Create a RouteOptionsModel from an Itinerary.
     *
     * @param context of the application.
     * @param itinerary to map from
     * @return new RouteOptionsModel object mapped from Itinerary
     */
    public RouteOptionsModel fromItinerary( final Context context, final Itinerary itinerary ) {

        // A null itinerary yields a default model rather than null.
        if ( itinerary == null ) {
            return new RouteOptionsModel();
        }

        // Only the itinerary is null-checked; its metadata and Mdw are expected to be present,
        // while vehicle parameters and thrilling preferences may be null and are guarded below.
        final Mdw mdw = itinerary.getMetadata().getMdw();
        final VehicleParameters vehicleParameters = itinerary.getVehicleParameters();
        final ThrillingPreferences thrillingPreferences = itinerary.getThrillingPreferences();

        RouteOptionsModel model = new RouteOptionsModel();
        // traffic toggle
        model.setTrafficEnabled( mdw.isTrafficEnabled() );

        // A null or empty string leaves the model's default in place; a non-empty one must equal
        // an InstructionsType constant name exactly, since valueOf throws IllegalArgumentException
        // otherwise. The same holds for the travel mode, cost model and intensity fields below.
        if ( !TextUtils.isEmpty( mdw.getInstructionsType() ) ) {
            model.setInstructionsType( InstructionsType.valueOf( mdw.getInstructionsType() ) );
        }

        if ( !TextUtils.isEmpty( itinerary.getMainTravelMode() ) ) {
            model.setTravelMode( TravelMode.valueOf( itinerary.getMainTravelMode() ) );
        }

        // The cost model string becomes the route type, which the avoid mapping below reads back,
        // so this step has to run first.
        if ( !TextUtils.isEmpty( itinerary.getCostModel() ) ) {
            model.setRouteType( RouteType.valueOf( itinerary.getCostModel() ) );
        }

        model.setRoundTripEnabled( itinerary.isRoundTripEnabled() );

        // Each intensity is mapped on its own, so preferences holding only hilliness still set
        // hilliness.
        if ( thrillingPreferences != null && !TextUtils.isEmpty( thrillingPreferences.getWindingness() ) ) {
            model.setWindingnessIntensity( RouteOptionsModel.Intensity.valueOf( thrillingPreferences.getWindingness() ) );
        }

        if ( thrillingPreferences != null && !TextUtils.isEmpty( thrillingPreferences.getHilliness() ) ) {
            model.setHillinessIntensity( RouteOptionsModel.Intensity.valueOf( thrillingPreferences.getHilliness() ) );
        }

        // A null or empty avoid list skips this block, so no AvoidOnRoute is set and
        // fromItineraryToAvoidOnRoute never receives a null list from here.
        if ( itinerary.getAvoidOptions() != null && !itinerary.getAvoidOptions().isEmpty() ) {
            // Read after the cost model mapping, so this is the itinerary's route type when one
            // was given, otherwise the model's default.
            RouteType routeType = model.getRouteType();
            AvoidOnRoute avoidOnRoute = fromItineraryToAvoidOnRoute( itinerary );
            model.setAvoidOnRouteSelections( avoidOnRoute, routeType );
        }

        // Exactly one vehicle model is filled: a truck model with measurements and optional hazmat
        // when the model is not a camper, else a van model with measurements only.
        if ( !model.isCamper() ) {
            final TruckRouteModel truckRouteModel = new TruckRouteModel();
            // vehicle measurements mapping
            truckRouteModel.setVehicleMeasurements( fromMDWToMeasurements( context, mdw ) );
            // hazmat mapping
            if ( vehicleParameters != null && vehicleParameters.getHazmatOptions() != null ) {
                // The null check above means this call returns a Hazmat here, never null.
                truckRouteModel.setHazmat( fromVehicleParametersToHazmat( vehicleParameters ) );
            }
            model.setTruckRouteModel( truckRouteModel );
        } else {
            final VanRouteModel vanRouteModel = new VanRouteModel();
            vanRouteModel.setVehicleMeasurements( fromMDWToMeasurements( context, mdw ) );
            model.setVanRouteModel( vanRouteModel );
        }

        return model;
    }

    /**
     * Create an Hazmat object from a VehicleParameters object.
     *
     * @param vehicleParameters object to map to Hazmat
     * @return new Hazmat object mapped from VehicleParameters, or null if it has no hazmat options
     */
    public Hazmat fromVehicleParametersToHazmat( final VehicleParameters vehicleParameters ) {

        // Without hazmat options the result is null rather than a Hazmat with every flag false.
        if ( vehicleParameters.getHazmatOptions() != null ) {
            // Wrapping the array as a list allows contains; matching is exact and case-sensitive,
            // and strings that match no constant are ignored.
            final List<String> hazmatOptions = Arrays.asList( vehicleParameters.getHazmatOptions() );

            // Twelve flags are passed positionally in the enum's declaration order. Example:
            // options ["US_CLASS_3_FLAMMABLE_LIQUIDS", "EU_EXPLOSIVE_MATERIALS"] make the first
            // and sixth arguments true and all others false.
            return new Hazmat(
                    hazmatOptions.contains( MetadataHazmatOptions.EU_EXPLOSIVE_MATERIALS.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.EU_GENERAL_HAZARDOUS_MATERIALS.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.EU_GOODS_HARMFUL_TO_WATER.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_1_EXPLOSIVES.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_2_GASES.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_3_FLAMMABLE_LIQUIDS.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_4_FLAMMABLE_SOLIDS.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_5_OXIDIZING_AGENTS_AND_ORGANIC_PEROXIDES.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_6_TOXIC_AND_INFECTIOUS_SUBSTANCES.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_7_RADIOACTIVE_SUBSTANCES.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_8_CORROSIVE_SUBSTANCES.name() ),
                    hazmatOptions.contains( MetadataHazmatOptions.US_CLASS_9_MISCELLANEOUS.name() )
            );
        } else {
            return null;
        }
    }

    /**
     * Map hazmat properties to MDW.
     *
     * @param hazmat to map to MDW
     * @return names of the selected hazmat options
     */
    public static String[] fromHazmatToMDW( final Hazmat hazmat ) {

        // Names are appended in enum declaration order, whatever order the flags were set in.
        final List<String> packedList = new ArrayList<>();

        // A null hazmat yields an empty array, never null.
        if ( hazmat != null ) {

            if ( hazmat.isExplosiveMaterials() ) {
                packedList.add( MetadataHazmatOptions.EU_EXPLOSIVE_MATERIALS.name() );
            }

            if ( hazmat.isGeneralHazardousMaterials() ) {
                packedList.add( MetadataHazmatOptions.EU_GENERAL_HAZARDOUS_MATERIALS.name() );
            }

            if ( hazmat.isGoodsHarmfulToWater() ) {
                packedList.add( MetadataHazmatOptions.EU_GOODS_HARMFUL_TO_WATER.name() );
            }

            if ( hazmat.isClass1() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_1_EXPLOSIVES.name() );
            }

            if ( hazmat.isClass2() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_2_GASES.name() );
            }

            if ( hazmat.isClass3() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_3_FLAMMABLE_LIQUIDS.name() );
            }

            if ( hazmat.isClass4() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_4_FLAMMABLE_SOLIDS.name() );
            }

            if ( hazmat.isClass5() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_5_OXIDIZING_AGENTS_AND_ORGANIC_PEROXIDES.name() );
            }

            if ( hazmat.isClass6() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_6_TOXIC_AND_INFECTIOUS_SUBSTANCES.name() );
            }

            if ( hazmat.isClass7() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_7_RADIOACTIVE_SUBSTANCES.name() );
            }

            if ( hazmat.isClass8() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_8_CORROSIVE_SUBSTANCES.name() );
            }

            if ( hazmat.isClass9() ) {
                packedList.add( MetadataHazmatOptions.US_CLASS_9_MISCELLANEOUS.name() );
            }
        }

        // Example: a Hazmat with only explosive materials and class 8 set returns
        // ["EU_EXPLOSIVE_MATERIALS", "US_CLASS_8_CORROSIVE_SUBSTANCES"], which
        // fromVehicleParametersToHazmat reads back as true in its first and eleventh constructor
        // arguments.
        return packedList.toArray( new String[0] );

    }

    /**
     * Create a VehicleMeasurements object that keeps the country of the stored route options.
     *
     * @param context of the application.
     * @param cloudMdw the Mdw of the itinerary (currently not read)
     * @return a VehicleMeasurements object
     */
    public VehicleMeasurements fromMDWToMeasurements( final Context context, final Mdw cloudMdw ) {

        // Only the country is filled in; every other measurement keeps the value a new
        // VehicleMeasurements starts with.
        final VehicleMeasurements model = new VehicleMeasurements();
        // Reads the route options saved for this Context; the result is used without a null check,
        // so it is expected to be non-null.
        final RouteOptionsModel storedRouteOptionsModel = RouteOptionsModel.getStoredRouteOptionsModel( context );

        // The truck country wins when both truck and van measurements exist; if neither exists,
        // the country stays unset.
        if ( storedRouteOptionsModel.getTruckRouteModel() != null
                && storedRouteOptionsModel.getTruckRouteModel().getVehicleMeasurements() != null ) {
            model.setCountry( storedRouteOptionsModel.getTruckRouteModel().getVehicleMeasurements().getCountry() );
        } else if ( storedRouteOptionsModel.getVanRouteModel() != null
                && storedRouteOptionsModel.getVanRouteModel().getVehicleMeasurements() != null ) {
            model.setCountry( storedRouteOptionsModel.getVanRouteModel().getVehicleMeasurements().getCountry() );
        }

        return model;
    }

    /**
     * Create AvoidOnRoute object from an Itinerary object.
     *
     * @param itinerary  that has to be mapped to AvoidOnRoute
     * @return AvoidOnRoute object, or null if the itinerary has no avoid options
     */
    public AvoidOnRoute fromItineraryToAvoidOnRoute( final Itinerary itinerary ) {
        // A null list gives null, while an empty list gives an AvoidOnRoute with all five flags
        // false.
        if ( itinerary.getAvoidOptions() != null ) {
            final ArrayList<String> avoidOptions = itinerary.getAvoidOptions();

            // Five flags are matched by Avoid constant name in this order. Example: ["TOLL_ROADS",
            // "FERRIES"] makes the first and third arguments true.
            return new AvoidOnRoute(
                    avoidOptions.contains( RoutingQueryBuilder.Avoid.FERRIES.name() ),
                    avoidOptions.contains( RoutingQueryBuilder.Avoid.UNPAVED_ROADS.name() ),
                    avoidOptions.contains( RoutingQueryBuilder.Avoid.TOLL_ROADS.name() ),
                    avoidOptions.contains( RoutingQueryBuilder.Avoid.CARPOOLS.name() ),
                    avoidOptions.contains( RoutingQueryBuilder.Avoid.MOTORWAYS.name() )
            );
        } else {
            // Callers must handle null here; fromItinerary avoids it by checking the list first.
            return null;
        }
    }

}
