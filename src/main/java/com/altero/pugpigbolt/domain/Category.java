package com.altero.pugpigbolt.domain;

import org.json.JSONObject;

/**
 * A catalog entry's category: a term within a scheme, e.g. the advert unit id under the
 * "http://schema.pugpig.com/dfpadunitid" scheme.
 */
public class Category {
    public final String scheme;
    public final String term;

    public Category(JSONObject json) {
        scheme = json.optString("scheme");
        term = json.optString("term");
    }
}
