package de.jaltavik.mobile.android.base.newspaper;

/**
 * The prices of one rubric, in cents: price is what an article in it costs.
 */
public class NewspaperEntry {

    public int ownArticlePrice;
    public int price;
}
