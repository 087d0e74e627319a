package com.velmerel.model;

/**
 * One quote line split into its parts by QuotesManager. Word lines ("word @ definition @
 * example") fill word and example instead of author.
 */
public class Quote {
    private String text;
    private String author;
    private String link;
    private String date;
    private String word;
    private String example;

    /**
     * Getters & Setters
     */

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getExample() {
        return example;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getWord() {
        return word;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
