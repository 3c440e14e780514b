/*
 * Search results grouped as chances, persons and orgs, each with a summary text.
 */
package com.garvirel.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * A serializable bean of three independent result groups, each a list with its own summary text.
 * Any group and any summary may be left unset and stay null.
 */
public class SearchResult implements Serializable {

    /**
     * The lists start null, not empty. CollectionUtil.notEmpty gives false for both null and
     * empty, so it covers either case. Serializing a SearchResult needs each list implementation
     * set here to be serializable as well, because List itself is not.
     */
    private List<SearchItem> chances;
    private String chances_summary;
    private List<SearchItem> persons;
    private String persons_summary;
    private List<SearchItem> orgs;
    private String orgs_summary;

    public List<SearchItem> getChances() {
        return chances;
    }

    public void setChances(List<SearchItem> chances) {
        this.chances = chances;
    }

    public String getChances_summary() {
        return chances_summary;
    }

    public void setChances_summary(String chances_summary) {
        this.chances_summary = chances_summary;
    }

    public List<SearchItem> getPersons() {
        return persons;
    }

    public void setPersons(List<SearchItem> persons) {
        this.persons = persons;
    }

    public String getPersons_summary() {
        return persons_summary;
    }

    public void setPersons_summary(String persons_summary) {
        this.persons_summary = persons_summary;
    }

    public List<SearchItem> getOrgs() {
        return orgs;
    }

    public void setOrgs(List<SearchItem> orgs) {
        this.orgs = orgs;
    }

    public String getOrgs_summary() {
        return orgs_summary;
    }

    public void setOrgs_summary(String orgs_summary) {
        this.orgs_summary = orgs_summary;
    }
}
