/*
 * Holds the metadata of a point-of-interest file (optional id, name, size, optional content type
 * and hash) in fields set once, through the nested Builder only. createBuilder seeds the builder
 * with name and size, and the optional setters fill in the rest. build checks the name and size
 * before copying the builder's fields into a new instance. Equality, hashing and toString all
 * cover the same six fields, including removed.
 */
package com.obsatro.navcloud.client.domain;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.obsatro.navcloud.client.IncorrectFileSizeException;
import com.obsatro.navcloud.client.IncorrectFileTypeException;
import com.obsatro.navcloud.client.json.JsonNotEmptyString;

import java.io.Serializable;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * POI file.
 */
@ParametersAreNonnullByDefault
public class POIFile implements Serializable {

    private static final long serialVersionUID = 1L;
    @Nullable
    private final String id;
    @JsonNotEmptyString
    private final String name;
    private final long size;
    @Nullable
    private final String contentType;
    @Nullable
    private final String hash;
    /**
     * Not final and not set by the constructor, so it starts false; it still takes part in equals
     * and hashCode.
     */
    private boolean removed;

    /**
     * @param name name of the file
     * @param size size of the file
     * @return builder used to build instance of {@link POIFile}
     */
    public static Builder createBuilder(final String name, final long size) {
        // Name and size are taken up front because build rejects a missing name and any size
        // outside the allowed range.
        return new Builder(name, size);
    }

    /**
     * Only reached from Builder.build, so every instance has passed the name and size checks.
     */
    private POIFile(final Builder builder) {
        this.id = builder.id;
        this.name = builder.name;
        this.size = builder.size;
        this.contentType = builder.contentType;
        this.hash = builder.hash;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public String getContentType() {
        return contentType;
    }

    public String getHash() {
        return hash;
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public boolean equals(Object object) {
        // The instanceof test also makes a null argument return false before the typed overload
        // runs.
        return object instanceof POIFile && equals((POIFile) object);
    }

    public boolean equals(final POIFile file) {
        return (this == file)
                || ((file != null)
                && (Objects.equal(this.id, file.id)) && (Objects.equal(this.name, file.name))
                && (this.size == file.size) && (Objects.equal(this.contentType, file.contentType))
                && (Objects.equal(this.hash, file.hash))
                && (Objects.equal(this.removed, file.removed)));
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal files produce equal hash codes.
        return Objects.hashCode(this.id, this.name, this.size, this.contentType, this.hash, this.removed);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("name", name)
                .add("size", size)
                .add("contentType", contentType)
                .add("hash", hash)
                .add("removed", removed)
                .toString();
    }

    /**
     * POI file builder.
     */
    public static class Builder {

        /**
         * The suffix is compared case-sensitively, so a name such as "map.OV2" is rejected.
         */
        private static String CORRECT_OV2_SUFFIX = ".ov2";
        /**
         * 2 * 1024 * 1024 = 2097152 bytes, the inclusive upper bound checked by isValidSize.
         */
        private static long MAX_FILE_SIZE = 2 * 1024 * 1024;

        private String id;
        private String name;
        private long size;
        private String contentType;
        private String hash;

        private Builder(final String name, final long size) {
            this.name = name;
            this.size = size;
        }

        public Builder setId(final String id) {
            this.id = id;
            return this;
        }

        public Builder setName(final String name) {
            this.name = name;
            return this;
        }

        public Builder setSize(final long size) {
            this.size = size;
            return this;
        }

        public Builder setContentType(final String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setHash(final String hash) {
            this.hash = hash;
            return this;
        }

        /**
         * The checks run in order. A null or empty name fails first with IllegalArgumentException.
         * A name without the suffix then fails with IncorrectFileTypeException. An out-of-range
         * size fails last with IncorrectFileSizeException, which also receives the limit and the
         * rejected size.
         */
        public POIFile build() {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(name));
            if (!isValidName(name)) {
                throw new IncorrectFileTypeException(name);
            }
            if (!isValidSize(size)) {
                throw new IncorrectFileSizeException(name, MAX_FILE_SIZE, size);
            }
            return new POIFile(this);
        }

        private static boolean isValidName(final String name) {
            return name.endsWith(CORRECT_OV2_SUFFIX);
        }

        private static boolean isValidSize(final long size) {
            // Accepts 1 to 2097152 inclusive, so a size of 0 or of 2097153 fails.
            return (size <= MAX_FILE_SIZE) && (size > 0);
        }
    }

}
