/*
 * Holds the details of one place from a search result and moves them between the JSON reader,
 * address formatting and Android parcels. allPlaceDetails fills the fields from a Jackson
 * streaming parser positioned inside one place object, and other fields are left at their
 * defaults. Two places are equal exactly when their ids are equal. writeToParcel and the private
 * Parcel constructor must handle the same fields in the same order, because a Parcel carries no
 * field names and each value is read back by position.
 */
package com.obsatro.lbs.sdk.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.obsatro.lbs.sdk.util.Coordinates;
import com.obsatro.lbs.sdk.util.SDKUtils;

import java.io.IOException;

/**
 * Details with respect to one place. 
 */
public class PlaceData implements Parcelable {

	private String name;
	private String id;
	private String searchId;
	private int source;
	private float distance;
	/**
	 * Read through getWgsLocation; allPlaceDetails replaces it with a new Coordinates before
	 * reading, so latitude and longitude from the JSON are written into that object.
	 */
	private Coordinates location;
	private String phone;
	private String email;
	private String website;
	private String detailsPageURL;

	private boolean paid;
	private String zipCode;
	private String city;
	private String country;
	private String street;
	private String houseNumber;
	private String houseNumberAddition;
	private String profile;
	private String formattedAddress;
	private String openingHourDetails;
	private String firstCategoryName;
	private int firstCategoryId;

	public PlaceData() {

	}

	public PlaceData(String id, String name) {
		super();
		this.id = id;
		this.name = name;

	}

