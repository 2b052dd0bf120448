/*
 * Maps each point-of-interest category to an R.drawable value and to the upper-case key that names
 * the category in rest data. Callers turn an incoming key into a constant with
 * getPoiCategoryFromRestKey, then read getResourceId to get the image to show. The lookup never
 * returns null: a key that is unknown, spelled differently apart from case, or null ends at
 * General, whose image comes from the nested Constants class. Both fields are final, so nothing
 * here changes after class initialization.
 */
package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import com.obsatro.mydrive.ttcloud.R;

/**
 * Declaration order matters only to getPoiCategoryFromRestKey, which returns the first constant
 * whose key matches. If two constants ever shared a key, the later one could never be returned.
 */
public enum PoiCategoryType {
    /**
     * Each constant passes its image first and its rest key second. The keys follow the constant's
     * name in upper snake case, so CafePub carries CAFE_PUB.
     */
    AccessGateway(R.drawable.access_gateway, "ACCESS_GATEWAY"),
    AdministrativeDivision(R.drawable.administrative_division, "ADMINISTRATIVE_DIVISION"),
    AdventureSportsVenue(R.drawable.adventure_sports_venue, "ADVENTURE_SPORTS_VENUE"),
    Agriculture(R.drawable.agriculture, "AGRICULTURE"),
    Airport(R.drawable.airport, "AIRPORT"),
    AmusementPark(R.drawable.amusement_park, "AMUSEMENT_PARK"),
    AutomotiveDealer(R.drawable.automotive_dealer, "AUTOMOTIVE_DEALER"),
    Bank(R.drawable.bank, "BANK"),
    Beach(R.drawable.beach, "BEACH"),
    BuildingPoint(R.drawable.building_point, "BUILDING_POINT"),
    BusinessPark(R.drawable.business_park, "BUSINESS_PARK"),
    CafePub(R.drawable.cafe_pub, "CAFE_PUB"),
    CampingGround(R.drawable.camping_ground, "CAMPING_GROUND"),
    CarWash(R.drawable.car_wash, "CAR_WASH"),
    CashDispenser(R.drawable.cash_dispenser, "CASH_DISPENSER"),
    Casino(R.drawable.casino, "CASINO"),
    Cinema(R.drawable.cinema, "CINEMA"),
    CityCenter(R.drawable.city_center, "CITY_CENTER"),
    ClubAssociation(R.drawable.club_association, "CLUB_ASSOCIATION"),
    CollegeUniversity(R.drawable.college_university, "COLLEGE_UNIVERSITY"),
    CommercialBuilding(R.drawable.commercial_building, "COMMERCIAL_BUILDING"),
    CommunityCenter(R.drawable.community_center, "COMMUNITY_CENTER"),
    Company(R.drawable.company, "COMPANY"),
    Courthouse(R.drawable.courthouse, "COURTHOUSE"),
    CulturalCenter(R.drawable.cultural_center, "CULTURAL_CENTER"),
    Dentist(R.drawable.dentist, "DENTIST"),
    DepartmentStore(R.drawable.department_store, "DEPARTMENT_STORE"),
    Doctor(R.drawable.doctor, "DOCTOR"),
    ElectricVehicleStation(R.drawable.electric_vehicle_station, "ELECTRIC_VEHICLE_STATION"),
    Embassy(R.drawable.embassy, "EMBASSY"),
    EmergencyMedicalService(R.drawable.emergency_medical_service, "EMERGENCY_MEDICAL_SERVICE"),
    Exchange(R.drawable.exchange, "EXCHANGE"),
    ExhibitionConventionCenter(R.drawable.exhibition_convention_center, "EXHIBITION_CONVENTION_CENTER"),
    FerryTerminal(R.drawable.ferry_terminal, "FERRY_TERMINAL"),
    FireStationBrigade(R.drawable.fire_station_brigade, "FIRE_STATION_BRIGADE"),
    FrontierCrossing(R.drawable.frontier_crossing, "FRONTIER_CROSSING"),
    FuelFacilities(R.drawable.fuel_facilities, "FUEL_FACILITIES"),
    GeographicFeature(R.drawable.geographic_feature, "GEOGRAPHIC_FEATURE"),
    GolfCourse(R.drawable.golf_course, "GOLF_COURSE"),
    GovernmentOffice(R.drawable.government_office, "GOVERNMENT_OFFICE"),
    HealthCareService(R.drawable.health_care_service, "HEALTH_CARE_SERVICE"),
    HelipadHelicopterLanding(R.drawable.helipad_helicopter_landing, "HELIPAD_HELICOPTER_LANDING"),
    HolidayRental(R.drawable.holiday_rental, "HOLIDAY_RENTAL"),
    HospitalPolyclinic(R.drawable.hospital_polyclinic, "HOSPITAL_POLYCLINIC"),
    HotelMotel(R.drawable.hotel_motel, "HOTEL_MOTEL"),
    IceSkatingRink(R.drawable.ice_skating_rink, "ICE_SKATING_RINK"),
    ImportantTouristAttraction(R.drawable.important_tourist_attraction, "IMPORTANT_TOURIST_ATTRACTION"),
    IndustrialBuilding(R.drawable.industrial_building, "INDUSTRIAL_BUILDING"),
    LeisureCenter(R.drawable.leisure_center, "LEISURE_CENTER"),
    Library(R.drawable.library, "LIBRARY"),
    ManufacturingFacility(R.drawable.manufacturing_facility, "MANUFACTURING_FACILITY"),
    Marina(R.drawable.marina, "MARINA"),
    Market(R.drawable.market, "MARKET"),
    MediaFacility(R.drawable.media_facility, "MEDIA_FACILITY"),
    MilitaryInstallation(R.drawable.military_installation, "MILITARY_INSTALLATION"),
    MotoringOrganizationOffice(R.drawable.motoring_organization_office, "MOTORING_ORGANIZATION_OFFICE"),
    MountainPass(R.drawable.mountain_pass, "MOUNTAIN_PASS"),
    Museum(R.drawable.museum, "MUSEUM"),
    NativeReservation(R.drawable.native_reservation, "NATIVE_RESERVATION"),
    Nightlife(R.drawable.nightlife, "NIGHTLIFE"),
    NonGovernmentalOrganization(R.drawable.non_governmental_organization, "NON_GOVERNMENTAL_ORGANIZATION"),
    OpenParkingArea(R.drawable.open_parking_area, "OPEN_PARKING_AREA"),
    Other(R.drawable.other, "OTHER"),
    ParkingGarage(R.drawable.parking_garage, "PARKING_GARAGE"),
    ParkRecreationArea(R.drawable.park_recreation_area, "PARK_RECREATION_AREA"),
    PetrolStation(R.drawable.petrol_station, "PETROL_STATION"),
    Pharmacy(R.drawable.pharmacy, "PHARMACY"),
    PlaceOfWorship(R.drawable.place_of_worship, "PLACE_OF_WORSHIP"),
    PoliceStation(R.drawable.police_station, "POLICE_STATION"),
    PortWarehouseFacility(R.drawable.port_warehouse_facility, "PORT_WAREHOUSE_FACILITY"),
    PostOffice(R.drawable.post_office, "POST_OFFICE"),
    PrimaryResourceUtility(R.drawable.primary_resource_utility, "PRIMARY_RESOURCE_UTILITY"),
    PrisonCorrectionalFacility(R.drawable.prison_correctional_facility, "PRISON_CORRECTIONAL_FACILITY"),
    PublicAmenity(R.drawable.public_amenity, "PUBLIC_AMENITY"),
    PublicTransportStop(R.drawable.public_transport_stop, "PUBLIC_TRANSPORT_STOP"),
    RailwayStation(R.drawable.railway_station, "RAILWAY_STATION"),
    RentACarFacility(R.drawable.rent_a_car_facility, "RENT_A_CAR_FACILITY"),
    RentACarParking(R.drawable.rent_a_car_parking, "RENT_A_CAR_PARKING"),
    RepairFacility(R.drawable.repair_facility, "REPAIR_FACILITY"),
    ResearchFacility(R.drawable.research_facility, "RESEARCH_FACILITY"),
    ResidentialAccommodation(R.drawable.residential_accommodation, "RESIDENTIAL_ACCOMMODATION"),
    RestArea(R.drawable.rest_area, "REST_AREA"),
    Restaurant(R.drawable.restaurant, "RESTAURANT"),
    RestaurantArea(R.drawable.restaurant_area, "RESTAURANT_AREA"),
    ScenicPanoramicView(R.drawable.scenic_panoramic_view, "SCENIC_PANORAMIC_VIEW"),
    School(R.drawable.school, "SCHOOL"),
    Shop(R.drawable.shop, "SHOP"),
    ShoppingCenter(R.drawable.shopping_center, "SHOPPING_CENTER"),
    SportsCenter(R.drawable.sports_center, "SPORTS_CENTER"),
    Stadium(R.drawable.stadium, "STADIUM"),
    SwimmingPool(R.drawable.swimming_pool, "SWIMMING_POOL"),
    TennisCourt(R.drawable.tennis_court, "TENNIS_COURT"),
    Theater(R.drawable.theater, "THEATER"),
    TouristInformationOffice(R.drawable.tourist_information_office, "TOURIST_INFORMATION_OFFICE"),
    TrafficLight(R.drawable.traffic_light, "TRAFFIC_LIGHT"),
    TrafficServiceCenter(R.drawable.traffic_service_center, "TRAFFIC_SERVICE_CENTER"),
    TrafficSign(R.drawable.traffic_sign, "TRAFFIC_SIGN"),
    TransportAuthorityVehicleRegistration(R.drawable.transport_authority_vehicle_registration, "TRANSPORT_AUTHORITY_VEHICLE_REGISTRATION"),
    TruckStop(R.drawable.truck_stop, "TRUCK_STOP"),
    Veterinarian(R.drawable.veterinarian, "VETERINARIAN"),
    WaterSport(R.drawable.water_sport, "WATER_SPORT"),
    WeighStation(R.drawable.weigh_station, "WEIGH_STATION"),
    WelfareOrganization(R.drawable.welfare_organization, "WELFARE_ORGANIZATION"),
    Winery(R.drawable.winery, "WINERY"),
    ZoosArboretaBotanicalGarden(R.drawable.zoos_arboreta_botanical_garden, "ZOOS_ARBORETA_BOTANICAL_GARDEN"),
    // Fallback category for every rest key that matches none of the categories above.
    General(Constants.DEFAULT_FLAG, "GENERAL");

