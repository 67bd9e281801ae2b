package com.altero.pugpigbolt.domain;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.ICallableWith;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The catalog's state: a list of feeds, or a state string (one of the constants below, or another
 * error). A filter that leaves no feeds gives NO_TIMELINES, or NO_AUTHORISED_TIMELINES when feeds
 * were there but the user may read none of them.
 */
public class FeedResult {

    public static final String LOADING = "com.altero.pugpigbolt.domain.FeedResult.LOADING";
    public static final String NO_TIMELINES = "com.altero.pugpigbolt.domain.FeedResult.NO_TIMELINES";
    public static final String NO_AUTHORISED_TIMELINES = "com.altero.pugpigbolt.domain.FeedResult.NO_AUTHORISED_TIMELINES";

    private final List<FeedReference> feeds;
    private final String state;

    /** An empty list gives NO_TIMELINES. */
    public FeedResult(List<FeedReference> feeds) {
        this(feeds, NO_TIMELINES);
    }

    public FeedResult(String state) {
        this.feeds = null;
        this.state = state;
    }

    private FeedResult(List<FeedReference> feeds, String emptyState) {
        this.feeds = feeds.isEmpty() ? null : Collections.unmodifiableList(feeds);
        this.state = feeds.isEmpty() ? emptyState : null;
    }

    public boolean isLoading() {
        return LOADING.equals(state);
    }

    public <R> R fold(ICallableWith<List<FeedReference>, R> onSuccess, ICallableWith<String, R> onFailure) {
        return feeds != null ? onSuccess.call(feeds) : onFailure.call(state);
    }

    public FeedResult filteredById(String feedId) {
        if (feeds == null) return this;
        List<FeedReference> result = new ArrayList<>();
        for (FeedReference feed : feeds) {
            if (feed.identifier.equals(feedId)) result.add(feed);
        }
        return new FeedResult(result);
    }

    /** Feeds that need a subscription stay only while the user is authorised or bought the feed. */
    public FeedResult filteredByAuthorisedFeeds() {
        if (feeds == null) return this;
        boolean authorised = App.getAuth().isAuthorised();
        List<FeedReference> result = new ArrayList<>();
        for (FeedReference feed : feeds) {
            if (!feed.subscriptionRequired || authorised || App.getAuth().hasPurchasedFeed(feed.identifier)) result.add(feed);
        }
        return new FeedResult(result, NO_AUTHORISED_TIMELINES);
    }

    public FeedResult filteredByAuthorisedFeedsForGroup(String group) {
        if (feeds == null) return this;
        List<FeedReference> result = new ArrayList<>();
        for (FeedReference feed : feeds) {
            if (feed.group.equals(group)) result.add(feed);
        }
        return new FeedResult(result).filteredByAuthorisedFeeds();
    }

    /** As filteredByAuthorisedFeedsForGroup, sorted by the entries' "order" (catalog order for ties). */
    public FeedResult filteredByAuthorisedOrderedFeedsForGroup(String group) {
        FeedResult result = filteredByAuthorisedFeedsForGroup(group);
        if (result.feeds == null) return result;
        List<FeedReference> sorted = new ArrayList<>(result.feeds);
        Collections.sort(sorted, (a, b) -> Integer.compare(a.order, b.order));
        return new FeedResult(sorted);
    }
}
