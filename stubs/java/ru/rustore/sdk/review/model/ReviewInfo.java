// Stand-in for the RuStore review SDK, which no registry serves: the ticket that a review request
// gives and that launching the review flow takes.
package ru.rustore.sdk.review.model;

public final class ReviewInfo {
    public final String packageName;

    public ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
