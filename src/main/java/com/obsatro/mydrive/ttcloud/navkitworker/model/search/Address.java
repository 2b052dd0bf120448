package com.obsatro.mydrive.ttcloud.navkitworker.model.search;

import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.base.Splitter;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Address implements Serializable {

    private static final long serialVersionUID = -3014405527103266685L;

    public static final String BUNDLE_KEY = "ADDRESS_KEY";

    private static final String SPLIT_SECOND_DELIMITER = "\n";
    public static final String SPLIT_DELIMITER = ",";
    private static final String JOIN_DELIMITER = "<br>";
    private static final String ELEMENT_BOLD_PREFIX = "<b>";
    private static final String ELEMENT_BOLD_SUFFIX = "</b>";
    private static final int ELEMENT_TO_BOLD = 0;

    private static final String ORIGINAL_SPLIT_CHARACTER = ", ";

    @Expose
    protected String countryCodeISO3;

    @Expose
    protected String postalCode;

    @Expose
    protected String streetName;

    @Expose
    protected String municipality;

    @Expose
    protected String streetNumber;

    @Expose
    protected String freeformAddress;

    private int mIcon;

    public String getCountryCode() {
        return countryCodeISO3;
    }

    public String getPostcodes() {
        return postalCode;
    }

    public String getStreet() {
        return streetName;
    }

    public String getPlaces() {
        return municipality;
    }

    public String getHouseNumber() {
        return streetNumber;
    }

    public String getFormattedAddress() {
        return freeformAddress;
    }

    public int getIcon() {
        return mIcon;
    }

    public void setIcon(final int icon) {
        mIcon = icon;
    }

    public String getStandardAddressForSearchResult() {
        if (freeformAddress != null && !freeformAddress.isEmpty()) {
            // A non-empty freeformAddress takes precedence over the separate fields.
            return formatAddress(addCountryToAddress(freeformAddress, countryCodeISO3));
        }
        //Address formatting - standard order:
        // 1. Street name, 2. Postal code and municipality, 3. Country code
        final Joiner joiner = Joiner.on(JOIN_DELIMITER)
                .skipNulls();
        // An empty municipality is turned into null so skipNulls drops it. An empty street or
        // postal code still leaves an empty line.
        final String nonEmptyMunicipality = (municipality != null && !municipality.isEmpty()) ? municipality : null;
        return formatAddress(joiner.join(streetName, postalCode, nonEmptyMunicipality, countryCodeISO3));
    }

    public String getPlainAddressForSearchResult() {
        if (freeformAddress != null && !freeformAddress.isEmpty()) {
            return addPlainCountryToAddress(freeformAddress, countryCodeISO3);
        }
        //Address formatting - standard order:
        // 1. Street name, 2. Postal code 3. and municipality, 4. Country code
        final Joiner joiner = Joiner.on(ORIGINAL_SPLIT_CHARACTER)
                .skipNulls();
        final String nonEmptyMunicipality = (municipality != null && !municipality.isEmpty()) ? municipality : null;
        return (joiner.join(streetName, postalCode, nonEmptyMunicipality, countryCodeISO3));
    }

    public String getName() {
        return getName(freeformAddress);
    }

    public String getStandardAddressForSearchResultWithName(String name) {
        if (freeformAddress != null && !freeformAddress.isEmpty()) {
            final String address = addCountryToAddress(freeformAddress, countryCodeISO3);
            // A null name becomes an empty first element. Because the name is prepended,
            // formatAddress drops it when it equals the first address element.
            return formatAddress((name == null ? "" : name) + SPLIT_DELIMITER + address);
        }

        final Joiner joiner = Joiner.on(JOIN_DELIMITER)
                .skipNulls();
        return formatAddress(joiner.join(name, postalCode, streetName, municipality, countryCodeISO3));
    }


    public String getPlainAddressForSearchResultWithName(String name) {
        if (freeformAddress != null && !freeformAddress.isEmpty()) {
            final String address = addPlainCountryToAddress(freeformAddress, countryCodeISO3);
            return (name == null ? "" : name) + SPLIT_DELIMITER + address;
        }

        final Joiner joiner = Joiner.on(ORIGINAL_SPLIT_CHARACTER)
                .skipNulls();
        return joiner.join(name, postalCode, streetName, municipality, countryCodeISO3);
    }

    /**
     * It will split an address (using comma - ",") into the corresponding elements.
     * This method also splits the string by the new line character and "<br>" string which can appear in formatted addresses.
     *
     * @param address the address you wish to split
     * @return a list containing the separated elements for the given address (it will be an empty list if the address is null)
     */
    private static List<String> splitAddress(final String address) {
        if (address != null) {
            // Newlines and "<br>" are turned into commas first so that all three separators split
            // alike: "A\nB<br>C, D" gives [A, B, C, D]. Empty pieces are kept. A new ArrayList is
            // returned because callers remove and replace entries.
            final String newAddress = address.replace(SPLIT_SECOND_DELIMITER, SPLIT_DELIMITER).replace(JOIN_DELIMITER, SPLIT_DELIMITER);
            final Splitter splitter = Splitter.on(SPLIT_DELIMITER).trimResults();
            return new ArrayList<>(splitter.splitToList(newAddress));
        }
        return new ArrayList<>(0);
    }

    /**
     * Walks back from the last element over the elements written in capital letters and joins them,
     * together with the element preceding them, into a single element on one line.
     * If every element is in capital letters, all of them are joined.
     *
     * @param elements the list containing the separated elements for a given address
     * @return The converted address
     */
    private static List<String> convertElements(final List<String> elements) {
        // The list is changed in place and returned, and lists of two or fewer elements are left
        // as they are.
        if (elements.size() <= 2) {
            return elements;
        }

        // Walks back over trailing all-capital elements. Index stops on the nearest element not in
        // capitals, which is merged with them. If the last element is not in capitals, it is just
        // re-added unchanged. If every element is in capitals, index falls below zero and restarts
        // at 0.
        int index = elements.size() - 1;
        int firstCapitalLetterIndex = -1;
        while (true) {
            if (index < 0) {
                index = firstCapitalLetterIndex;
                break;
            }
            if (!isInCapitalLetters(elements.get(index))) {
                break;
            }
            firstCapitalLetterIndex = index;
            index--;
        }

        final StringBuilder stringBuilder = new StringBuilder(32);
        // Removing at index shifts the next element into that slot, so the loop ends once the list
        // is cut down to index elements. For example, [Main St, Town, NL, EU] becomes [Main St,
        // "Town, NL, EU"].
        while (index < elements.size()) {
            stringBuilder.append(elements.get(index));
            if (index + 1 != elements.size()) {
                stringBuilder.append(ORIGINAL_SPLIT_CHARACTER);
            }

            elements.remove(index);
        }

        elements.add(stringBuilder.toString());

        return elements;
    }

    /**
     * Digits, spaces and punctuation are not upper case, so "NL 1" fails. An empty string passes
     * because the loop never runs.
     */
    private static boolean isInCapitalLetters(final String text) {
        for (int i = 0; i < text.length(); ++i) {
            if (!Character.isUpperCase(text.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the first element of the given address, used as its name.
     *
     * @param address The address to extract the name from
     * @return The address name, or an empty string if there is none
     */
    private static String getName(final String address) {
        final List<String> splitAddress = splitAddress(address);
        if (!splitAddress.isEmpty()) {
            return splitAddress.get(ELEMENT_TO_BOLD);
        }
        return "";
    }

    /**
     * This method will get the street name from the freeform address, which is its first line.
     *
     * @param address the freeform address
     * @return The street name is returned or Optional.absent() if it doesn't exists
     */
    public static Optional<String> getStreet(final String address) {
        // Splitter without omitEmptyStrings always yields at least one element, so an empty
        // address gives Optional.of(""). A null address throws NullPointerException.
        Iterable<String> split = Splitter.on(SPLIT_SECOND_DELIMITER).trimResults().split(address);
        return split.iterator().hasNext() ?
                Optional.of(split.iterator().next()) :
                Optional.<String>absent();
    }

    /**
     * This method will get the standard address without its first element (the street).
     * The first element is only removed when the address has more than two elements.
     *
     * @param address the address to extract the standard address from
     * @return the complete address without the street, elements separated by "<br>"
     */
    public static String getStandardAddressWithoutStreet(final String address) {
        // The input is fully formatted first, so the element dropped is the bolded one. Merged
        // capital elements contain ", " and are split apart again here.
        final List<String> splitAddress = splitAddress(getStandardAddress(address));
        //Only drop the first element when more than two elements are present
        if (splitAddress.size() > 2) {
            splitAddress.remove(0);
        }
        final Joiner joiner = Joiner.on(JOIN_DELIMITER)
                .skipNulls();
        return joiner.join(splitAddress);
    }

    /**
     * This method will remove duplicated text from the end of the address:
     * if one of the last two elements contains the other, the contained one is removed.
     * Example: "1 M, 1, 1" changes to "1 M, 1".
     *
     * @param address The address to check duplicates
     * @return a list containing the elements of the given address
     */
    private static List<String> getNonDuplicateElements(final String address) {
        final List<String> splitAddress = splitAddress(address);
        // contains is a substring test. With [Main St 1, 1 M, 1], the last "1" lies inside "1 M"
        // and is dropped. When the last two are equal, the earlier one is removed.
        if (splitAddress.size() > 2) {
            final String last = splitAddress.get(splitAddress.size() - 1);
            final String preLast = splitAddress.get(splitAddress.size() - 2);

            if (last.contains(preLast)) {
                splitAddress.remove(splitAddress.size() - 2);
            } else if (preLast.contains(last)) {
                splitAddress.remove(splitAddress.size() - 1);
            }
        }
        return splitAddress;
    }

    /**
     * See getNonDuplicateElements
     *
     * @param address The address to check duplicates
     * @return The cleaned address
     */
    public static String getAddressWithoutDuplicates(final String address) {
        final List<String> nonDuplicateElements = getNonDuplicateElements(address);
        final Joiner joiner = Joiner.on(JOIN_DELIMITER)
                .skipNulls();
        return joiner.join(nonDuplicateElements);
    }

    /**
     * Remove consecutive duplicates if any and adds the country code.
     *
     * @param address address
     * @param countryCode country code
     * @return the corrected address
     */
    public static String addCountryToAddress(final String address, final String countryCode) {
        final List<String> addressWithoutDuplicates = getNonDuplicateElements(address);
        final Joiner joiner = Joiner.on(JOIN_DELIMITER)
                .skipNulls();
        // The list is joined before the country is appended, and a null country code is skipped by
        // skipNulls.
        return joiner.join(joiner.join(addressWithoutDuplicates), countryCode);
    }

    /**
     * Remove consecutive duplicates if any and adds the country code.
     * Separates elements with comma and space.
     *
     * @param address address
     * @param countryCode country code
     * @return the corrected address with ", " as separator
     */
    public static String addPlainCountryToAddress(final String address, final String countryCode) {
        final List<String> addressWithoutDuplicates = getNonDuplicateElements(address);
        final Joiner joiner = Joiner.on(ORIGINAL_SPLIT_CHARACTER)
                .skipNulls();
        return joiner.join(joiner.join(addressWithoutDuplicates), countryCode);
    }

    /**
     * Formats the address followed by the favorite name, or only the address when both are equal.
     *
     * @param favoriteName  The favourite name
     * @param favoriteFreeformAddress The full address
     * @return The formatted address
     */
    public static String getStandardAddressForFavorite(final String favoriteName, final String favoriteFreeformAddress) {
        // favoriteName must not be null. The name is appended as the last element: "Home" with
        // "Main St 1, Town" gives "Main St 1, Town, Home" before formatting.
        if (!favoriteName.equals(favoriteFreeformAddress)) {
            return getStandardAddress(favoriteFreeformAddress + SPLIT_DELIMITER + favoriteName);
        } else {
            return getStandardAddress(favoriteFreeformAddress);
        }
    }

    /**
     * This method will remove the duplicates and format the given address (adding "<br>" and bolding the first element).
     *
     * @param address the address to format
     * @return the formatted address
     */
    public static String getStandardAddress(final String address) {
        return formatAddress(getAddressWithoutDuplicates(address));
    }

    private static String formatAddress(final String address) {
        final List<String> split = splitAddress(address);
        //If first and second element are the same, remove first element
        if (split.size() > 1 &&
                split.get(0).equals(split.get(1))) {
            split.remove(0);
        }

        if (!split.isEmpty()) {
            // Bolding happens before convertElements, and the tags hold lower-case letters. The
            // first element therefore never counts as capitals and is at most the element the
            // capital ones are merged into.
            split.set(ELEMENT_TO_BOLD, ELEMENT_BOLD_PREFIX + split.get(ELEMENT_TO_BOLD) + ELEMENT_BOLD_SUFFIX);
        }

        //Trailing elements written in capital letters are joined together on one line
        final List<String> convertedElements = convertElements(split);

        final Joiner joiner = Joiner.on(JOIN_DELIMITER)
                .skipNulls();
        return joiner.join(convertedElements);
    }

    /**
     * This method will remove the bolding for the first element.
     *
     * @param address The address to unformat
     * @return The unformatted address
     */
    public static String unformatAddress(final String address) {
        final List<String> split = splitAddress(address);
        if (!split.isEmpty()) {
            final String firstElement = split.get(ELEMENT_TO_BOLD);
            // The tags are stripped only when both are present. Elements are rejoined with ", ",
            // so "<b>Main St</b><br>Town" becomes "Main St, Town".
            if (firstElement.startsWith(ELEMENT_BOLD_PREFIX) && firstElement.endsWith(ELEMENT_BOLD_SUFFIX)) {
                split.set(ELEMENT_TO_BOLD, firstElement.substring(
                        ELEMENT_BOLD_PREFIX.length(), firstElement.length() - ELEMENT_BOLD_SUFFIX.length()));
            }
        }
        final Joiner joiner = Joiner.on(ORIGINAL_SPLIT_CHARACTER).skipNulls();
        return joiner.join(split);
    }

    /**
     * Extracts the country code from the given address.
     *
     * @param address the address you wish to extract the country code from
     * @return a String representing the country code
     */
    public static String getCountryCode(final String address) {
        // Returns the trimmed last element, or an empty string for a null address.
        final List<String> splitAddress = splitAddress(address);
        if (!splitAddress.isEmpty()) {
            return splitAddress.get(splitAddress.size() - 1);
        }
        return "";
    }
}