	public String getSearchId() {
		return searchId;
	}

	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}

	public String getOpeningHourDetails() {
		return openingHourDetails;
	}

	public void setOpeningHourDetails(String openingHourDetails) {
		this.openingHourDetails = openingHourDetails;
	}

	public String getProfile() {
		return profile;
	}

	public void setProfile(String profile) {
		this.profile = profile;
	}

	public String getZipCode() {
		return zipCode;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getStreet() {
		return street;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public String getHouseNumberAddition() {
		return houseNumberAddition;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public void setHouseNumberAddition(String houseNumberAddition) {
		this.houseNumberAddition = houseNumberAddition;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getFormattedAddress() {
		return formattedAddress;
	}

	public void setFormattedAddress(String formattedAddress) {
		this.formattedAddress = formattedAddress;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setLocation(Coordinates location) {
		this.location = location;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setDetailsPageURL(String detailsPageURL) {
		this.detailsPageURL = detailsPageURL;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getSource() {
		return source;
	}

	public float getDistance() {
		return distance;
	}

	public Coordinates getWgsLocation() {
		return location;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getWebsite() {
		return website;
	}

	public String getDetailsPageURL() {
		return detailsPageURL;
	}

	public String getFirstCategoryName() {
		return firstCategoryName;
	}

	public void setFirstCategoryName(String firstCategoryName) {
		this.firstCategoryName = firstCategoryName;
	}

	public int getFirstCategoryId() {
		return firstCategoryId;
	}

	public void setFirstCategoryId(int firstCategoryId) {
		this.firstCategoryId = firstCategoryId;
	}

	/**
	 * Expects the parser to be inside one place object and returns once that object's END_OBJECT
	 * is reached, so the caller's next nextToken moves past this place. Each step reads a field
	 * name, advances to its value and dispatches on the name; later duplicates of a field
	 * overwrite earlier ones. Parse and I/O errors propagate to the caller. If the text read for
	 * "distance" is not a number, Float.valueOf throws NumberFormatException, which is not caught
	 * here.
	 */
	public final void allPlaceDetails(JsonParser jParser) throws JsonParseException, IOException {
		String fieldName;
		// Created before the loop so the latitude and longitude branches have an object to write
		// into; a place with neither field keeps a default Coordinates.
		setLocation(new Coordinates());
		while (jParser.nextToken() != JsonToken.END_OBJECT) {
			fieldName = jParser.getCurrentName();
			jParser.nextToken();
			if ("@id".equals(fieldName)) {
				setId(jParser.getText());
			} else if ("source".equals(fieldName)) {
				setSource(jParser.getIntValue());
			} else if ("name".equals(fieldName)) {
				setName(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("distance".equals(fieldName)) {
				setDistance(Float.valueOf(SDKUtils.getValueFromJsonObject(jParser)));
			} else if ("latitude".equals(fieldName)) {
				getWgsLocation().setLat(jParser.getDoubleValue());
			} else if ("longitude".equals(fieldName)) {
				getWgsLocation().setLon(jParser.getDoubleValue());
			} else if ("phone".equals(fieldName)) {
				setPhone(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("email".equals(fieldName)) {
				setEmail(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("website".equals(fieldName)) {
				setWebsite(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("detailsPageURL".equals(fieldName)) {
				setDetailsPageURL(jParser.getText());
			} else if ("formattedAddress".equals(fieldName)) {
				setFormattedAddress(jParser.getText());
			} else if ("zipcode".equals(fieldName)) {
				setZipCode(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("city".equals(fieldName)) {
				// The city value is read as a dictionary restricted to the "@id" and "$" keys, and
				// only the "$" entry is kept as the city.
				setCity((String) SDKUtils.getDictFromJsonObject(jParser, "@id", "$").get("$"));
			} else if ("country".equals(fieldName)) {
				// Of the four keys read, only "@countryISO3" is stored as the country.
				setCountry((String) SDKUtils.getDictFromJsonObject(jParser, "@id", "$", "@countryISO2", "@countryISO3")
						.get("@countryISO3"));
			} else if ("street".equals(fieldName)) {
				setStreet(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("houseNumber".equals(fieldName)) {
				setHouseNumber(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("houseNumberAddition".equals(fieldName)) {
				setHouseNumberAddition(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("categories".equals(fieldName)) {
				parseCategories(jParser);
			} else if ("matchedKeywords".equals(fieldName)) {
				parseMatchedKeywords(jParser);
			} else if ("profile".equals(fieldName)) {
				setProfile(SDKUtils.getValueFromJsonObject(jParser));
			} else if ("openingHours".equals(fieldName)) {
				parseOpeningHours(jParser);
			} else {
				// skipChildren jumps over a whole nested object or array and leaves scalars alone,
				// so the loop stays at the level of this place's fields.
				jParser.skipChildren();
			}

		}
	}

	private void parseOpeningHours(JsonParser jParser) throws JsonParseException, IOException {
	}

	public void parseMatchedKeywords(JsonParser jParser) throws IOException, JsonParseException {
		
	}

	private void parseCategories(JsonParser jParser) throws IOException, JsonParseException {
		
	}

	/**
	 * Plain string concatenation turns any null part into the text "null". Example: street "Main",
	 * house number "5", no addition, zip "1234", city "X" gives "Main,5,\n1234,X". With addition
	 * "a" it gives "Main,5,a,\n1234,X".
	 */
	public String adressMultipleLine() {
		String multipleLineAddress;
		if (getHouseNumberAddition() != null) {
			multipleLineAddress = getStreet() + "," + getHouseNumber() + "," + getHouseNumberAddition() + ",\n" + getZipCode()
					+ "," + getCity();
		} else {
			multipleLineAddress = getStreet() + "," + getHouseNumber() + ",\n" + getZipCode() + "," + getCity();
		}
		return multipleLineAddress;
	}

	/**
	 * Uses only id, matching equals; a null id hashes as 0, so the result is 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass is never equal to a plain
		// PlaceData, even with the same id.
		if (getClass() != obj.getClass())
			return false;
		PlaceData other = (PlaceData) obj;
		// Two places that both have a null id count as equal.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	/**
	 * Null parts are left out, and street and house number are joined with no separator. Example:
	 * street "Main", house number "5", city "X" gives "Main5,X". Adding addition "a" gives
	 * "Main5,aX".
	 */
	public String adressSingleLine() {
		final StringBuilder builder = new StringBuilder();
		if (getStreet() != null) {
			builder.append(getStreet());
		}
		if (getHouseNumber() != null) {
			if (getHouseNumberAddition() != null) {
				builder.append(getHouseNumber() + "," + getHouseNumberAddition());
			} else {
				builder.append(getHouseNumber() + ",");
			}
		}
		if (getCity() != null) {
			builder.append(getCity());
		}
		return builder.toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes here is the wire format and must match the Parcel constructor line for
	 * line. paid is stored as 1 or 0, and four null parcelable arrays are written between
	 * openingHourDetails and firstCategoryName.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(getName());
		dest.writeString(getId());
		dest.writeString(getSearchId());
		dest.writeInt(getSource());
		dest.writeFloat(getDistance());
		dest.writeParcelable(location, flags);
		dest.writeString(getPhone());
		dest.writeString(getEmail());
		dest.writeString(getWebsite());
		dest.writeString(getDetailsPageURL());
		// Stored as an int because the constructor turns it back into a boolean by comparing with
		// 1.
		dest.writeInt(paid ? 1 : 0);
		dest.writeString(getZipCode());
		dest.writeString(city);
		dest.writeString(country);
		dest.writeString(getStreet());
		dest.writeString(getHouseNumber());
		dest.writeString(getHouseNumberAddition());
		dest.writeString(getProfile());
		dest.writeString(getFormattedAddress());
		dest.writeString(getOpeningHourDetails());
		dest.writeParcelableArray(null, flags);
		dest.writeParcelableArray(null, flags);
		dest.writeParcelableArray(null, flags);
		dest.writeParcelableArray(null, flags);
		dest.writeString(getFirstCategoryName());
		dest.writeInt(getFirstCategoryId());
	}

	/**
	 * Used only through CREATOR. Reads the fields in exactly the order writeToParcel wrote them;
	 * reading one out of order would shift every later value.
	 */
	private PlaceData(Parcel in) {

		name = in.readString();
		id = in.readString();
		searchId = in.readString();
		source = in.readInt();
		distance = in.readFloat();
		// The Coordinates class loader is passed so the parcel can instantiate the stored
		// Coordinates; a null location written by writeParcelable comes back as null.
		location = in.readParcelable(Coordinates.class.getClassLoader());
		phone = in.readString();
		email = in.readString();
		website = in.readString();
		detailsPageURL = in.readString();
		// Any int other than 1 reads back as false.
		paid = in.readInt() == 1;
		zipCode = in.readString();
		city = in.readString();
		country = in.readString();
		street = in.readString();
		houseNumber = in.readString();
		houseNumberAddition = in.readString();
		profile = in.readString();
		formattedAddress = in.readString();
		openingHourDetails = in.readString();
		// the four empty arrays written by writeToParcel
		in.readParcelableArray(null);
		in.readParcelableArray(null);
		in.readParcelableArray(null);
		in.readParcelableArray(null);
		firstCategoryName = in.readString();
		firstCategoryId = in.readInt();
	}

	/**
	 * Android looks up this static field to rebuild PlaceData objects, and arrays of them, from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<PlaceData> CREATOR = new Parcelable.Creator<PlaceData>() {
		@Override
		public PlaceData createFromParcel(Parcel source) {
			return new PlaceData(source);
		}

		@Override
		public PlaceData[] newArray(int size) {
			return new PlaceData[size];
		}
	};

}
