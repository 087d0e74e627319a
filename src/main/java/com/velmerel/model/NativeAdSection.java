package com.velmerel.model;

/**
 * One page of the house ad that shows what premium unlocks: a title, a description and the name
 * of a drawable used as its icon.
 */
public class NativeAdSection {
    private String title;
    private String description;
    private String image;

    public NativeAdSection(String title, String description, String image) {
        this.title = title;
        this.description = description;
        this.image = image;
    }

    /**
     * Getters & Setters
     */

    public String getDescription() {
        return description;
    }

    /**
     * The drawable name, resolved by the caller with getIdentifier.
     */
    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