    /**
     * A static field declared in the enum itself would have to come after the constants, so
     * General could not name it without an illegal forward reference. A nested class avoids that
     * because its field is initialized separately.
     */
    public static class Constants {
        /**
         * General's image, which every unmatched key also ends up showing.
         */
        public static final int DEFAULT_FLAG = R.drawable.ic_search_listflag;
    }

    /**
     * Image for the category, set once by the constructor and read through getResourceId.
     */
    final int mResourceId;
    /**
     * Key exactly as written in the constructor. Matching ignores case, so this casing only
     * affects what getRestKey returns.
     */
    final String mRestKey;

    PoiCategoryType(int resourceId, String restKey) {
        mResourceId = resourceId;
        mRestKey = restKey;
    }

    public int getResourceId() {
        return mResourceId;
    }

    public String getRestKey() { return mRestKey; }

    /**
     * Scans the constants in declaration order and returns the first whose key equals restKey
     * without regard to case. For example, "cafe_pub" and "Cafe_Pub" both give CafePub, while
     * "CAFE PUB" (with a space) matches nothing and gives General. Looking up "GENERAL" finds
     * General in the loop itself, which gives the same result as the fallback.
     */
    public static PoiCategoryType getPoiCategoryFromRestKey(String restKey) {
        // values() returns a new array on each call, and a miss compares the key against all 106
        // constants before falling back. The cost grows with every constant added.
        for (PoiCategoryType poicat : PoiCategoryType.values()) {
            // restKey is the argument, not the receiver, so a null key makes equalsIgnoreCase
            // return false instead of throwing. That sends null to General as well.
            if (poicat.getRestKey().equalsIgnoreCase(restKey)) {
                return poicat;
            }
        }
        // Reached for any key that matched nothing, including null and the empty string.
        return General;
    }
}
